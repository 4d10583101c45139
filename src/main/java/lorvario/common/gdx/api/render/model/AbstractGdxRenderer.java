/*
 * Base for pooled 2D renderers that draw into a libGDX Batch. render skips hidden nodes and builds
 * the frame's transform. It then applies the tint and an optional shader around the subclass's
 * _render, and afterwards restores the batch color and shader. The transform step combines
 * parentTransform, an optional TransformAction, preTransform and postTransform into transform in
 * place, so a caller that reuses transform must restore it afterwards, as CompositeRenderer does.
 * Each render is bracketed by batchDump begin and end calls for debug tracing, and dispose
 * detaches the node from its parent and hands it back to its pool.
 */
package lorvario.common.gdx.api.render.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

import lorvario.common.api.pool.model.Pool;
import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.common.gdx.util.debug.batch.BatchOpPerformer;
import lorvario.common.gdx.util.debug.batch.BatchOpType;
import lorvario.util.math.AffineTransformHelper;
import lorvario.util.math.RectFloat;

public abstract class AbstractGdxRenderer extends AbstractRenderer<GdxRenderContext> implements Disposable, BatchOpPerformer {

	/**
	 * Scratch color shared by all instances, so its value is only meaningful inside a single
	 * render call.
	 */
	static final Color tmpColor = new Color();

	public final Color color = new Color(Color.WHITE);
	public String groupName;
	public boolean hidden;
	public boolean enableTint = true;

	public transient CompositeRenderer parent;

	public GdxAffineTransform parentTransform;

	protected ShaderProgram shader = null;

	public final GdxAffineTransform transform = new GdxAffineTransform();
	/**
	 * transformation applied before {@link #transform}
	 */
	public final GdxAffineTransform preTransform = new GdxAffineTransform();
	/**
	 * transformation applied after {@link #transform}
	 */
	public final GdxAffineTransform postTransform = new GdxAffineTransform();

	public boolean keepOriginalColour = false;

	public transient Pool<AbstractGdxRenderer> pool;

	public transient TransformAction transformAction;

	@Override
	public final void render(GdxRenderContext c) {
		if (hidden) {
			return;
		}

		GdxHelper.batchDump.beginOp(this);

		calculateTransform(c);

		Batch batch = c.batch;
		// The packed batch color is saved here and restored after drawing, so tint changes made
		// below do not carry over into later draws.
		float oldColTransfColor = batch.getPackedColor();
		if (enableTint) {
			// Multiplies only when color is not opaque white. For example, a white batch color
			// with a color alpha of 0.5 gives a batch alpha of 0.5.
			if (color.a < 1 || color.r < 1 || color.g < 1 || color.b < 1) {
				tmpColor.set(batch.getColor());
				tmpColor.mul(color);
				batch.setColor(tmpColor);
			}
		} else {
			// With tinting off, color replaces the batch color outright instead of multiplying it.
			batch.setColor(color);
		}

		if (shader != null) {
			ShaderProgram oldShader = batch.getShader();
			batch.setShader(shader);
			_render(c);
			batch.setShader(oldShader);
		} else {
			_render(c);
		}

		batch.setPackedColor(oldColTransfColor);

		GdxHelper.batchDump.endOp(this);
	}

	public abstract void _render(GdxRenderContext c);

	/**
	 * Mutates transform in place, so calling this twice without restoring transform would apply
	 * parentTransform and the pre and post transforms twice.
	 */
	protected void calculateTransform(GdxRenderContext c) {
		if (parentTransform != null) {
			transform.concatenate(parentTransform);
		}
		if (transformAction != null && c != null) {
			// The action returns false once it is finished; it is then stopped and dropped, so it
			// runs in no later frame.
			boolean running = transformAction.transform(c, this);
			if (!running) {
				transformAction.stop();
				transformAction = null;
			}
		}
		if (!preTransform.isIdentity()) {
			transform.preConcatenate(preTransform);
		}
		if (!postTransform.isIdentity()) {
			transform.concatenate(postTransform);
		}
	}

	public void remove() {
		if (parent != null) {
			parent.remove(this);
		}
	}

	/**
	 * returns itself to {@link AbstractGdxRenderer#pool}
	 */
	@Override
	public void dispose() {
		// Detaches from the parent before pooling, so a renderer put back into the pool is no
		// longer in its former parent's list.
		remove();
		if (pool != null) {
			pool.put(this);
		}
	}

	@Override
	public void reset() {
		super.reset();
		hidden = false;
		color.set(Color.WHITE);
		parentTransform = null;
		transform.setToIdentity();
		preTransform.setToIdentity();
		postTransform.setToIdentity();
		shader = null;
		enableTint = true;
		// A pending action is stopped here, so it gets its stop call rather than just being
		// dropped.
		if (transformAction != null) {
			transformAction.stop();
			transformAction = null;
		}
	}

	public void resetColor() {
		color.set(Color.WHITE);
	}

	public void setColor(Color color) {
		this.color.set(color);
	}

	public void setShader(ShaderProgram shader) {
		this.shader = shader;
	}

	public void resetShader() {
		shader = null;
	}

	public void flipHorizontal() {
		// The flip goes into postTransform, so it lasts across frames and is applied after
		// transform; reset clears it.
		postTransform.flipHorizontal();
	}

	public void replace(AbstractGdxRenderer newR) {
		// Requires a parent; newR takes this renderer's index in the parent's list.
		parent.replace(this, newR);
	}

	/**
	 * Returns no bounds by default; subclasses with a known extent override this.
	 */
	public RectFloat getBounds(AffineTransformHelper helper) {
		return null;
	}

	@Override
	public BatchOpType getBatchOpType() {
		return null;
	}

	@Override
	public String getBatchOpParam() {
		return null;
	}

	public void dump() {
		GdxHelper.batchDump.dump(this);
	}

}
