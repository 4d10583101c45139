/*
 * Drives the player object from queued input: directions kept on murphyObj.dirStack, where the
 * last entry wins, and a hold flag. When the object has no world state, onNullState first settles
 * Murphy's own timed states (hold, disk placement, push delay, yawn). It then tries gravity moves,
 * and then, for the requested direction, explosions, moving, eating, pushing, ports, exit and
 * terminal. A kill only sets world.murphyKill; the next onState or onNullState call turns it into
 * an explosion at Murphy's cell. eat updates the world's infotron and disk counters, which gate
 * exiting and disk placement.
 */
package lorvario.sp2.world;

import com.badlogic.gdx.utils.Array;

import lorvario.util.math.Dir;

public class Murphy extends ObjController {

    // fields

    public MurphyObj murphyObj;

    /**
     * Extra hooks run after the base update in each onUpdate call.
     */
    public final Array<Runnable> updateCallbacks = new Array<Runnable>(2);

    // methods

    public boolean isSet(Dir dir) {
        return murphyObj != null && murphyObj.dirStack.contains(dir, true);
    }

    /**
     * Removes dir wherever it sits and re-adds it on top when set, so the newest press wins:
     * pressing E then N gives N, and releasing N falls back to E.
     */
    public void setDir(Dir dir, boolean set) {
        if (murphyObj != null) {
            Array<Dir> dirs = murphyObj.dirStack;
            int i = dirs.indexOf(dir, true);
            if (i != -1) {
                dirs.removeIndex(i);
            }
            if (set) {
                dirs.add(dir);
            }
        }
    }

    public void setHold(boolean b) {
        if (murphyObj != null) {
            murphyObj.hold = b;
        }
    }

    public boolean isHold() {
        return murphyObj != null && murphyObj.hold;
    }

    /**
     * Requires murphyObj; returns the top of dirStack, or null when nothing is held.
     */
    public Dir getRequestedDir() {
        Array<Dir> dirs = murphyObj.dirStack;
        return dirs.size > 0 ? dirs.get(dirs.size - 1) : null;
    }

    /**
     * Only raises the flag; checkKill turns it into an explosion on the next state callback.
     */
    public void kill() {
        world.murphyKill = true;
    }

    /**
     * A port move spans two cells, so a source-to-target distance of 2 on either axis, as from x 3
     * to x 5, marks a port transit.
     */
    public boolean isInPort() {
        return obj.isMoving() && (
        Math.abs(obj.moveSourceCell.x - obj.moveTargetCell.x) == 2
                || Math.abs(obj.moveSourceCell.y - obj.moveTargetCell.y) == 2
        );
    }

    public float getStateCompletion(boolean linear) {
        return world.getCompletion(murphyObj.endFrame, murphyObj.frameCount, false, linear);
    }

    public void resetDir() {
        if (murphyObj != null) {
            murphyObj.dirStack.clear();
        }
    }

    public boolean isAlive() {
        return world.murphyPresence.is(MurphyPresence.ALIVE);
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();

        for (int i = 0, n = updateCallbacks.size; i < n; i++) {
            updateCallbacks.get(i).run();
        }
    }

    /**
     * A pending kill takes precedence over the base state handling.
     */
    @Override
    void onState() {
        if (checkKill())
            return;

        super.onState();
    }

