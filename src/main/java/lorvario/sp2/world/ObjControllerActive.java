/*
 * Controller for moving enemies that steer around blocking cells. Each time a move or a rotation
 * ends, onStateEnd chooses between moving ahead, rotating toward the preferred side given by the
 * world info, or rotating the other way. Each of these choices first explodes a standing Murphy in
 * the cell ahead.
 */
package lorvario.sp2.world;

import lorvario.util.math.Dir;

public class ObjControllerActive extends ObjController {

    // util

    void rotate(boolean rotateClockwise, ObjState initialState) {
        obj.rotateClockwise = rotateClockwise;
        Dir rotateDir = obj.dir.rotate(rotateClockwise);
        Cell siblingCell = obj.cell.findSibling(rotateDir);
        // A rotation that follows a move into an open cell takes objRotateFramesForMove; a
        // rotation after another rotation, or toward a blocked or missing cell, takes
        // objRotateFrames.
        int rotateFrames = initialState != ObjState.ROTATE && siblingCell != null && siblingCell.isEmpty()
                ? info.objRotateFramesForMove : info.objRotateFrames;
        world.applyState(obj, ObjState.ROTATE, rotateFrames, obj.dir);
    }

    boolean isEmpty(Cell cell) {
        return cell != null && cell.isEmpty();
    }

    boolean isMurphy(Cell cell) {
        return cell != null && cell.obj != null && cell.obj.is(Obj.MURPHY);
    }

    boolean checkMurphy(Cell cell) {
        Obj o = cell == null ? null : cell.obj;
        // Only a Murphy that is not moving explodes, and never on frame 0.
        boolean explosion = o != null && o.is(Obj.MURPHY) && !o.isMoving() && world.frame > 0;
        if (explosion) {
            world.explode(cell);
        }
        return explosion;
    }

    // callbacks

    @Override
    void onNullState() {
        // A new object is handled as if a move had just ended.
        ObjState requestedState = ObjState.MOVE;
        onStateEnd(requestedState);
    }

    @Override
    void onStateEnd(ObjState prevState) {
        final Cell cell = obj.cell;
        boolean rotateClockwise = info.objRotateClockwise;
        switch (prevState) {
        case MOVE:
            // While the cell on the preferred side is open the object turns toward it; otherwise
            // it goes ahead if it can, and only rotates when the way ahead is blocked.
            if (!isEmpty(cell.findSibling(obj.dir.rotate(rotateClockwise)))) {
                Cell siblingCell = cell.findSibling(obj.dir);
                if (checkMurphy(siblingCell)) {
                    break;
                }
                if (isEmpty(siblingCell)) {
                    move(obj.dir);
                    break;
                }
                Cell rotateCell = cell.findSibling(obj.dir.rotate(!rotateClockwise));
                // The preferred turn is kept when the opposite side is blocked by something other
                // than Murphy; otherwise the object turns toward the opposite side.
                if (!isEmpty(rotateCell) && !isMurphy(rotateCell)) {
                    rotate(rotateClockwise, prevState);
                } else {
                    rotate(!rotateClockwise, prevState);
                }
                break;
            }
            rotate(rotateClockwise, prevState);
            break;
        case ROTATE:
            // The rotation set up in rotate() only changes dir here, when it ends, using the
            // direction saved in obj.rotateClockwise.
            obj.dir = obj.dir.rotate(obj.rotateClockwise);
            Cell siblingCell = cell.findSibling(obj.dir);
            if (checkMurphy(siblingCell)) {
                break;
            }
            if (siblingCell != null && siblingCell.isEmpty()) {
                move(obj.dir);
                break;
            }
            // Keeps turning toward the preferred side while the cell ahead stays blocked.
            rotate(rotateClockwise, prevState);
        }
    }
}
