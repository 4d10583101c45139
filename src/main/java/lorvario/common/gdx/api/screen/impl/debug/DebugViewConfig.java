/*
 * Lets a debug view choose to skip DebugView's shared scroll pane.
 */
package lorvario.common.gdx.api.screen.impl.debug;

public interface DebugViewConfig {

    boolean disableScroll();

}
