/*
 * Draws the world in SP1 mode at 1/16 scale, playing the electron clip on its own clock and
 * leaving all other objects to the base view.
 */
package lorvario.sp2.worldview.sp1;

import lorvario.common.gdx.api.render.model.clip.transform.TransformClipRenderer;
import lorvario.sp2.player.SupaplexMode;
import lorvario.sp2.world.Obj;
import lorvario.sp2.world.World;
import lorvario.sp2.worldview.WorldView;

public class Sp1WorldView extends WorldView
{

	@Override
	public void init()
	{
		super.init();
		scale = 0.0625f;
	}

	@Override
	protected SupaplexMode getMode()
	{
		return SupaplexMode.SP1;
	}

	@Override
	protected void renderObj(Obj obj)
	{
		// electron
		if(obj.is(23)) {
			TransformClipRenderer renderer = rendererFactory.getClipRenderer(obj);

			float time = model.normalTime.getTime();
			// The clip loops twice per time unit: time 0.7 gives 1.4 % 1 = 0.4.
			float t = (2 * time) % 1.0f;

			renderClip(renderer, t);
		}
		else {
			super.renderObj(obj);
		}
	}
}
