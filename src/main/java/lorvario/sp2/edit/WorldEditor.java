/*
 * Editor bean holding the injected world, world API and undo manager; creating from level info
 * loads that level into the shared world.
 */
package lorvario.sp2.edit;

import lorvario.context.annotations.Autowired;
import lorvario.sp2.world.LevelInfo;
import lorvario.sp2.world.World;
import lorvario.sp2.world.WorldApi;
import lorvario.util.lang.GenericBean;
import lorvario.util.undo.UndoManager;

public class WorldEditor extends GenericBean {

    @Autowired
    public WorldApi worldApi;

    @Autowired
    public World world;

    @Autowired
    public UndoManager undoManager;

    public void create() {

    }

    public void create(LevelInfo info) {
        world.load(info);
    }
}
