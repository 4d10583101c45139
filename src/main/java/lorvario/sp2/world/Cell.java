/*
 * Represents one square of the level grid. It holds static content as objInfo, a live Obj, or
 * neither, plus an Obj that has reserved the square. Queries about emptiness, pushing, falling and
 * motion combine both holders, and findSibling goes through the owning world, so world must be set
 * first. reset blanks the instance with coordinates -1 and every reference cleared.
 */
package lorvario.sp2.world;

import lorvario.common.api.pool.model.Poolable;
import lorvario.context.annotations.Bean;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.math.Dir;

@Bean(singleton = false)
public class Cell extends AbstractEntity implements Poolable {

    public static final short VOID_INDEX = -1;

    // fields
    public short index;

    public short x;
    public short y;

    public transient Obj obj;

    public ObjInfo objInfo;

    /**
     * Murphy passes a pushed cell and itself to World.reserveCell, and Murphy.checkExplode reads
     * the info index of this field.
     */
    public transient Obj objReserved;

    public transient World world;

    // methods

    public Cell findSibling(Dir dir) {
        return world.findSibling(this, dir);
    }

    /**
     * Like findSibling, but throws NullPointerException when the world reports no neighbour in
     * that direction.
     */
    public Cell getSibling(Dir dir) {
        Cell sibling = findSibling(dir);
        if (sibling == null)
            throw new NullPointerException();
        return sibling;
    }

    public boolean isPassiveObj() {
        return objInfo != null && objInfo.activityType == ActivityType.PASSIVE;
    }

    public boolean isStaticObj() {
        return objInfo != null && objInfo.activityType == ActivityType.STATIC;
    }

    public boolean isUnstable() {
        return objInfo != null && objInfo.unstable
                || obj != null && obj.info.unstable;
    }

    public boolean isEmpty() {
        return objInfo == null && obj == null;
    }

    public boolean isUndestructible() {
        return objInfo != null && objInfo.undestructible;
    }

    public ObjInfo findObjInfo() {
        // A live obj's info takes priority over the static objInfo.
        return obj == null ? objInfo : obj.info;
    }

    public boolean isObjMoving() {
        return obj != null && obj.isMoving();
    }

    /**
     * Static content is pushable only if its info allows it, only horizontally when gravitated,
     * and only when the next cell along dir is empty or holds an obj with index 39. A live obj is
     * pushable only while waiting in MOVE_DOWN_DELAY and only horizontally, with no check of the
     * cell beyond.
     */
    public boolean isPushable(Dir dir) {
        if (objInfo != null) {
            boolean b = objInfo != null && objInfo.pushable;
            if (b && objInfo.isGravitated())
                b = dir.isHorz();
            if (!b)
                return b;
            Cell nextCell = findSibling(dir);
            boolean b2 = nextCell != null && nextCell.obj != null
                    && nextCell.obj.is(39);
            return nextCell != null && (nextCell.isEmpty() || b2);

        }
        if (obj != null) {
            if (obj.state == ObjState.MOVE_DOWN_DELAY
                    && obj.info.pushable
                    && dir.isHorz()
            )
                return true;
        }
        return false;
    }

    @Override
    public void reset() {
        x = y = index = -1;
        objReserved = null;
        obj = null;
        objInfo = null;
        world = null;
    }

    public boolean isMurphyMoving() {
        return obj != null && obj.is(2) && obj.isMoving();
    }

    public float getCenterX() {
        return x + 0.5f;
    }

    public float getCenterY() {
        return y + 0.5f;
    }

    public boolean canFallTo() {
        if (!isEmpty()) {
            if (obj != null) {
                // A non-empty cell still counts as free while a passive obj is just starting to
                // move into it.
                if (obj.isPassive() && obj.isMoving() && obj.moveTargetCell == this) {
                    // Holds while the world frame has not passed the move's start, endFrame minus
                    // frameCount; with endFrame 20 and frameCount 8 that is true up to frame 12.
                    if (world.frame <= obj.endFrame - obj.frameCount) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    public float distance(Cell cell) {
        if (cell == this)
            return 0;
        return distance(cell.x, cell.y);
    }

    /**
     * Axis-aligned pairs skip the square root; otherwise the result is Euclidean, so (0,0) to
     * (3,4) gives 5.
     */
    public float distance(int x, int y) {
        int dx = Math.abs(this.x - x);
        int dy = Math.abs(this.y - y);

        if (dx == 0)
            return dy;
        if (dy == 0)
            return dx;

        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public boolean isExplosion() {
        return obj != null && obj.is(39);
    }

    public boolean isObjMovingDown() {
        return obj != null && (obj.isMoving() || obj.isMoveDownDelay()) && obj.dir == Dir.S;
    }

    /**
     * True when the obj here waits to fall and Murphy is moving out of the cell directly south of
     * it.
     */
    public boolean isObjMoveDownDelayByMurphy() {
        boolean b = obj != null && obj.state == ObjState.MOVE_DOWN_DELAY;
        if (b) {
            Obj buggyMurphyObj = obj.world.getMurphy().obj;
            b = buggyMurphyObj != null && buggyMurphyObj.isMoving();
            if (b) {
                Cell buggySourceCell = obj.cell.getSibling(Dir.S);
                b = buggyMurphyObj.moveSourceCell == buggySourceCell;
            }
        }

        return b;
    }

    /**
     * True when Murphy is moving out of this cell toward S.
     */
    public boolean isMurphyMovingFromDown() {
        Obj murphyObj = world.getMurphy().obj;

        return murphyObj != null
                && murphyObj.isMoving() && murphyObj.moveSourceCell == this
                && murphyObj.dir == Dir.S;
    }

    /**
     * True when the obj is leaving for another cell with at most 4 frames left; endFrame 30 at
     * frame 27 leaves 3, so it qualifies.
     */
    public boolean isObjMovingOut() {
        return obj != null && obj.isMoving() && obj.moveTargetCell != this &&
                obj.endFrame - world.frame <= 4;

    }

    @Override
    public String toShortString() {
        return ((int) x) + ":" + ((int) y);
    }

}
