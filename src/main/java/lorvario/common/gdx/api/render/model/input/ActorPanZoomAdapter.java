/*
 * Turns gesture and scroll input on a bound ViewportActor into moves and zooms of its viewport
 * window. Binding caches the actor's viewport and window, and the base class attaches the inner
 * gesture listener. Pan and scroll change that window in place and then call validateWindow.
 * validateWindow enforces minWindowSize and fits the window into the viewport bounds. Subclasses
 * override the on* hooks to take over pans or to react to pinch, tap and long press.
 */
package lorvario.common.gdx.api.render.model.input;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputEvent.Type;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import lorvario.common.gdx.api.render.model.ViewportActor;
import lorvario.util.math.DimensionFloat;
import lorvario.util.math.RectFloat;
import lorvario.util.math.ViewportFloat;

public class ActorPanZoomAdapter extends ViewportActorInputAdapter {

	ViewportFloat viewport;
	RectFloat window;

	/**
	 * Lower limit for window width and height, applied by validateWindow before the window is
	 * fitted to the viewport bounds.
	 */
	public final DimensionFloat minWindowSize = new DimensionFloat();
	
	final ActorGestureListener listener = new ActorGestureListener() {

		private float scalingCenterPercentX;
		private float scalingCenterPercentY;
		final Vector2 lastInitialPointer1 = new Vector2();
		final Vector2 lastInitialPointer2 = new Vector2();
		final RectFloat initialWindow = new RectFloat();
		final Vector2 tmpV2 = new Vector2();

		@Override
		public boolean handle(Event event) {
			ViewportActor actor = model; 
			RectFloat window = actor.viewport.window;
			
			Stage stage = actor.getStage();
			// Giving the actor scroll focus on every event lets the stage route later scrolled
			// events to it, which the zoom branch below depends on.
			stage.setScrollFocus(actor);
			boolean handle = super.handle(event);
			// Only events the gesture listener did not consume reach the scroll zoom; after
			// zooming the method still returns the unhandled result.
			if (!handle) {
				if (event instanceof InputEvent) {
					InputEvent e = (InputEvent) event;
					Type type = e.getType();

					switch (type) {
					case scrolled:
						tmpV2.set(e.getStageX(), e.getStageY());
						actor.stageToLocalCoordinates(tmpV2);
						
						// zoom around the window center
						float scale = e.getScrollAmount() > 0 ? 1.1f : 0.9f; 
						// Any positive scroll amount scales the window by 1.1, and zero or a
						// negative amount scales it by 0.9.
						window.mul(scale, .5f, .5f);
						validateWindow();

						break;
					}
				} else 
					return false;
			}

			return handle;
		};
		
		@Override
		public void touchDown(InputEvent event, float x, float y, int pointer,
				int button) {
			super.touchDown(event, x, y, pointer, button);
		}

		@Override
		public void pan(InputEvent event, float x, float y, float deltaX,
				float deltaY) {
			// A subclass returning true from onPan takes the pan over; otherwise the window moves
			// against the drag direction.
			if (!onPan(event, x, y, deltaX, deltaY)) {
				float s0x = model.getViewScaleX();
				float s0y = model.getViewScaleY();
				
				// Dividing by the view scale turns stage deltas into window units, e.g. a 20-pixel
				// drag right at view scale 2 moves the window 10 units left.
				window.moveBy(-deltaX / s0x, -deltaY / s0y);
				validateWindow();
			}

		};

		@Override
		public void pinch(InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2,
				Vector2 pointer1, Vector2 pointer2) {
			
			onPinch(event, initialPointer1, initialPointer2, pointer1, pointer2);

		};
		
		@Override
		public void tap(InputEvent event, float x, float y, int count, int button) {
			onTap(event, x, y, count, button);
		}
			
		@Override
		public boolean longPress(Actor actor, float x, float y) {
			return onHoldDown(actor, x, y);
		}
	};
	
	@Override
	public EventListener getListener() {
		return listener;
	}
	
	protected void validateWindow() {
		// Width and height are raised to the minimum before fit runs, so fit works on the already
		// enlarged window.
		if (window.w < minWindowSize.width) {
			window.w = minWindowSize.width;
		}
		if (window.h < minWindowSize.height) {
			window.h = minWindowSize.height;
		}
		window.fit(viewport.bounds);
	}

	@Override
	protected void onBind(ViewportActor value) {
		// super.onBind adds the listener; the viewport and window fields used by pan and
		// validateWindow are set right after.
		super.onBind(value);
		viewport = value.viewport;
		window = value.viewport.window;

		// A press must be held 1.1 seconds before longPress fires and reaches onHoldDown.
		listener.getGestureDetector().setLongPressSeconds(1.1f);
	}

	@Override
	protected void onUnbind(ViewportActor value) {
		// Fields are cleared before super.onUnbind removes the listener.
		viewport = null;
		window = null;
		super.onUnbind(value);
	}

	/**
	 * Its result is returned from longPress; the default false leaves the long press unhandled.
	 */
	protected boolean onHoldDown(Actor actor, float x, float y) {
		return false;
	}

	protected boolean onPan(InputEvent event, float x, float y, float deltaX, float deltaY) {
		return false;
	}
	
	protected boolean onPinch (InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2,
			Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	protected void onTap(InputEvent event, float x, float y, int count, int button) {
	}


}
