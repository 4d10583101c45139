/*
 * Base controller that the world calls once per frame for each object. call caches the object,
 * frame and ref, then either starts a new activity through onNullState or advances the running one
 * through onState. onState first carries out a pending cell handover at releaseCellFrame, then
 * ends the state at endFrame and sends it to onStateEnd. Subclasses override the hooks to choose
 * what happens next.
 */
package lorvario.sp2.world;

import lorvario.util.lang.Callable;
import lorvario.util.math.Dir;

public class ObjController extends WorldAdapter implements Callable.CP<Obj> {

    // fields

    public transient Obj obj;
    /**
     * ref is kept while call runs, so onState can tell whether the object was recycled by an end
     * handler.
     */
    public transient int frame, ref;

    // callbacks

    protected void onUpdate() {
    }

    void onStateEnd(ObjState state) {
        switch (state) {
        case REMOVE:
            onRemoveEnd();
            break;
        case MOVE:
            onMoveEnd();
            break;
        }
    }

    void onState() {
        if (obj.releaseCellFrame == frame) {
            obj.releaseCellFrame = -1;

            final Cell fromCell = obj.cell;
            // The source cell is cleared only while it still points at this object, since another
            // object may already have moved in.
            if (fromCell.obj == obj) {
                fromCell.obj = null;
            }

            // The cell reserved for the move is released before the object takes its target cell.
            world.clearReservedCell(obj);

            final Cell toCell = obj.moveTargetCell;
            toCell.obj = obj;
            obj.cell = obj.moveTargetCell;

            // Neighbours of the vacated cell are activated; the flag is false only for Murphy.
            world.activateSiblingCells(fromCell, obj.info.index != Obj.MURPHY);
        }

        if (obj.endFrame == frame) {
            ObjState prevState = obj.state;
            // State is cleared before onStateEnd, so a handler can set a new state, and
            // onNullState runs only if none did and the object still has the ref it had at the
            // start.
            obj.state = null;
            obj.endFrame = -1;
            obj.frameCount = 0;
            onStateEnd(prevState);

            // start new activity
            if (obj != null && obj.ref == ref && obj.state == null) {
                onNullState();
            }
        }

    }

    void onNullState() {
    }

    void onRemoveEnd() {
        world.removeObj(obj);
    }

    void onMoveEnd() {
    }

    void move(Dir dir) {
        world.moveObj(obj, dir);
    }

    @Override
    final public void call(Obj obj) {
        this.obj = obj;
        onUpdate();
        ref = obj.ref;
        frame = world.frame;
        if (obj.state == null) {
            onNullState();
        } else {
            onState();
        }
        // Reset to VOID_REF so no stale ref is kept between calls.
        ref = Obj.VOID_REF;
    }

}
