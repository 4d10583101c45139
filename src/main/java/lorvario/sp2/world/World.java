/*
 * Loads a level into a grid of pooled cells and runs it frame by frame. Passive and static tiles
 * stay as object info on their cell, while active ones become pooled objects kept in a list sorted
 * by update priority. The bound time advances at a rate scaled by the fps holder and calls
 * updateFrame once per frame delay. Each frame runs the frame task scheduler, every object's
 * controller, and on the first frame a sorted pass that activates passive tiles. A passive tile
 * becomes an object only when it can fall or roll. Removal, explosions and passivation undo the
 * cell links and wake neighbouring cells, so init must run after injection and clear runs before
 * every load.
 */
package lorvario.sp2.world;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.Comparator;

import lorvario.common.api.math.model.Randomizer;
import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.time.impl.TimeImpl;
import lorvario.common.api.time.model.Time;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.Info;
import lorvario.sp2.level.LevelApi;
import lorvario.util.io.Base64;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.SerializableEntity;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.value.MFloatHolder;
import lorvario.util.lang.value.MIntHolder;
import lorvario.util.math.DimensionInt;
import lorvario.util.math.Dir;
import lorvario.util.math.PointFloat;

public class World extends BindableImpl<Time> implements SerializableEntity<PersistentWorld> {

    /**
     * Frame value set by load, so the first updateFrame increments it to 0.
     */
    public static final int VOID_FRAME = -1;
    /**
     * Evaluates to NaN, which compares unequal to everything including itself, so checks against
     * it need Float.isNaN.
     */
    public static final float VOID_TIME = 0f / 0f;

    @Autowired
    ObjControllerActive activeController;
    /**
     * Shared pool taken from worldApi in init; every cell is returned to it by clear.
     */
    Pool<Cell> cellPool;
    /**
     * Indexed [x][y] and holding the same Cell instances as cellsLinear; both are null between
     * clear and createCells.
     */
    public Cell[][] cells;
    /**
     * Row-major order, so a cell sits at index y * width + x, matching the per-cell byte order of
     * LevelInfo.objs.
     */
    public Cell[] cellsLinear;

    @Autowired
    ObjController defaultController;

    @Autowired
    public GenericPayloadEventManager<WorldEventType> events;
    /**
     * Set by load and consumed by the next updateFrame, which runs the one-time passive activation
     * pass.
     */
    public boolean firstUpdate;
    /**
     * Incremented at the start of updateFrame; objects store absolute end frames against it.
     */
    public int frame;

    /**
     * Seconds per frame, recomputed from the fps holder on every unpaused time update.
     */
    public float frameDelay;
    @Info
    WorldInfo info;

    /**
     * World time of the last executed frame, used by getCompletion to interpolate between frames.
     */
    public float lastFrameTime;
    @Autowired
    LevelApi levelApi;
    @Autowired
    public Murphy murphy;
    public boolean murphyKill;
    /**
     * World time at which the next frame is due; load resets it to 0, so the first time update
     * runs a frame at once.
     */
    public float nextFrameTime;
    /**
     * Fraction of a cell covered per frame of a move, for example 1/8 = 0.125 when objMoveFrames
     * is 8.
     */
    public float objMoveFrameDelta;
    Pool<Obj> objPool;
    /**
     * Source of each new object's ref; load resets it to 0, so refs restart per level.
     */
    public int objRefSequence;

    @Autowired
    ObjControllerPassive passiveController;

    @Autowired
    public FrameTaskScheduler scheduler;

    @Autowired
    public WorldSerializer serializer;

    @Autowired
    WorldApi worldApi;

    /**
     * Runs at the level's nominal rate, since the time field feeds it delta scaled by fps /
     * info.fps.
     */
    public final TimeImpl normalTime;
    public final Randomizer randomizer;

    /**
     * Remaining infotron count as set by load: the level's own count when positive, otherwise the
     * tiles counted on the grid.
     */
    public final MIntHolder infotrons;

    /** Frames per second the world runs at */
    public MFloatHolder fps;

    public final MIntHolder frameHolder;

    public final DimensionInt size;

    /** List of world objects */
    public final SnapshotArray<Obj> objs;

    public final Holder<String> name;

    public final Holder<LevelInfo> levelInfo;

    public final Holder<Boolean> loadable;
    /**
     * Single event instance reused by every fireEvent call, so listeners see it overwritten by the
     * next event.
     */
    final WorldEvent event;

    /** Current gravity value (true - on, false - off) */
    public final Holder<Boolean> gravity;

    public float alpha = 1;

    /** Flag indicates whether terminal has been activated */
    public final Holder<Boolean> terminalActivated;

