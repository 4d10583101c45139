/*
 * Checks that the forward and inverse matrices ActorTransformState takes from a scaled, rotated
 * actor agree with scene2d's own local-to-parent mapping.
 */
package lorvario.common.gdx.util.actor.transform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorTransformStateTest {

	@Test
	public void aScaledAndRotatedActorMapsPointsAsItsOwnTransformDoes() {
		Actor actor = new Actor();
		actor.setBounds(10, 20, 8, 4);
		actor.setOrigin(4, 2);
		actor.setScale(2, 1);
		actor.setRotation(90);
		ActorTransformState state = new ActorTransformState();
		state.fromActor(actor);

		// The point given to the actor is the origin (4,2) plus (1,0), so posTransform takes
		// points relative to the origin. Both must land on the same parent point.
		Vector2 expected = actor.localToParentCoordinates(new Vector2(4 + 1, 2));
		Vector2 mapped = new Vector2(1, 0).mul(state.posTransform);
		assertEquals(expected.x, mapped.x, 1e-4f);
		assertEquals(expected.y, mapped.y, 1e-4f);
		// The inverse matrix must bring the mapped point back to the origin-relative (1,0).
		mapped.mul(state.negTransform);
		assertEquals(1, mapped.x, 1e-4f);
		assertEquals(0, mapped.y, 1e-4f);
	}
}
