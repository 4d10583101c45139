/*
 * Actor that shows a rectangular window of model space, scaled to fit its own size. It draws an
 * AbstractGdxRenderer and a Batch renderer, each optional, under a modified batch transform
 * matrix. draw saves the batch matrix, translates and scales it so that viewport.window maps onto
 * the actor, renders, then restores the matrix and the tint and ends any clipping. The projector
 * and helper methods convert points between actor and window coordinates.
 */
package lorvario.common.gdx.api.render.model;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import lorvario.common.gdx.util.actor.ActorGestureAdapter;
import lorvario.util.math.Projector;
import lorvario.util.math.RectFloat;
import lorvario.util.math.ViewportFloat;

public class ViewportActor extends Actor {

	public ViewportFloat viewport = new ViewportFloat();

	public AbstractGdxRenderer renderer;

	public Renderer<Batch> renderer2;

	public final Projector projector = new Projector() {
		@Override
		public float m2vx(float mx, float my) {
			// Maps window x to actor x per axis; for example, x 100 with window.x 0 and window.w
			// 200 on an actor 400 wide gives 200.
			return (mx - viewport.window.x) / viewport.window.w * getWidth();
		}

		@Override
		public float m2vy(float mx, float my) {
			return (my - viewport.window.y) / viewport.window.h * getHeight();
		}

		@Override
		public float v2mx(float vx, float vy) {
			return vx * (viewport.window.w / getWidth()) + viewport.window.x;
		}

		@Override
		public float v2my(float vx, float vy) {
			return vy * (viewport.window.h / getHeight()) + viewport.window.y;
		}
	};

	public final ActorGestureAdapter gestureAdapter = new ActorGestureAdapter();

	public boolean clip;

	final GdxRenderContext c = new GdxRenderContext();

	final Matrix4 savedTransform = new Matrix4();
	final Matrix4 renderTransform = new Matrix4();

	public ViewportActor() {
		addListener(gestureAdapter);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (viewport == null || !isVisible()) {
			return;
		}
		boolean skip = false;
		if (clip) {
			// Clipping must use the stage matrix as it was before the viewport change, and
			// clipBegin restores it from this copy.
			savedTransform.set(batch.getTransformMatrix());
			skip = !clipBegin();
		}

		if (!skip) {

			float oldTint = batch.getPackedColor();
			c.batch = batch;

			Matrix4 m = batch.getTransformMatrix();
			savedTransform.set(m);

			RectFloat window = viewport.window;
			// proportional fit
			float wRatio = getWidth() / window.w;
			float hRatio = getHeight() / window.h;
			// Uses the smaller ratio for both axes, so the whole window fits without distortion.
			// For example, an actor of 200x100 and a window of 400x100 give ratios 0.5 and 1, and
			// both become 0.5.
			if (wRatio != hRatio) {
				if (wRatio > hRatio) {
					wRatio = hRatio;
				} else {
					hRatio = wRatio;
				}
			}

			// Shifts the matrix so that window.x and window.y land on the actor's position after
			// scaling.
			m.translate(getX() - window.x * wRatio, getY() - window.y * hRatio, 0);
			m.scale(wRatio, hRatio, 1);

			batch.setTransformMatrix(m);

			batch.setColor(getColor());

			if (renderer != null) {
				renderer.render(c);
			}
			if (renderer2 != null) {
				renderer2.render(batch);
			}

			batch.setTransformMatrix(savedTransform);

			if (clip) {
				clipEnd();
			}

			batch.setPackedColor(oldTint);

		}
	}

	final Vector2 ptView2screen = new Vector2();

	public Vector2 actor2view(float x, float y) {
		// Taking the larger of the two inverse ratios matches the uniform fit used in draw, so
		// this reverses that mapping.
		float scale = Math.max(viewport.window.w / getWidth(), viewport.window.h / getHeight());
		ptActor2view.x = x * scale + viewport.window.x;
		ptActor2view.y = y * scale + viewport.window.y;

		return ptActor2view;
	}

	final Vector2 ptView2actor = new Vector2();

	public Vector2 view2actor(float x, float y) {
		// Scales each axis separately, unlike the uniform fit used by draw.
		ptView2actor.x = (x - viewport.window.x) / viewport.window.w * getWidth();
		ptView2actor.y = (y - viewport.window.y) / viewport.window.h * getHeight();

		return ptView2actor;
	}

	final Vector2 ptActor2view = new Vector2();

	public Vector2 view2screen(float x, float y) {
		ptView2screen.x = (x - viewport.window.x) / viewport.window.w * getWidth();
		ptView2screen.y = (y - viewport.window.y) / viewport.window.h * getHeight();

		// Then converts the actor-local point to stage coordinates.
		localToStageCoordinates(ptView2screen);
		return ptView2screen;
	}

	@Override
	public boolean clipBegin(float x, float y, float width, float height) {
		Batch batch = getStage().getBatch();
		// The scissor area is computed from the batch matrix, so the saved pre-viewport matrix is
		// swapped in and the current one is put back afterwards.
		renderTransform.set(batch.getTransformMatrix());
		batch.setTransformMatrix(savedTransform);

		boolean result = super.clipBegin(x, y, width, height);

		batch.setTransformMatrix(renderTransform);

		return result;
	}

	public float getViewScaleX() {
		// Per-axis scale, not the uniform fit used in draw.
		return getWidth() / viewport.window.w;
	}

	public float getViewScaleY() {
		return getHeight() / viewport.window.h;
	}

}