    /**
     * NONE after clear, ALIVE once a true Murphy is chosen, DEAD when that object is removed while
     * alive, and EXIT after exit.
     */
    public final Holder<MurphyPresence> murphyPresence;

    public final MIntHolder disks;

    /**
     * Main world time. While not paused, it advances {@code normalTime} scaled by the current fps and updates frames
     * as it passes the next frame time
     */
    @Bind
    public final TimeImpl time = new TimeImpl() {
        @Override
        public float update(float delta) {
            super.update(delta);
            if (!isPaused()) {
                // The fps holder may be changed at runtime, and clamping to at least 1 keeps
                // frameDelay finite when it is 0.
                float fps = World.this.fps.getFloat();
                fps = Math.max(1, fps);
                // For example, an fps holder of 70 with a nominal info.fps of 35 doubles the delta
                // fed to normalTime.
                delta = delta * fps / World.this.info.fps;
                normalTime.update(delta);
                frameDelay = 1f / fps;
                // Loops to catch up when one delta spans several frames; with frameDelay 1/35 s ≈
                // 0.0286 and a 0.1 s delta, three or four frames run.
                while (time >= nextFrameTime) {
                    updateFrame();
                    lastFrameTime = nextFrameTime;
                    nextFrameTime += frameDelay;
                }
            }
            return time;
        };
    };

    /**
     * frame is still 0 here, so frameHolder starts at 0 until load sets it to VOID_FRAME.
     */
    public World() {
        normalTime = new TimeImpl();
        infotrons = new MIntHolder(0);
        fps = new MFloatHolder();
        frameHolder = new MIntHolder(frame);
        size = new DimensionInt();
        objs = new SnapshotArray<Obj>(true, 32, Obj.class);
        randomizer = new Randomizer();
        name = Holder.Impl.create();
        levelInfo = Holder.Impl.create();
        loadable = Holder.Impl.create(Boolean.FALSE);
        event = new WorldEvent();
        gravity = Holder.Impl.create(Boolean.FALSE);
        terminalActivated = Holder.Impl.create(Boolean.FALSE);
        murphyPresence = Holder.Impl.create(MurphyPresence.NONE);
        disks = new MIntHolder(0);
    }

    /**
     * Depends on injected fields, so it must run after injection and before any load; bindAll then
     * binds the collaborators together with this world.
     */
    @Override
    public void init() {
        super.init();

        serializer.world = this;
        serializer.compress = true;
        fps.setFloat(info.fps);

        cellPool = worldApi.cellPool;
        objPool = worldApi.objPool;

        // Example: with objMoveFrames of 8 this gives 0.125.
        objMoveFrameDelta = 1f / info.objMoveFrames;

        bindAll(this, murphy, defaultController, passiveController, activeController, scheduler);
    }

    /**
     * BEFORE_CLEAR fires first so listeners still see the old cells and objects.
     */
    public void clear() {
        fireEvent(WorldEventType.BEFORE_CLEAR);
        murphyPresence.set(MurphyPresence.NONE);
        murphy.clear();
        size.reset();
        if (cellsLinear != null) {
            for (Cell cell : cellsLinear) {
                cellPool.put(cell);
            }
        }
        cells = null;
        cellsLinear = null;

        // Objects go back to the pool before the list is emptied, so any reference kept elsewhere
        // points at a pooled instance.
        for (Obj obj : objs) {
            objPool.put(obj);
        }
        objs.clear();

        // Pending frame tasks hold cells of the old grid and must not run against the next one.
        scheduler.clear();

        murphyKill = false;
    }

