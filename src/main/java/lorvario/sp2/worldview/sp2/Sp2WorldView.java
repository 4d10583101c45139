/*
 * Draws the world in SP2 mode. It adds the particle and effect adapters and overlays the
 * infotron-removal clip on infotrons being removed.
 */
package lorvario.sp2.worldview.sp2;

import lorvario.common.gdx.api.render.model.GdxRenderContext;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.player.SupaplexMode;
import lorvario.sp2.world.Obj;
import lorvario.sp2.worldview.WorldView;

public class Sp2WorldView extends WorldView
{
	@Autowired
	Sp2EffectsRenderer effects;

	@Autowired
	Sp2ParticlesRenderer particles;

	@Override
	public void init()
	{
		super.init();
		addAdapter(particles);
		addAdapter(effects);
	}

	@Override
	protected SupaplexMode getMode()
	{
		return SupaplexMode.SP2;
	}

	@Override
	protected void renderGenericObj(Obj obj)
	{
		// particle effects
		if(obj.info.index == 23) {
			return;
		}
		super.renderGenericObj(obj);
	}

	@Override
	protected void renderObj(Obj obj)
	{
		super.renderObj(obj);
		// infotron
		if (obj.is(3) && obj.isRemoving() && obj.dir != null)
		{
			renderClip(rendererFactory.infotronRemoveRenderer, objStateCompletion);
		}
	}

	@Override
	protected void renderWorld(GdxRenderContext context)
	{
		super.renderWorld(context);
	}
}
