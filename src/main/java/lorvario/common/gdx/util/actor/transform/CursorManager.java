/*
 * Receives the cursor index chosen for a hovered node, and 0 when the pointer leaves it.
 */
package lorvario.common.gdx.util.actor.transform;

public class CursorManager {
	
	public void setCursor(int index) {
	}
}