    /**
     * Recreates all cells, objects, obj states from {@code info} argument
     */
    public void load(LevelInfo info) {
        clear();
        levelInfo.set(info);
        MurphyObj trueMurphy = null; // select true murphy object

        murphyKill = false;
        // All clocks and the frame counter are reset, so the first time update runs frame 0
        // immediately.
        nextFrameTime = 0;
        lastFrameTime = 0;
        time.time = normalTime.time = 0;
        frameHolder.setInt(frame = VOID_FRAME);
        objRefSequence = 0;

        name.set(info.id);
        size.set(info.width, info.height);
        gravity.set(info.gravity);
        terminalActivated.set(false);
        disks.setInt(0);

        createCells();

        int infotronCount = 0;
        for (int i = 0, length = cellsLinear.length; i < length; i++) {
            Cell cell = cellsLinear[i];
            // One byte per cell, in cellsLinear order; -1 marks an empty cell.
            byte objIndex = info.objs[i];
            if (-1 != objIndex) {
                ObjInfo objInfo = worldApi.getObjInfo(objIndex);
                switch (objInfo.activityType) {
                case ACTIVE:
                    // Active tiles become objects at once, while passive and static ones are
                    // stored only as info on the cell.
                    Obj obj = createObj(cell, objInfo);
                    // Every index-2 object starts as a dummy; the pick among several candidates
                    // follows the comparison of cell coordinates below.
                    if (objInfo.index == 2) {
                        obj.murphyObj.dummy = true;
                        if (trueMurphy != null) {
                            if (cell.y > trueMurphy.obj.cell.y
                                || cell.y == cell.y && cell.x < trueMurphy.obj.cell.x) {
                                trueMurphy = obj.murphyObj;
                            }
                        } else {
                            trueMurphy = obj.murphyObj;
                        }
                    }
                    break;
                case PASSIVE:
                case STATIC:
                    cell.objInfo = objInfo;
                    break;
                default:
                }
                // This count is used only when the level does not give a positive infotron count.
                if (objInfo.index == 3) {
                    infotronCount++;
                }
            }
        }

        // If there are many murphy objects at the level, the selected one becomes true Murphy,
        // other objects stay dummies
        if (trueMurphy != null) {
            setTrueMurphy(trueMurphy);
        }

        // Example: a level count of 0 with 12 index-3 tiles found gives 12.
        infotrons.setInt(info.infotronCount > 0 ? info.infotronCount : infotronCount);
        firstUpdate = true;
        fireEvent(WorldEventType.AFTER_LOAD);

        // Activate bugs
        for (int i = 0, length = cellsLinear.length; i < length; i++) {
            Cell cell = cellsLinear[i];
            if (cell.objInfo != null && cell.objInfo.index == 24) {
                activateBug(cell);
            }
        }
    }

    /**
     * size must be set first; x, y and i are shorts, so the grid depends on width, height and
     * their product staying within short range.
     */
    public void createCells() {
        cellsLinear = new Cell[size.getSquare()];
        cells = new Cell[size.width][size.height];
        for (short y = 0, i = 0; y < size.height; y++) {
            for (short x = 0; x < size.width; x++, i++) {
                Cell cell = cellPool.get();
                cell.world = this;
                cell.x = x;
                cell.y = y;
                cell.index = i;
                cellsLinear[i] = cells[x][y] = cell;
            }
        }
    }

    /** Comparator of object info by update priority */
    final Comparator<ObjInfo> objInfoComparator = new Comparator<ObjInfo>() {

        @Override
        public int compare(ObjInfo o1, ObjInfo o2) {
            // Ascending order, so objects with a lower updatePriority are updated first each
            // frame.
            return o1.updatePriority - o2.updatePriority;
        }
    };

    /** Comparator of objects */
    final Comparator<Obj> objComparator = new Comparator<Obj>() {

        @Override
        public int compare(Obj o1, Obj o2) {
            return objInfoComparator.compare(o1.info, o2.info);
        };
    };

    /** Comparator of cells based on update priority of passive objects inside them */
    final Comparator<Cell> cellComparator = new Comparator<Cell>() {

        @Override
        public int compare(Cell o1, Cell o2) {
            // Reads objInfo of both cells, so it is applied only to cells holding passive info, as
            // in updateFrame.
            return objInfoComparator.compare(o1.objInfo, o2.objInfo);
        }
    };

    /**
     * Scratch list for the first-frame activation pass, cleared after each use.
     */
    final Array<Cell> activeCells = new Array<Cell>(32);

    /**
     * The scheduler runs both before and after the object pass, so tasks queued by controllers can
     * run in the same frame.
     */
    void updateFrame() {
        frame++;
        frameHolder.setInt(frame);

        scheduler.call(this);

        // Sorted every frame because objects are appended on creation; begin/end let controllers
        // add or remove objects without disturbing this loop.
        objs.sort(objComparator);
        Obj[] items = objs.begin();
        // n is fixed at the start, so objects created during the pass are not updated until the
        // next frame; objects whose ref is -1 are skipped.
        for (int i = 0, n = objs.size; i < n; i++) {
            Obj obj = items[i];
            if (obj.ref != -1) {
                if (obj.controller != null) {
                    obj.controller.call(obj);
                }
            }
        }
        objs.end();

        // On the first update try to activate all passive objects
        if (firstUpdate) {
            // Passive tiles are activated in priority order, and each activation can change what
            // the following cells may do.
            for (Cell cell : cellsLinear) {
                if (cell.isPassiveObj()) {
                    activeCells.add(cell);
                }
            }
            activeCells.sort(cellComparator);
            for (Cell cell : activeCells) {
                tryActivateObj(cell);
            }
            activeCells.clear();
            firstUpdate = false;
        }
        scheduler.call(this);
    }

