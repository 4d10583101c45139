/*
 * Supplies SP1 clip renderers: 16-pixel cells, clip names prefixed "sp1", and separate clips for
 * electrons and explosions. init must run first, or getClipRenderer hands out null fields for
 * those objects.
 */
package lorvario.sp2.worldview.sp1;

import lorvario.common.gdx.api.render.model.clip.transform.TransformClipRenderer;
import lorvario.sp2.world.Obj;
import lorvario.sp2.worldview.RendererFactory;

public class Sp1RendererFactory extends RendererFactory
{
	TransformClipRenderer electronRenderer;

	TransformClipRenderer explosionInfotronRenderer;

	TransformClipRenderer explosionRenderer;

	@Override
	public void init()
	{
		super.init();
		// Set after super.init(), so this value is the one that stays.
		cellSizePixels = 16;
		String prefix = getPrefix();
		electronRenderer = createClipRenderer(prefix + "-electron-move");
		explosionRenderer = createClipRenderer(prefix + "-explosion-remove");
		explosionInfotronRenderer = createClipRenderer(prefix + "-infotron-create");
	}

	@Override
	public TransformClipRenderer getClipRenderer(Obj obj)
	{
		TransformClipRenderer renderer = super.getClipRenderer(obj);
		switch (obj.info.index)
		{
			// electron
			case 23:
				renderer = electronRenderer;
				break;
			// explosion
			case 39:
				// An explosion that yields an infotron gets the infotron-create clip, and any
				// other gets the plain removal clip.
				renderer = obj.createInfotron ? explosionInfotronRenderer : explosionRenderer;
				break;
		}
		return renderer;
	}

	@Override
	protected String getPrefix()
	{
		return "sp1";
	}

}
