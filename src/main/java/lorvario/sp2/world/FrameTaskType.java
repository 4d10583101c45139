/*
 * Kinds of deferred actions FrameTaskScheduler.call dispatches to World.
 */
package lorvario.sp2.world;

public enum FrameTaskType {
    ACTIVATE_BUG,
    EXPLODE,
    ACTIVATE_SIBLING_CELLS,
}