    /**
     * With schedule true the work is deferred to an ACTIVATE_SIBLING_CELLS task with zero delay,
     * and the same method handles it later with schedule false.
     */
    void activateSiblingCells(Cell cell, boolean schedule) {
        if (schedule) {
            scheduler.scheduleAfter(FrameTaskType.ACTIVATE_SIBLING_CELLS, 0, cell);
            return;
        }

        // Neighbours are woken only when the cell has become empty.
        if (cell.isEmpty()) {
            Obj objReserved = cell.objReserved;
            // If something wants to come to the cell, we need to move it there; otherwise we can not activate an
            // object here
            if (objReserved != null) {
                // The reserving object takes over the empty cell, and its reservation link is
                // dropped.
                cell.obj = objReserved;
                clearReservedCell(objReserved);
                return;
            }

            // Each neighbour is tried in the configured order, and tryActivateObj ignores null
            // neighbours and non-passive cells.
            for (Dir dir : info.siblingCellsActivationOrder) {
                Cell sibling = cell.findSibling(dir);
                tryActivateObj(sibling);
            }
        }
    }

    /** Walks cells and objects to inspect world state, always returns true */
    boolean assertState() {
        if (cellsLinear != null) {
            for (Cell cell : cellsLinear) {
                Obj obj = cell.obj;
                Obj objReserved = cell.objReserved;
            }
        }
        for (Obj obj : objs) {
            for (Cell cell : cellsLinear) {
                Obj cellObj = cell.obj;
            }
            if (obj.isMoving() || obj.isRemoving() || obj.state == null && obj.info.edible) {
                continue;
            }
            obj.isMoveDownDelay();
        }
        return true;
    }

    /**
     * Remove specified object, clear corresponding cells containing it
     */
    void removeObj(Obj obj) {
        if (log.isDebugEnabled()) {
            log.debug(getDebugMessage("removeObj", obj, obj.cell));
        }
        // When a dummy is removed while another object is the true Murphy, the true Murphy's cell
        // explodes; otherwise the removed object was Murphy itself.
        if (obj.is(2)) {
            // If we have a dummy and a true murphy, then kill immediately!
            if (murphy.obj != null && murphy.obj != obj) {
                explode(murphy.obj.cell);
            } else {
                murphy.obj = null;
                if (murphyPresence.get() == MurphyPresence.ALIVE) {
                    murphyPresence.set(MurphyPresence.DEAD);
                }
            }
        }
        // A moving object can be linked from its current, source and target cells, so each link is
        // cleared only when it still points at this object.
        Cell cell = obj.cell;
        // In case of moving reset pointer
        clearCell(cell, obj);
        clearReservedCell(obj);
        clearCell(obj.moveSourceCell, obj);
        clearCell(obj.moveTargetCell, obj);
        // An object in move-down delay is also linked from the cell below it.
        if (obj.state == ObjState.MOVE_DOWN_DELAY) {
            clearCell(cell.getSibling(Dir.S), obj);
        }
        // Object marked to leave an infotron behind
        if (obj.createInfotron) {
            // The new infotron is linked to the same cell after the old links are cleared, so it
            // takes that cell's obj slot.
            createObj(cell, worldApi.getObjInfo((byte) 3));
        }
        objs.removeValue(obj, true);
        objPool.put(obj);
        // Deferred to the scheduler, so neighbours react in its pass instead of in the middle of
        // the caller's work.
        activateSiblingCells(cell, true);
    }

    /** Helper method to clear cell's link to object */
    void clearCell(Cell cell, Obj obj) {
        if (cell != null && cell.obj == obj) {
            cell.obj = null;
        }
    }

    /**
     * Try to activate object at specified cell depending on rules
     */
    Obj tryActivateObj(Cell cell) {
        Obj obj = null;
        if (cell != null && cell.isPassiveObj()) {
            // Check whether object can fall or roll down depending on the rules
            ObjInfo objInfo = cell.objInfo;
            Dir moveDir = findPassiveMoveDir(objInfo, cell);
            if (moveDir != null) {
                validate(cell.objInfo != null);

                validate(cell.obj == null);
                obj = createObj(cell, cell.objInfo);
                // The cell's passive info is replaced by the live object; createObj(cell, info)
                // already clears it as well.
                cell.objInfo = null;

                if (moveDir == Dir.S) {
                    // Example: a gravityDelay of 2 plus a releaseCellBeforeMoveEnd of 3 for a
                    // Murphy leaving the cell below gives a delay of 5 frames.
                    int delay = objInfo.gravityDelay;
                    Cell siblingCell = cell.getSibling(moveDir);
                    // Murphy leaving the sibling cell does not release its position until the move ends
                    if (obj.is(7)) {
                        Obj murphyObj = murphy.obj;
                        if (murphyObj != null && murphyObj.isMoving() && murphyObj.moveSourceCell == siblingCell) {
                            delay += murphyObj.info.releaseCellBeforeMoveEnd;
                        }
                    }
                    applyState(obj, ObjState.MOVE_DOWN_DELAY, delay, moveDir);
                    // The cell below is reserved so nothing else moves into it during the delay.
                    reserveCell(siblingCell, obj);
                } else {
                    validate(moveDir.isHorz());
                    moveObj(obj, moveDir);
                    // Example: at frame 100 with objRollCheckFrameDelay 4, the roll is checked at
                    // frame 104 against the cell diagonally below.
                    obj.rollCheckFrame = frame + info.objRollCheckFrameDelay;
                    obj.rollTargetCell = cell.getSibling(moveDir).getSibling(Dir.S);
                }
            }
        }
        return obj;
    }