    /**
     * Runs when the object has no world state. It settles Murphy's own timed state, then gravity,
     * then the requested move, and each branch that acts returns early.
     */
    @Override
    void onNullState() {
        if (checkKill())
            return;

        Dir dir = getRequestedDir();

        boolean hold = murphyObj.hold;

        MurphyState stateBuffer = null;
        // First cancel states the current input no longer supports. Hold states end when hold is
        // released or a direction is pressed, push delay ends when hold is pressed or the
        // direction changes, and eating on hold ends when hold is released.
        if (murphyObj.state != null) {
            switch (murphyObj.state) {
            case HOLD:
            case HOLD_DELAY:
                if (!hold || dir != null) {
                    murphyObj.resetState();
                }
                break;
            case PUSH_DELAY:
                if (hold || dir != murphyObj.dir) {
                    murphyObj.resetState();
                }
                break;
            case EAT_ON_HOLD:
                // reset unless still holding
                if (!hold) {
                    murphyObj.resetState();
                }
                break;
            }

            // A surviving state takes effect only on the exact frame it ends; stateBuffer keeps it
            // so the push code below can recognise a completed push delay.
            if (murphyObj.state != null && murphyObj.endFrame == world.frame) {
                stateBuffer = murphyObj.state;
                resetState();
                switch (stateBuffer) {
                case HOLD:
                    // A completed hold with no direction drops a disk: a disk obj is created in
                    // Murphy's cell, set to explode after murphyDiskExplodeDelayFrames, and the
                    // disk count drops by one.
                    if (murphyObj.dir == null) {
                        ObjInfo diskInfo = worldApi.getObjInfo((byte) 19);
                        Obj diskObj = world.createObj(obj.cell, diskInfo);
                        world.applyState(diskObj, ObjState.EXPLODE,
                                info.murphyDiskExplodeDelayFrames);

                        world.disks.add(-1);
                        world.fireEvent(WorldEventType.MURPHY_DISK_EMIT, obj);
                    }
                    break;
                case HOLD_DELAY:
                    // Hold delay leads into the hold state only if hold is still on and no
                    // direction is requested.
                    if (murphyObj.hold) {
                        if (dir == null) {
                            murphyObj.applyState(MurphyState.HOLD, info.murphyPutDiskDelayFrames);
                        }
                    }
                    break;
                case PUSH_DELAY:
                    if (dir != murphyObj.dir || murphyObj.hold) {
                        resetState();
                    }
                    break;
                case YAWN:
                    murphyObj.yawnCount++;
                    break;
                }
            }

        }

        // gravity moves
        if (checkGravity())
            return;

        // Reached only when checkGravity did nothing; cellObjInfo and cellObj are read before eat
        // or a push can change the cell.
        if (dir != null) {
            Cell cellBuffer = obj.cell.findSibling(dir);
            if (cellBuffer != null) {
                ObjInfo cellObjInfo = cellBuffer.objInfo;
                Obj cellObj = cellBuffer.obj;
                if (!murphyObj.hold) {
                    // Dangers in the target cell end the turn before any move.
                    if (checkExplode(dir, cellBuffer, cellObj))
                        return;

                    // A free cell is entered directly; otherwise an edible cell is eaten and then
                    // entered.
                    if (canMoveTo(dir, cellBuffer)) {
                        move(dir);
                    } else {
                        if (eat(cellBuffer, dir) != null) {
                            move(dir);
                        }
                    }

                    if (cellBuffer.isPushable(dir)) {
                        // Pushing takes two steps. The first request starts PUSH_DELAY, and only
                        // when that delay ends on this frame, with the same direction and no hold,
                        // are the object and Murphy moved.
                        if (stateBuffer == MurphyState.PUSH_DELAY) {
                            // Static content is first turned into a live obj so it can be moved.
                            Obj buggyObj = cellBuffer.obj == null ? world.createObj(cellBuffer)
                                    : cellBuffer.obj;

                            world.fireEvent(WorldEventType.BEFORE_MURPHY_PUSH_OBJ, buggyObj);
                            world.moveObj(buggyObj, dir);

                            move(dir);

                            // reserve the cell for murphy, so it cant be
                            // occupied by smth
                            world.reserveCell(cellBuffer, obj);

                            murphyObj.applyState(MurphyState.PUSH, info.objMoveFrames, dir);
                            return;
                        } else if (murphyObj.state != MurphyState.PUSH_DELAY) {
                            murphyObj.applyState(MurphyState.PUSH_DELAY, info.pushDelayFrames, dir);
                            return;
                        }
                    } else {
                        if (cellObjInfo != null) {
                            // A port open in the requested direction is passed through toward the
                            // cell beyond it.
                            if (cellObjInfo.containsPortDir(dir)) {
                                tryEnterPort(cellObjInfo, cellBuffer, dir);
                                return;
                            } else {
                                switch (cellObjInfo.index) {
                                case 6:
                                    // Exit requires the infotron counter to be zero.
                                    if (world.infotrons.getInt() == 0) {
                                        world.exit();
                                    }
                                    break;
                                case 18:
                                    world.activateTerminal(cellBuffer);
                                    break;
                                }
                            }
                        }

                    }
                } else {
                    // While holding, an adjacent edible is eaten in place without moving;
                    // EAT_ON_HOLD persists until hold is released.
                    if (eat(cellBuffer, null) != null) {
                        murphyObj.applyState(MurphyState.EAT_ON_HOLD, 1000, dir);
                    }
                }
            }
        } else {
            // Holding with no direction starts disk placement only when disks are available. With
            // one disk this runs HOLD_DELAY, then HOLD, then the drop leaves zero, so no further
            // drop starts.
            if (murphyObj.hold &&
                    obj.state == null &&
                    murphyObj.state != MurphyState.HOLD &&
                    murphyObj.state != MurphyState.HOLD_DELAY &&
                    world.disks.getInt() > 0) {
                murphyObj.applyState(MurphyState.HOLD_DELAY, info.murphyHoldDelayFrames);

            }
        }
    }

