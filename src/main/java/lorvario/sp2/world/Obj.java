/*
 * Pooled game object that sits in a cell and runs through ObjState phases inherited from Stateful.
 * Its fields link it to its ObjInfo type, its current and move cells, the controller callback and
 * frame markers such as releaseCellFrame and rollCheckFrame that the controllers act on. reset
 * puts every field back to its empty value so the pool can hand the instance out again. A ref
 * equal to VOID_OBJ marks an object that has been recycled.
 */
package lorvario.sp2.world;

import lorvario.context.annotations.Bean;
import lorvario.util.lang.Callable;

@Bean(singleton = false)
public class Obj extends Stateful<ObjState> {
    /**
     * Type ids compared with ObjInfo.index through is().
     */
    public static final byte ZONK = 0, BASE = 1, MURPHY = 2, INFOTRON = 3, EXIT = 6, DISK_ORANGE = 7, PORT_RIGHT = 8,
            PORT_DOWN = 9, PORT_LEFT = 10, PORT_UP = 11, PORT_RIGHT_G = 12, PORT_DOWN_G = 13, PORT_LEFT_G = 14,
            PORT_UP_G = 15, SNIK_SNAK = 16, DISK_YELLOW = 17, TERMINAL = 18, DISK_RED = 19, ELECTRON = 23, BUG = 24,
            EXPLOSION = 39, INVISIBLE_WALL = 40;
    /**
     * Both are -1, so a reset object, whose ref is VOID_OBJ, also reports isVoid().
     */
    public static final int VOID_OBJ = -1, VOID_REF = -1;

    public boolean createInfotron;
    public boolean rotateClockwise;
    // transient cache
    public transient Cell cell = null;
    // transient cache
    public transient Callable.CP<Obj> controller;
    // transient cache
    public transient Cell moveSourceCell = null, moveTargetCell = null;
    public ObjInfo info = null;

    /**
     * Frame at which ObjController moves the object from its cell into moveTargetCell; -1 when no
     * handover is pending.
     */
    public int releaseCellFrame = -1;
    /**
     * Frame at which the passive controller checks whether rollTargetCell is free; pushed back one
     * frame for each frame the cell stays taken.
     */
    public int rollCheckFrame = -1;
    // transient
    public transient Cell reservedCell = null, rollTargetCell = null;
    public transient WorldInfo sp2Info;
    // paused flag for passive objs
    public boolean paused = false;

    // object reference serial number, set to VOID_OBJ when recycling
    public int ref = VOID_OBJ;
    public int activateFrame = -1;

    public MurphyObj murphyObj;

    @Override
    public void reset() {
        // Clears state, frames, dir and world in Stateful before the object-specific fields.
        super.reset();
        ref = VOID_OBJ;
        info = null;
        reservedCell = rollTargetCell = null;
        moveTargetCell = moveSourceCell = null;
        cell = null;
        controller = null;
        activateFrame = -1;
        rollCheckFrame = -1;
        releaseCellFrame = -1;
        rotateClockwise = false;
        createInfotron = false;
        paused = false;
        murphyObj = null;
    }

    /**
     * Reads info, so it can only be called while the object has a type; reset sets info to null.
     */
    public boolean is(int id) {
        return info.index == id;
    }

    public boolean isActive() {
        return state == ObjState.ACTIVE;
    }

    public boolean isMoving() {
        return state == ObjState.MOVE;
    }

    public boolean isMoveDownDelay() {
        return state == ObjState.MOVE_DOWN_DELAY;
    }

    public boolean isRotating() {
        return state == ObjState.ROTATE;
    }

    public boolean isRemoving() {
        return state == ObjState.REMOVE;
    }

    public boolean isPassive() {
        return info.activityType == ActivityType.PASSIVE;
    }

    public boolean isVoid() {
        return ref == VOID_REF;
    }

    /**
     * True when the explosion's remaining frames fit into the inactive tail; e.g. endFrame 20,
     * frame 17 and explosionFramesInactive 3 leave 3 frames, and 3 <= 3 holds.
     */
    public boolean isInactiveExplosion() {
        return info.index == Obj.EXPLOSION
                && endFrame - world.frame <= sp2Info.explosionFramesInactive;
    }

    @Override
    public String toShortString() {
        return info.id + ":" + ref;
    }
}