    /**
     * Turns a settled passive object back into cell info: it needs no state, passive activity, and
     * no info already on the cell.
     */
    void passivateObj(Obj obj) {
        if (log.isDebugEnabled()) {
            log.debug("passivateObj, obj=%s, ref=%d, cell=%d:%d", obj.info.id, obj.ref, obj.cell.x, obj.cell.y);
        }
        ObjInfo objInfo = obj.info;
        Cell cell = obj.cell;
        validate(obj.state == null);
        validate(objInfo.activityType == ActivityType.PASSIVE);
        validate(cell.objInfo == null);
        // Change target cell pointer for moving obj, which will be destroyed
        if (cell.obj != null && cell.obj.isRemoving()) {
            cell.obj = obj;
        }
        validate(cell.obj == obj);
        removeObj(obj);
        // Set after removeObj, whose neighbour activation is scheduled and so runs later, when the
        // info is already back in the cell.
        cell.objInfo = objInfo;
    }

    /**
     * Create new object for specified info in the world. It can be added to the world's cell by caller. Index counter
     * for objects is incremented along the way
     */
    Obj createObj(ObjInfo objInfo, Cell cell) {
        Obj obj = objPool.get();
        obj.world = this;
        obj.ref = objRefSequence++;
        obj.activateFrame = frame;
        obj.info = objInfo;
        obj.sp2Info = info;
        switch (objInfo.activityType) {
        case ACTIVE:
            obj.controller = activeController;
            obj.dir = info.activeObjInitialDir;
            break;
        case PASSIVE:
            obj.controller = passiveController;
            break;
        default:
            obj.controller = defaultController;
        }
        // Index-2 objects get no controller here; setTrueMurphy later gives the chosen one the
        // murphy controller.
        if (objInfo.index == 2) {
            obj.controller = null;
            obj.murphyObj = new MurphyObj();
            obj.murphyObj.world = this;
            obj.murphyObj.obj = obj;
        }
        // Index 24 starts in ACTIVE and index 39 in REMOVE, with durations taken from info.
        if (objInfo.index == 24) {
            applyState(obj, ObjState.ACTIVE, info.bugActiveFrames);
        }
        if (objInfo.index == 39) {
            applyState(obj, ObjState.REMOVE, info.explosionFrames);
        }
        objs.add(obj);
        if (log.isDebugEnabled()) {
            log.debug(getDebugMessage("createObj", obj, cell));
        }
        return obj;
    }

    String getDebugMessage(String action, Obj obj, Cell cell) {
        return fmt(
                "%s, frm=%d, obj=%s, cell=%s",
                action, frame, obj.toShortString(), cell.toShortString());
    }

    /**
     * Creates object instance from specified object info and adds created object to the world by binding it into
     * specified cell using both references - from cell -> to obj and from obj -> to cell)
     */
    Obj createObj(Cell cell, ObjInfo objInfo) {
        validate(!cell.isUndestructible());
        Obj obj = createObj(objInfo, cell);
        obj.cell = cell;
        cell.obj = obj;
        cell.objInfo = null;
        return obj;
    }

    /**
     * Create new object for specified object info and bind new object to the cell using both links: cell -> obj and obj
     * -> cell. Object info is got from cell being processed
     */
    Obj createObj(Cell cell) {
        return createObj(cell, cell.objInfo);
    }

    /**
     * Get the cell with specified coordinates
     */
    public Cell getCell(int x, int y) {
        // No bounds check: out-of-range coordinates raise ArrayIndexOutOfBoundsException; use
        // findCell to get null instead.
        return cells[x][y];
    }

    /**
     * Find the cell with specified coordinates, null if out of bounds
     */
    public Cell findCell(int x, int y) {
        if (x >= 0 && y >= 0 && x < size.width && y < size.height) {
            return cells[x][y];
        }
        return null;
    }