    /**
     * Moves two cells, into the cell beyond the port, only if that cell is empty; returns whether
     * it did.
     */
    boolean tryEnterPort(ObjInfo cellObjInfo, Cell cellBuffer, Dir dir) {
        boolean b = false;
        Cell targetCell = cellBuffer.findSibling(dir);
        if (targetCell != null && targetCell.isEmpty()) {
            move(dir, targetCell);
            world.triggerPort(cellBuffer);
            world.fireEvent(WorldEventType.MURPHY_ENTER_PORT, obj);
            b = true;
        }
        return b;
    }

    /**
     * Under gravity, a requested step into an index 1 cell eats and moves, and an upward step may
     * enter a port. Otherwise Murphy falls if the cell below is empty. Returns true when it moved,
     * which makes onNullState skip normal movement.
     */
    boolean checkGravity() {
        boolean b = false;
        if (world.isGravity()) {
            Dir murphyDir = getRequestedDir();

            if (murphyDir != null && !murphyObj.hold) {
                Cell cellBuffer = obj.cell.findSibling(murphyDir);
                ObjInfo cellObjInfo = cellBuffer == null ? null : cellBuffer.objInfo;

                if (cellBuffer != null && cellObjInfo != null) {
                    if (cellObjInfo.index == 1) {
                        eat(cellBuffer, murphyDir);
                        move(murphyDir);
                        b = true;
                    } else if (murphyDir == Dir.N) {
                        if (cellObjInfo.containsPortDir(murphyDir)) {
                            b = tryEnterPort(cellObjInfo, cellBuffer, murphyDir);
                        }
                    }
                }
            }

            if (!b) {
                // ordinary fall
                Cell belowCell = obj.cell.findSibling(Dir.S);
                boolean shouldFall = belowCell != null && belowCell.isEmpty();

                if (shouldFall) {
                    // no fall while the cell above is a port leading up
                    Cell topCell = obj.cell.findSibling(Dir.N);
                    if (topCell != null && topCell.objInfo != null
                            && topCell.objInfo.containsPortDir(Dir.N)) {
                        shouldFall = false;
                    }

                    if (shouldFall) {
                        // Falling is also held back while the cell two below has static index 7
                        // content with a pending explode task.
                        Cell deepCell = belowCell.findSibling(Dir.S);
                        if (deepCell != null && deepCell.objInfo != null
                                && deepCell.objInfo.index == 7) {
                            FrameTask explosionTask = world.scheduler.findTask(
                                    FrameTaskType.EXPLODE, deepCell);
                            shouldFall = explosionTask == null;
                        }
                    }

                    if (shouldFall) {
                        move(Dir.S);
                        b = true;
                    }
                }
            }
        }

        return b;
    }

    /**
     * Each check explodes and returns true. Moving S onto an object waiting to fall triggers it,
     * as does an unfinished object moving S from a row with larger y than Murphy's. So do a target
     * reserved by an index 7 obj, a target obj with index 16, 23 or 24, and an index 39 obj that
     * creates infotrons or has more than explosionFramesInactive frames left.
     */
    boolean checkExplode(Dir dir, Cell cellBuffer, Obj cellObj) {
        if (dir == Dir.S && cellObj != null && cellObj.isMoveDownDelay()) {
            explode(cellObj);
            return true;
        }

        if (cellObj != null
                && cellObj.isMoving()
                && cellObj.dir == Dir.S && cellObj.moveSourceCell.y > obj.cell.y
                && cellObj.endFrame > frame
        ) {
            explode(cellObj);
            return true;
        }

        if (cellBuffer.objReserved != null && cellBuffer.objReserved.info.index == 7) {
            world.explode(obj.cell);
            return true;
        }

        if (cellObj != null) {
            switch (cellObj.info.index) {
            case 16:
            case 23:
            case 24:
                world.explode(obj.cell);
                return true;
            case 39:
                if (cellObj.createInfotron) {
                    world.explode(obj.cell);
                    return true;
                } else if (cellObj.endFrame - world.frame > info.explosionFramesInactive) {
                    world.explode(obj.cell);
                    return true;
                }

                break;
            }
        }

        return false;
    }

