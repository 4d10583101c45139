/*
 * Phases an Obj can be in, each ended at its endFrame.
 */
package lorvario.sp2.world;

public enum ObjState {
    MOVE_DOWN_DELAY,
    MOVE, REMOVE, ROTATE, EXPLODE, ACTIVE
}