    public Cell findSibling(Cell cell, Dir dir) {
        validate(cell != null);
        validate(dir != null);
        // Offsets by the direction vector, for example (3,5) with vx=1, vy=0 gives (4,5), or null
        // when outside the grid.
        int tx = cell.x + dir.vx, ty = cell.y + dir.vy;

        return size.contains(tx, ty) ? cells[tx][ty] : null;
    }

    /** Get murphy object */
    public Murphy getMurphy() {
        return murphy;
    }

    /** Set obj's state to MOVE, binds it to target cell */
    void moveObj(Obj obj, Dir dir, Cell targetCell) {
        validate(obj != null);
        validate(dir != null);
        validate(dir.isPrimary());
        Cell sourceCell = obj.cell;

        // If an object is in gravity delay state and moves horizontally,
        // we need to update the lower sibling, not just obj.cell
        if (obj.state == ObjState.MOVE_DOWN_DELAY && dir.isHorz()) {
            Cell siblingCell = sourceCell.findSibling(Dir.S);
            if (siblingCell.obj == obj) {
                siblingCell.obj = null;
            }
            if (siblingCell.objReserved == obj) {
                clearReservedCell(obj);
            }
        }

        Obj sourceObj = sourceCell.obj;
        validate(sourceCell != null);
        // The source cell may already be taken over by another object
        validate(sourceObj == obj || sourceObj.is(39) || obj.is(2) && sourceObj.is(19));

        // A null target means the adjacent cell in dir.
        if (targetCell == null) {
            targetCell = sourceCell.findSibling(dir);
        }
        validate(targetCell != null);
        validate(targetCell.objInfo == null);

        obj.moveSourceCell = sourceCell;
        obj.moveTargetCell = targetCell;

        targetCell.obj = obj;

        // The move lasts objMoveFrames frames; applyState then derives releaseCellFrame.
        applyState(obj, ObjState.MOVE, info.objMoveFrames, dir);
    }

    /** Move object somewhere using specified direction */
    void moveObj(Obj obj, Dir dir) {
        moveObj(obj, dir, null);
    }

    /**
     * For MOVE, example: endFrame 108 and releaseCellBeforeMoveEnd 2 give releaseCellFrame 106;
     * REMOVE falls through after dropping the reservation.
     */
    void applyState(Obj obj, ObjState state, int duration, Dir dir) {
        obj.applyState(state, duration, dir);

        switch (state) {
        case MOVE:
            obj.releaseCellFrame = obj.endFrame - obj.info.releaseCellBeforeMoveEnd;
            break;
        case REMOVE:
            clearReservedCell(obj);
        default:
        }
    };

    void applyState(Obj obj, ObjState state, int duration) {
        applyState(obj, state, duration, null);
    }

    /** Obtains float position of specified object in passed {@code pf} */
    public void getObjPos(Obj obj, PointFloat pf, boolean interpolate) {
        boolean moving = obj.isMoving();
        Cell cell = moving ? obj.moveSourceCell : obj.cell;
        pf.set(cell.x, cell.y);

        if (moving) {
            float t = getObjStateCompletion(obj, interpolate);
            Dir dir = obj.dir;
            if (dir.vx != 0) {
                pf.x += t * dir.vx;
            }
            if (dir.vy != 0) {
                pf.y += t * dir.vy;
            }
        }
    }

    /** Direction a passive object should move to (fall or roll down), null if none */
    Dir findPassiveMoveDir(ObjInfo objInfo, Cell cell) {
        Dir moveDir = null;
        Cell siblingCell = cell.findSibling(Dir.S);
        if (siblingCell != null) {
            // Falling down
            if (objInfo.isGravitated() && siblingCell != null && siblingCell.isEmpty()) {
                moveDir = Dir.S;
            }
            // Rolling down
            else if (objInfo.unstable
                && siblingCell != null
                && siblingCell.isUnstable()
                && !siblingCell.isObjMoveDownDelayByMurphy()
                && (!siblingCell.isObjMoving() || siblingCell.isObjMoving()
                    && siblingCell.obj.getStateFrame(frame) == 0)) {
                // Directions are tried in the configured order, and the first one that canRollDown
                // accepts is used.
                for (Dir dir : info.rollDownDirs) {
                    if (canRollDown(cell, dir)) {
                        moveDir = dir;
                        break;
                    }
                }
            }
        }
        return moveDir;
    }