    /**
     * Explodes Murphy's cell on every call while murphyKill is set, and reports the flag.
     */
    boolean checkKill() {
        if (world.murphyKill) {
            world.explode(obj.cell);
        }
        return world.murphyKill;
    }

    /**
     * Both Murphy's cell and the other object's cell explode.
     */
    void explode(Obj cellObj) {
        world.explode(obj.cell);
        world.explode(cellObj.cell);
    }

    void resetState() {
        murphyObj.resetState();
    }

    /**
     * Returns the eaten obj, or null when nothing was edible or an active index 24 obj exploded
     * Murphy instead.
     */
    Obj eat(Cell cellBuffer, Dir dir) {
        Obj eatenObj = null;
        if (isEdible(cellBuffer)) {
            eatenObj = cellBuffer.obj;
            if (eatenObj == null) {
                // turn the static cell content into an obj
                ObjInfo baseObjInfo = cellBuffer.objInfo;
                // The static content moves into a new live obj, and objInfo is cleared before
                // creating it.
                cellBuffer.objInfo = null;
                eatenObj = world.createObj(cellBuffer, baseObjInfo);
            } else {
                if (eatenObj.is(24) && eatenObj.state == ObjState.ACTIVE) {
                    // eating this active obj means to explode
                    world.explode(obj.cell);
                    return null;
                }
            }

            world.fireEvent(WorldEventType.BEFORE_MURPHY_EAT_OBJ, eatenObj);

            // The eaten obj's REMOVE state faces back toward Murphy; eating in place passes no
            // direction.
            Dir eatenObjDir = dir == null ?
                    null
                    : dir.inverse();
            world.applyState(eatenObj, ObjState.REMOVE, info.objMoveFrames, eatenObjDir);

            switch (eatenObj.info.index) {
            case 3:
                // Decrements only from a positive count, and the event fires when a decrement
                // leaves zero, as from 1 to 0.
                if (world.infotrons.getInt() > 0 && world.infotrons.add(-1) == 0) {
                    world.fireEvent(WorldEventType.INFOTRONS_COLLECTED, eatenObj);
                }
                break;
            case 19:
                world.disks.add(1);
                break;
            }

        }
        return eatenObj;
    }

    /**
     * Static edible content, or a live edible obj waiting in MOVE_DOWN_DELAY.
     */
    boolean isEdible(Cell cellBuffer) {
        return (cellBuffer.objInfo != null && cellBuffer.objInfo.edible)
                ||
                (cellBuffer.obj != null && cellBuffer.obj.info.edible
                        && cellBuffer.obj.state == ObjState.MOVE_DOWN_DELAY);
    }

    /**
     * A null cell leaves the target to World.moveObj. Horizontal moves update lastHorzDir, and
     * resetState drops any pending Murphy state.
     */
    void move(Dir dir, Cell cell) {
        world.moveObj(obj, dir, cell);

        if (dir.isHorz()) {
            murphyObj.lastHorzDir = dir;
        }

        resetState();

    }

    @Override
    void move(Dir dir) {
        move(dir, null);
    }

    public void clear() {
        murphyObj = null;
    }

    boolean canMoveTo(Dir dir, Cell cell) {
        Obj obj = cell.obj;
        // An explosion that is no longer active counts as free ground.
        if (obj != null && obj.isInactiveExplosion()) {
            return true;
        }
        return obj == null && cell.objInfo == null;
    }

    /**
     * Each finished move starts AFTER_MOVE for murphyAfterMoveFrames in the move's direction.
     */
    @Override
    void onMoveEnd() {
        super.onMoveEnd();

        murphyObj.applyState(MurphyState.AFTER_MOVE, info.murphyAfterMoveFrames, obj.dir);
    }

}
