/*
 * Renders one particle effect in the render pipeline under the renderer's affine transform. play
 * stores the transform, starts an effect that is either passed in or built from the info's library
 * and effect names, and adds the renderer to a CompositeRenderer. The renderer listens to the
 * effect's active holder and disposes itself once that value becomes null or false. _render
 * multiplies the batch matrix by the transform, draws the particles and restores the saved matrix.
 */
package lorvario.common.gdx.api.tfx;

import com.badlogic.gdx.math.Matrix4;
import com.cm.gdx.tlfx.Effect;
import com.cm.gdx.tlfx.GdxParticleManager;

import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.api.render.model.AbstractGdxRenderer;
import lorvario.common.gdx.api.render.model.CompositeRenderer;
import lorvario.common.gdx.api.render.model.GdxRenderContext;
import lorvario.common.gdx.util.debug.batch.BatchOpType;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.MBoolean;
import lorvario.util.math.AffineTransform;

public class TfxRenderer extends AbstractGdxRenderer
		implements HolderListener<MBoolean> {
	/**
	 * Static scratch matrices shared by every instance, so their contents are valid only during a
	 * single _render call.
	 */
	static final transient Matrix4 matrix = new Matrix4();
	static final transient Matrix4 savedMatrix = new Matrix4();

	private Effect effect;
	private GdxParticleManager gpm;

	private TfxEffectRendererInfo info;

	@Autowired
	public TfxApi tfxApi;

	public void set(TfxEffectRendererInfo info) {
		this.info = info;
	}

	@Override
	public void _render(GdxRenderContext c) {
		if (gpm != null) {
			Matrix4 mat = c.batch.getTransformMatrix();
			// libGDX Matrix4.mul overwrites its receiver, so tm is the batch's own matrix; the
			// copy made here is what allows the restore after drawing.
			savedMatrix.set(mat);

			// Translate (10, 20) with scale 2 gives M00 = M11 = 2, M03 = 10 and M13 = 20. Shear is
			// then written straight into M01 and M10.
			matrix.setToTranslation(transform.getTranslateX(), transform.getTranslateY(), 0);
			matrix.scale(transform.getScaleX(), transform.getScaleY(), 1);
			matrix.val[Matrix4.M01] = transform.getShearX();
			matrix.val[Matrix4.M10] = transform.getShearY();

			Matrix4 tm = mat.mul(matrix);
			c.batch.setTransformMatrix(tm);

			gpm.drawParticles(c.batch);

			c.batch.setTransformMatrix(savedMatrix);
		}
	}

	/**
	 * With false, only the current effect is detached and the manager is kept for the next play;
	 * with true, the manager is also killed, closed and dropped.
	 */
	private void disposeCurrentEffect(boolean dispose) {
		if (effect != null) {
			// The listener is removed first, so the old effect no longer reaches afterSet.
			effect.active.removeListener(this);
			effect.close();
			effect = null;
		}

		if (gpm != null && dispose) {
			gpm.stopAllEffects(true);
			gpm.close();
			gpm = null;
		}
	}

	private void playEffect(Effect e, Time time, float delay) {
		disposeCurrentEffect(false);

		// A null effect means it is built from info. If info is missing or either name is empty,
		// nothing plays, and any previous manager stays.
		if (e == null) {
			if (info != null) {
				if (!StringHelper.isEmpty(info.lib)
						&& !StringHelper.isEmpty(info.effectName)) {
					effect = tfxApi.createEffect(info.lib, info.effectName);
				}
			}
		} else {
			effect = e;
		}

		if (effect != null) {
			effect.active.addListener(this);
			if (gpm == null) {
				gpm = new GdxParticleManager();
				gpm.clipParticles = false;
			}
			gpm.addEffect(effect);

			// Without info, origin, size and position are all zero and the delay argument applies.
			// With info, the box drives them and info.delay replaces the argument; box x=100,
			// y=40, w=64, h=32 gives origin (32, 16), size 64x32 and world (100, 40).
			if (info == null) {
				gpm.setOrigin(0, 0, 1);
				gpm.setActorSize(0, 0);
				gpm.setWorldPosition(0, 0);
				gpm.delay = delay;
			} else {
				gpm.setOrigin(info.box.w / 2, info.box.h / 2, 1);
				gpm.setActorSize(info.box.w, info.box.h);
				gpm.setWorldPosition(info.box.x, info.box.y);
				gpm.delay = info.delay;
			}

			gpm.setTime(time);
			gpm.play();
		}
	}


	public void playDefaultEffects(Time time, AffineTransform transform, CompositeRenderer cr) {
		play(null, time, transform, cr, 0);
	}

	public void play(Effect effect, Time time, AffineTransform transform, CompositeRenderer cr, float delay) {
		// A null transform keeps the previous one.
		if (transform != null) {
			this.transform.setTransform(transform);
		}
		playEffect(effect, time, delay);
		// With no composite renderer, this renderer is not registered anywhere to be drawn.
		if (cr != null) {
			cr.add(this);
		}
	}

	@Override
	public void dispose() {
		disposeCurrentEffect(true);
		effect = null;
		info = null;
		// Unlike reset, dispose also returns the transform to identity.
		transform.setToIdentity();
		super.dispose();
	}

	@Override
	public void reset() {
		disposeCurrentEffect(true);
		effect = null;
		info = null;
		super.reset();
	}

	@Override
	public BatchOpType getBatchOpType() {
		return BatchOpType.Tfx;
	}

	@Override
	public String getBatchOpParam() {
		return null;
	}

	@Override
	public void afterSet(HolderView<MBoolean> holder, MBoolean now, MBoolean old) {
		// Disposes whenever the new active value is null or false, whatever the old value was.
		if (now == null || now.value == false) {
			dispose();
		}
	}

	@Override
	public void beforeSet(HolderView<MBoolean> holder, MBoolean now, MBoolean old) {
	}
}