    /**
     * The side cell must be empty and unreserved, and the cell below it must accept a falling
     * object.
     */
    boolean canRollDown(Cell cell, Dir dir) {
        Cell rollTargetCell = cell.findSibling(dir);
        if (rollTargetCell != null && rollTargetCell.isEmpty() && rollTargetCell.objReserved == null) {
            Cell floor = rollTargetCell.findSibling(Dir.S);
            if (floor != null && floor.canFallTo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param interpolate
     *            Whether interpolation should be taken into account while obtaining frame completion percent
     * @return Completion percent of current object state
     */
    public float getObjStateCompletion(Obj obj, boolean interpolate) {
        if (obj.state == null) {
            return 0f / 0f;
        }
        return getCompletion(obj.endFrame, obj.frameCount, obj.paused, interpolate);
    }

    float getCompletion(int endFrame, int frameCount, boolean paused, boolean interpolate) {
        // Example: endFrame 108, frame 104 and frameCount 8 give 1 - 4/8 = 0.5.
        float t = 1 - (float)(endFrame - frame) / frameCount;
        if (interpolate) {
            if (!paused) {
                float dt = time.getTime() - lastFrameTime;
                if (dt > 0) {
                    // With dt half a frameDelay, this adds 1/8 × 0.5 = 0.0625, giving 0.5625 in
                    // the example.
                    t += 1f / frameCount * dt / frameDelay;
                }
            } else {
                // While paused it shows the state one whole frame ahead: 1 - 3/8 = 0.625 in the
                // example.
                t = 1 - (float)(endFrame - frame - 1) / frameCount;
            }
        }
        if (t > 1) {
            t = 1;
        }
        return t;
    }

    /** Execute explosion in the specified cell and its siblings. Schedule adjacent explosions for chain reaction */
    void explode(Cell cell, int delay, boolean createInfotrons) {
        if (delay > 0) {
            scheduler.scheduleAfter(FrameTaskType.EXPLODE, delay, cell).createInfotrons = createInfotrons;
        } else {
            fireEvent(WorldEventType.BEFORE_EXPLODE, cell);
            ObjInfo explosionInfo = worldApi.getObjInfo((byte) 39);
            // Clear cell containing object and all sibling cells
            for (Dir dir : Dir.values()) {
                Cell sibling = cell.findSibling(dir);
                if (sibling == null || sibling.isUndestructible()) {
                    continue;
                }
                // Sibling cell is explosive, schedule chained explosion
                if (sibling != cell) {
                    // Explosive neighbours that cannot escape are chained after
                    // chainedExplosionDelay, and the infotron flag is carried on or set for index
                    // 23.
                    ObjInfo siblingObjInfo = sibling.findObjInfo();
                    if (siblingObjInfo != null
                        && siblingObjInfo.explosive
                        && (sibling.obj == null || !canEscapeExplosion(sibling, sibling.obj))) {
                        scheduler.scheduleAfter(
                            FrameTaskType.EXPLODE, info.chainedExplosionDelay, sibling).createInfotrons =
                                createInfotrons || siblingObjInfo.index == 23;
                    }
                }

                // Erase both passive tile and active object from the cell
                if (sibling.objInfo != null) {
                    sibling.objInfo = null;
                } else if (sibling.obj != null && !canEscapeExplosion(sibling, sibling.obj)) {
                    // Repeats because removing one object can leave another linked to the cell,
                    // such as an infotron spawned by removeObj.
                    while (sibling.obj != null) {
                        removeObj(sibling.obj);
                    }
                }
                // Murphy is checked by its own cell link, since it may not be the object the
                // sibling cell points to.
                if (murphy.isAlive() && murphy.obj.cell == sibling) {
                    if (!canEscapeExplosion(sibling, murphy.obj)) {
                        removeObj(murphy.obj);
                    }
                }
                // Each affected cell gets an index-39 object whose flag makes its removal leave an
                // index-3 object behind.
                Obj explosion = createObj(sibling, explosionInfo);
                explosion.createInfotron = createInfotrons;
            }
        }
    }

    /**
     * Only an object already moving out of the cell escapes, for example endFrame 110 at frame 108
     * with a limit of 2.
     */
    boolean canEscapeExplosion(Cell cell, Obj obj) {
        return obj.isMoving() && obj.moveSourceCell == cell
            && obj.endFrame - frame <= info.escapeExplosionMaxFrames;
    }

    /**
     * Fills the shared event and dispatches it by type; unused fields are null.
     */
    void fireEvent(WorldEventType type, Cell cell, Obj obj) {
        event.world = this;
        event.type = type;
        event.cell = cell;
        event.obj = obj;
        events.fireEvent(type, event);
    }

    void fireEvent(WorldEventType type, Cell cell) {
        fireEvent(type, cell, null);
    }

    void fireEvent(WorldEventType type) {
        fireEvent(type, null, null);
    }

    void fireEvent(WorldEventType type, Obj obj) {
        fireEvent(type, null, obj);
    }

    /**
     * The infotron flag comes from whether the exploding cell holds an index-23 object.
     */
    void explode(Cell cell, int delay) {
        explode(cell, delay, cell.obj != null && cell.obj.is(23));
    }

    void explode(Cell cell) {
        explode(cell, 0, cell.obj != null && cell.obj.is(23));
    }

    /** Advances the world time to the next frame, even when paused */
    public void nextFrame() {
        float delta = nextFrameTime - time.getTime();
        boolean paused = time.isPaused();
        if (paused) {
            time.resume();
        }
        time.update(delta);
        if (paused) {
            time.pause();
        }
    }

    /**
     * Only a cell whose info still has index 24 is turned into an object.
     */
    void activateBug(Cell cell) {
        if (cell.objInfo != null && cell.objInfo.index == 24) {
            Obj obj = createObj(cell);
            fireEvent(WorldEventType.BUG_ACTIVATED, obj);
        }
    }

    /** Restart level */
    public void replay() {
        load(levelInfo.get());
    }

    public byte[] saveBytes() {
        return serializer.writeBytes();
    }

    /**
     * The world is cleared first, so the serializer builds onto an empty grid.
     */
    public void loadBytes(byte[] bytes) {
        clear();
        serializer.readBytes(bytes);
    }

    public void pause() {
        time.pause();
    }

    public void resume() {
        time.resume();
    }

    /** Load world state from persistent object */
    @Override
    public void load(PersistentWorld entity) {
        clear();
        serializer.load(entity);
    }

    /** Save world state to persistent object */
    @Override
    public PersistentWorld save() {
        byte bytes[] = saveBytes();

        PersistentWorld entity = new PersistentWorld();
        entity.text = Base64.instance.encode(bytes);
        return entity;
    }

    public boolean isPaused() {
        return time.isPaused();
    }

    public boolean isGravity() {
        return gravity.get();
    }

    /**
     * Example: if cell.index is found at position 2 of gravitySwitchIndices, gravity becomes
     * gravitySwitchValues[2]; cells that are not listed leave gravity unchanged.
     */
    public void triggerPort(Cell cell) {
        ObjInfo objInfo = cell.objInfo;
        int gravityIndex;
        LevelInfo levelInfo = this.levelInfo.get();
        if (levelInfo.gravitySwitchIndices == null) {
            gravityIndex = -1;
        } else {
            gravityIndex = LangHelper.indexOf(cell.index, levelInfo.gravitySwitchIndices);
        }
        if (gravityIndex >= 0) {
            boolean newGravity = levelInfo.gravitySwitchValues[gravityIndex];
            this.gravity.set(newGravity);
        }
    }

    /**
     * Runs only once per load: it explodes every cell whose passive info has index 17, then sets
     * the flag.
     */
    public void activateTerminal(Cell cell) {
        if (!terminalActivated.get()) {
            fireEvent(WorldEventType.TERMINAL_ACTIVATED, cell);
            for (Cell cell1 : cellsLinear) {
                if (cell1.objInfo != null && cell1.objInfo.index == 17) {
                    explode(cell1);
                }
            }
            terminalActivated.set(true);
        }
    }

    /**
     * Links both ways, so clearReservedCell can undo both links from the object's side.
     */
    public void reserveCell(Cell cell, Obj obj) {
        // Reserve target cell for falling object
        cell.objReserved = obj;
        obj.reservedCell = cell;
    }

    /** Reset reserved cell for moving object */
    public void clearReservedCell(Obj obj) {
        if (obj.reservedCell != null) {
            obj.reservedCell.objReserved = null;
            obj.reservedCell = null;
        }
    }

    /**
     * Gives the chosen object the murphy controller, while the other index-2 objects stay dummies
     * with no controller.
     */
    void setTrueMurphy(MurphyObj murphyObj) {
        // Make this murphy object the one controlled by Murphy
        murphyObj.dummy = false;
        murphy.obj = murphyObj.obj;
        murphy.murphyObj = murphyObj;

        murphyObj.obj.controller = murphy;
        murphyPresence.set(MurphyPresence.ALIVE);
    }

    /**
     * Requires a live Murphy object; its REMOVE state lasts murphyExitFrames and drops any
     * reservation.
     */
    public void exit() {
        Obj murphy = this.murphy.obj;
        fireEvent(WorldEventType.BEFORE_MURPHY_EXIT, murphy);
        murphyPresence.set(MurphyPresence.EXIT);
        applyState(murphy, ObjState.REMOVE, info.murphyExitFrames);
        this.murphy.resetState();
    } 

    /**
     * True from a chosen Murphy until the next clear, including after death or exit.
     */
    public boolean isLoaded() {
        return murphyPresence.isNot(MurphyPresence.NONE);
    }

    public String createLevelSource() {
        return worldApi.createLevelSource(this);
    }
}
