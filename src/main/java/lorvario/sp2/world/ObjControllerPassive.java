/*
 * Controller for passive objects that fall, roll, wait as bugs or explode after a delay.
 * onNullState asks the world for a move direction and either moves or makes the object passive
 * again. onState adds a roll check that pauses a rolling object while its target cell is occupied.
 * onStateEnd handles the delayed fall, bug deactivation and delayed explosions, and onMoveEnd
 * handles landing: exploding in place, smashing what lies below, or falling on.
 */
package lorvario.sp2.world;

import lorvario.util.math.Dir;

public class ObjControllerPassive extends ObjController {
    static final int VOID_FRAME = -1;

    @Override
    void onState() {
        if (obj.rollCheckFrame == frame) {
            if (obj.rollTargetCell.isEmpty()) {
                obj.paused = false;
                obj.rollCheckFrame = VOID_FRAME;
            } else {
                obj.paused = true;

                // All three markers move together, so the pause keeps their spacing; e.g. check at
                // 10 and end at 14 become 11 and 15 after one blocked frame.
                obj.rollCheckFrame++;
                obj.endFrame++;
                obj.releaseCellFrame++;
            }
        }
        super.onState();
    }

    @Override
    void onNullState() {
        Dir dir = world.findPassiveMoveDir(obj.info, obj.cell);
        if (dir != null && dir.isHorz()) {
            boolean noRoll = false;

            // Only infotrons and zonks get the check that can swap a sideways roll for activating
            // another object.
            boolean rollObj = obj.is(Obj.INFOTRON) || obj.is(Obj.ZONK);
            if (rollObj) {
                Cell activatableCell = null;
                Cell siblingCell = obj.cell.findSibling(dir);
                Cell siblingFarCell = siblingCell.findSibling(dir);
                Cell siblingDownFarCell = siblingCell.findSibling(Dir.S).findSibling(Dir.S);
                // The cell two steps to the side must be empty of objects but keep a passive type.
                // There must also be an object of a different type two cells below the first
                // neighbour, and the far cell's own move direction must point back at this object.
                // When all hold, the far object is activated and this one does not roll.
                if (siblingDownFarCell != null && siblingFarCell != null && siblingFarCell.obj == null
                        && siblingFarCell.objInfo != null && siblingFarCell.objInfo.activityType == ActivityType.PASSIVE) {
                    Obj siblingDownFarObj = siblingDownFarCell.obj;
                    if (siblingDownFarObj != null && !siblingDownFarObj.is(obj.info.index)) {
                        Dir siblingDir = world.findPassiveMoveDir(siblingFarCell.objInfo, siblingFarCell);
                        if (siblingDir == dir.inverse()) {
                            activatableCell = siblingFarCell;
                            noRoll = true;
                        }
                    }
                }
                if (activatableCell != null) {
					// Fails validation when the world cannot activate the chosen cell.
					validate(world.tryActivateObj(activatableCell) != null);
                }
            }
            if (noRoll) {
                dir = null;
            }
        }

        if (dir != null) {
            move(dir);
        } else {
            // Without a direction the object goes back to being passive.
            world.passivateObj(obj);
        }
    }

    @Override
    void onStateEnd(ObjState prevState) {
        // The base class runs first, so REMOVE still removes the object and MOVE still reaches
        // onMoveEnd.
        super.onStateEnd(prevState);

        switch (prevState) {
        case MOVE_DOWN_DELAY:
            Cell bottomCell = obj.cell.getSibling(Dir.S);
            // While another object occupies the cell below, the wait is extended one frame at a
            // time, with frameCount reset to gravityDelay and the cell below kept reserved.
            if (!bottomCell.isEmpty() && bottomCell.obj != obj) {
                obj.state = ObjState.MOVE_DOWN_DELAY;
                obj.endFrame = frame + 1;
                obj.frameCount = obj.info.gravityDelay;
                world.reserveCell(bottomCell, obj);
                break;
            }
            world.moveObj(obj, Dir.S);
            // The reservation is dropped once the fall has been started.
            world.clearReservedCell(obj);
            break;
        case MOVE:
            break;
        case ACTIVE:
            // A bug deactivates for a random number of frames between the two bounds and is
            // scheduled to reactivate on the same cell.
            int inactiveFrames = world.randomizer.randomInt(info.bugInactiveFramesMin, info.bugInactiveFramesMax);
            world.scheduler.scheduleAfter(FrameTaskType.ACTIVATE_BUG, inactiveFrames, obj.cell);
            world.fireEvent(WorldEventType.BUG_PASSIVATED, obj);
            world.passivateObj(obj);
            break;
        case EXPLODE:
            world.explode(obj.cell);
            break;
        case REMOVE:
            break;
        case ROTATE:
            break;
        }
    }

    @Override
    void onMoveEnd() {
        super.onMoveEnd();

        Dir prevDir = obj.dir;
        ObjInfo rootCellInfo = obj.info;
        if (obj.info.isGravitated() && prevDir == Dir.S) {
            Cell cell = obj.cell;
            Cell bottomCell = cell.findSibling(Dir.S);
            // explode in place
            if (rootCellInfo.detonating && rootCellInfo.isGravitated() && obj.dir == Dir.S
                    && (bottomCell == null || !bottomCell.isEmpty() && !bottomCell.isExplosion() || bottomCell.isMurphyMovingFromDown())) {
                world.explode(obj.cell, obj.info.explosionDelay);
                return;
            }

            ObjInfo bottomCellInfo = bottomCell == null ? null : bottomCell.findObjInfo();
            boolean smash = false;
            // An object lands on a smash target when the object below is detonating, or when a
            // yellow or red disk lies under an infotron; it only explodes if the object below is
            // not moving down, out or as Murphy.
            if (bottomCellInfo != null
                    && (bottomCellInfo.detonating || (bottomCellInfo.index == Obj.DISK_YELLOW || bottomCellInfo.index == Obj.DISK_RED)
                    && rootCellInfo.index == Obj.INFOTRON)) {
                smash = bottomCell != null && !bottomCell.isObjMovingDown() && !bottomCell.isMurphyMoving() && !bottomCell.isObjMovingOut();
            }

            // explode on bottom
            if (smash) {
                world.explode(bottomCell, 0);
                return;
            }

            // check for fall move
            onNullState();

            // The drop event fires once the fall stops, i.e. the object was removed or now faces
            // another way; a removed object is sent as null.
            if (obj.isVoid() || obj.dir != Dir.S) {
                world.fireEvent(WorldEventType.GRAVITATED_OBJ_DROP, cell, obj.isVoid() ? null : obj);
            }
        }

    }
}
