/*
 * Adds a debug actor to the overlay stage that outlines in red a square around every pointer
 * currently touching, checking pointer indexes 0 to 9. The drawing happens in drawDebug, which is
 * enabled by calling debug() on the actor during init.
 */
package lorvario.common.gdx.api.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import lorvario.context.annotations.Autowired;
import lorvario.util.lang.GenericBean;

public class InputEventsRenderer extends GenericBean {

	static final int MAX_POINTERS = 10;

	static final int POINTERS_RECT_HALF_SIZE = 10;

	@Autowired
	ScreenApi screenApi;

	public final Actor actor = new Actor() {

		// Reused on every pointer of every frame so drawing allocates nothing.
		final Vector2 touchPoint = new Vector2();

		@Override
		public void drawDebug(ShapeRenderer shapes) {
			Input input = Gdx.input;

			shapes.set(ShapeRenderer.ShapeType.Line);
			shapes.setColor(Color.RED);

			for (int i = 0; i < MAX_POINTERS; i++) {
				if (input.isTouched(i)) {
					int x = input.getX(i);
					int y = input.getY(i);
					touchPoint.set(x, y);
					// Moves the raw input position, which counts y from the top, into the actor's
					// local coordinates before the rectangle is drawn.
					screenToLocalCoordinates(touchPoint);

					// With a half size of 10, each pointer gets a 20 by 20 square centred on it.
					shapes.rect(
					        touchPoint.x - POINTERS_RECT_HALF_SIZE,
					        touchPoint.y - POINTERS_RECT_HALF_SIZE,
					        POINTERS_RECT_HALF_SIZE * 2,
					        POINTERS_RECT_HALF_SIZE * 2);
				}
			}
		}
	};

	@Override
	public void init() {
		super.init();
		actor.setName(getSimpleName());
		actor.debug();

		screenApi.overlayStage.addActor(actor);
	}

}
