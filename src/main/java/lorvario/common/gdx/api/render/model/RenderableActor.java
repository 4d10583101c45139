/*
 * scene2d actor that draws a bound AbstractGdxRenderer model using the actor's color and
 * transform, an optional blend function and shader, and optional clipping. draw copies actor state
 * onto the model and the batch, then renders through a single static GdxRenderContext. Afterwards
 * it puts back the batch tint and blend function and clears the model shader when it set one.
 * Binding is delegated to a BindableImpl, and reset hands the actor to ActorHelper.
 */
package lorvario.common.gdx.api.render.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.Skeleton;

import lorvario.common.api.pool.model.Poolable;
import lorvario.common.gdx.api.spine.SpineClipRenderer;
import lorvario.common.gdx.api.spine.SpineClipState;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.context.annotations.Bean;
import lorvario.util.lang.Bindable;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.BindableState;
import lorvario.util.lang.HolderView;

/**
 * always uses model as renderer
 * 
 * 
 */
@Bean
public class RenderableActor extends Actor implements Poolable, Bindable<AbstractGdxRenderer> {

	static final Vector2 TMP_V2 = new Vector2();

	/**
	 * One context shared by all instances; its batch is reassigned before each model render.
	 */
	public static final GdxRenderContext renderContext = new GdxRenderContext();

	final Bindable<AbstractGdxRenderer> bindable = new BindableImpl<AbstractGdxRenderer>();

	private static final Color TMP_COLOR = new Color();
	private static final Color TMP_COLOR_2 = new Color();

	public Integer blendFunctionSrc, blendFunctionDst;

	public ShaderProgram shader;

	public boolean clip;
	public boolean applyTransform = true;

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!isVisible()) {
			return;
		}

		super.draw(batch, parentAlpha);

		// Works on a scratch copy, so scaling the alpha by parentAlpha does not alter the actor's
		// own color.
		Color actorColor = TMP_COLOR.set(getColor());
		actorColor.a *= parentAlpha;

		AbstractGdxRenderer model = getModel();
		if (model == null) {
			return;
		}

		boolean skip = false;
		if (clip) {
			// Flushes first so that earlier draws are not clipped by the scissor this actor sets.
			batch.flush();
			skip = !clipBegin();
		}

		if (!skip) {
			float oldTint = batch.getPackedColor();
			batch.setColor(actorColor.r, actorColor.g, actorColor.b, actorColor.a);

			int oldBlendSrc = batch.getBlendSrcFunc();
			int oldBlendDst = batch.getBlendDstFunc();
			if (blendFunctionSrc != null && blendFunctionDst != null) {
				batch.setBlendFunction(blendFunctionSrc, blendFunctionDst);
			}

			// The model's color becomes the actor color, so AbstractGdxRenderer.render tints with
			// it.
			model.color.set(actorColor);

			RenderableActor.renderContext.batch = batch;

			if (shader != null) {
				model.setShader(shader);
			}

			if (applyTransform) {
				GdxAffineTransform tx = model.transform;
				// Rebuilds the model transform from the actor each frame: translate, then scale,
				// then rotate. 0.017453292 is pi/180, which converts the actor's degrees to
				// radians.
				tx.setToIdentity();

				tx.translate(getX(), getY());
				tx.scale(getScaleX(), getScaleY());
				tx.rotate(getRotation() * 0.017453292F);
			}

			beforeRender();

			if (model instanceof SpineClipRenderer) {
				SpineClipState state = ((SpineClipRenderer) model).spinePlayer.state;
				if (state != null) {
					Skeleton skeleton = state.skeleton;
					// The Spine skeleton has its own color, so it is swapped for the actor color
					// during render and restored afterwards; when there is no state, nothing is
					// drawn.
					Color cc = TMP_COLOR_2.set(skeleton.getColor());
					skeleton.setColor(actorColor);
					model.render(renderContext);
					skeleton.setColor(cc);
				}
			} else {
				model.render(renderContext);
			}

			afterRender();

			batch.setColor(getColor());

			batch.setBlendFunction(oldBlendSrc, oldBlendDst);

			if (shader != null) {
				// Clears the model shader afterwards, so any shader the model held is gone after a
				// draw that used an actor shader.
				model.setShader(null);
			}

			if (clip) {
				// Flushes before clipEnd so that buffered vertices are drawn under the scissor.
				batch.flush();
				clipEnd();
			}

			batch.setPackedColor(oldTint);
		}

	}

	protected void beforeRender() {

	}

	protected void afterRender() {

	}

	@Override
	public AbstractGdxRenderer getId() {
		return bindable.getId();
	}

	@Override
	public HolderView<AbstractGdxRenderer> getModelHolder() {
		return bindable.getModelHolder();
	}

	@Override
	public boolean isBound() {
		return bindable.isBound();
	}

	@Override
	public AbstractGdxRenderer getModel() {
		return bindable.getModel();
	}

	@Override
	public void bind(AbstractGdxRenderer id) {
		bindable.bind(id);
	}

	@Override
	public void unbind() {
		bindable.unbind();
	}

	@Override
	public void unbindSafe() {
		bindable.unbindSafe();
	}

	@Override
	public boolean isBinding() {
		return bindable.isBinding();
	}

	@Override
	public boolean isUnbinding() {
		return bindable.isUnbinding();
	}

	@Override
	public BindableState getState() {
		return bindable.getState();
	}

	@Override
	public void reset() {
		ActorHelper.resetActor(this);
	}

}
