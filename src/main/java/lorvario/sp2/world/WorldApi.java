/*
 * Owns the Cell and Obj pools, indexes object types by id and by character code, and converts
 * between level text, LevelInfo byte grids and a live World. Text lists rows from top to bottom,
 * while grids store the bottom row first. createLevelInfo(String) therefore inserts each row at
 * the front, and createLevelSource walks y downward. init fills the lookup maps, so lookups by
 * code or id need it to have run.
 */
package lorvario.sp2.world;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ByteArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.common.api.info.InfoApi;
import lorvario.common.api.pool.PoolApi;
import lorvario.common.api.pool.model.Pool;
import lorvario.common.gdx.api.AbstractGdxApi;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Info;
import lorvario.sp2.level.LevelApi;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.Callable;
import lorvario.util.lang.StringHelper;
import lorvario.util.math.DimensionInt;

public class WorldApi extends AbstractGdxApi {

    /**
     * Grid value for an empty cell; never a valid type index.
     */
    public static final byte SPACE_INDEX = -1;

    // deps

    @Info("objs")
    public List<ObjInfo> objInfoList;

    @Info
    public WorldInfo info;

    @Autowired
    public PoolApi poolApi;

    @Autowired
    public InfoApi infoApi;

    // transient
    Map<String, ObjInfo> objInfoIdMap;

    /**
     * Filled in init; if two types share a code, the later one in the list wins.
     */
    final Map<Character, ObjInfo> objInfoCodeMap = new HashMap();

    public Pool<Obj> objPool;
    public Pool<Cell> cellPool;

    @Override
    public void init() {
        super.init();
        cellPool = poolApi.createPool(Cell.class, new Callable.CR<Cell>() {
            @Override
            public Cell call() {
                return new Cell();
            }
        });

        objPool = poolApi.createPool(Obj.class, new Callable.CR<Obj>() {
            @Override
            public Obj call() {
                return new Obj();
            }
        });

        objInfoIdMap = AbstractIdEntity.createMap(objInfoList);
        for (ObjInfo objInfo : objInfoList) {
            // set default
            if (objInfo.activityType == null) {
                // Types without an activity type count as STATIC.
                objInfo.activityType = ActivityType.STATIC;
            }
            if (objInfo.code != null) {
                objInfoCodeMap.put(objInfo.code, objInfo);
            }
        }
    }

    public World createWorld() {
        return getBean(World.class);
    }

    public ObjInfo getObjInfo(byte index) {
        LevelApi.validateObjIndex(index);
        // The index is used as a list position, so the type list must be ordered by index.
        return objInfoList.get(index);
    }


    public ObjInfo getObjInfo(char code) {
        // Returns null for a code no type uses.
        return objInfoCodeMap.get(code);
    }


    public ObjInfo getObjInfo(String id) {
        return objInfoIdMap.get(id);
    }

    public ModelAwareHtmlAdapter<World> createHtmlAdapter(World world) {
        String title = World.class.getSimpleName();
        return createHtmlAdapter(world, title);
    }

    public ModelAwareHtmlAdapter<World> createHtmlAdapter(World world, String title) {
        return debugApi.addAdapter(WorldHtmlAdapter.class, world, title);
    }

    // import/export utils


    public LevelInfo createLevelInfo(String source) {
        LevelInfo info = new LevelInfo();
        try {
            BufferedReader reader = new BufferedReader(new StringReader(source));

            Array<ByteArray> rows = new Array();
            for (; ; ) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Empty lines are skipped, and other lines are trimmed before their width is
                // counted.
                if (!StringHelper.isEmpty(line)) {
                    line = line.trim();
                    info.width = Math.max(info.width, line.length());
                    info.height++;

                    // bottom -> top order
                    ByteArray row = new ByteArray();
                    // Inserting at position 0 reverses the rows, so the last text line becomes row
                    // 0.
                    rows.insert(0, row);
                    for (int i = 0; i < line.length(); i++) {
                        char ch = line.charAt(i);
                        if (this.info.emptyCellCode == ch) {
                            row.add(SPACE_INDEX);
                        } else {
                            // Every character other than the empty-cell code must be a known type
                            // code.
                            row.add(getObjInfo(ch).index);
                        }
                    }
                }
            }

            // Row-major and bottom row first. E.g. "AB" over "C" gives width 2 and rows [C], [A,
            // B], so objs becomes [C, space, A, B].
            info.objs = new byte[info.width * info.height];
            int index = 0;
            for (int y = 0; y < rows.size; y++) {
                ByteArray row = rows.get(y);
                for (int x = 0; x < info.width; x++) {
                    // Rows shorter than the widest line are padded with empty cells on the right.
                    byte b = row.size > x ? row.get(x) : SPACE_INDEX;
                    info.objs[index++] = b;
                }
            }


            return info;

        } catch (IOException ioe) {
            // On a read error the partly filled info is returned.
            handle(ioe, "Failed to create WorldInfo from source: %s", source);
        }
        return info;
    }

    public LevelInfo createLevelInfo(World world) {
        LevelInfo info = new LevelInfo();
        DimensionInt dim = world.size;
        info.width = dim.width;
        info.height = dim.height;
        info.objs = new byte[dim.getSquare()];
        int index = 0;
        for (int y = 0; y < dim.height; y++) {
            for (int x = 0; x < dim.width; x++) {
                Cell cell = world.getCell(x, y);
                ObjInfo objInfo = cell.objInfo;
                // An object counts only in the cell it currently belongs to; otherwise the cell's
                // own objInfo is written.
                if (cell.obj != null && cell.obj.cell == cell) {
                    objInfo = cell.obj.info;
                }
                info.objs[index++] = objInfo == null ? SPACE_INDEX : objInfo.index;
            }
        }
        return info;
    }

    public String createLevelSource(LevelInfo info) {
        StringBuilder sb = new StringBuilder();
        // reverse Y traversal
        for (int y = info.height - 1; y >= 0; y--) {
            for (int x = 0; x < info.width; x++) {
                byte objIndex = info.getObj(x, y);
                char code = this.info.emptyCellCode;
                if (objIndex != SPACE_INDEX) {
                    ObjInfo objInfo = getObjInfo(objIndex);
                    // Types without a code are written as the empty-cell code.
                    if (objInfo.code != null) {
                        code = objInfo.code;
                    }
                }
                sb.append(code);
            }
            if (y > 0) {
                sb.append(StringHelper.EOL);
            }
        }
        return sb.toString();
    }

    public String createLevelSource(World world) {
        LevelInfo levelInfo = createLevelInfo(world);
        return createLevelSource(levelInfo);
    }
}
