/*
 * Tests the world's rules on small text levels, stepped one frame at a time. setUp parses the
 * game's WorldInfo and objs JSON and seeds InfoApi's cache with them. It builds a reflection
 * context around that cache and creates a single World from WorldApi, and every load() reuses that
 * World. The helpers write levels as rows top-down, press directions or the hold key for counted
 * frames, and read cells and rows back with the y axis flipped. Frame counts are derived from
 * WorldInfo fields, so timings follow the info files rather than fixed numbers.
 */
package lorvario.sp2.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Json;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

import lorvario.common.api.info.InfoApi;
import lorvario.context.reflect.ReflectionContext;
import lorvario.context.reflect.def.BeanDef;
import lorvario.context.reflect.def.ContextDef;
import lorvario.sp2.level.LevelApi;
import lorvario.util.gdx.json.GdxJsonBeanIOs;
import lorvario.util.math.Dir;

/**
 * The rules of the world (notes/jobs.md section 3) on small text worlds, with the game's own
 * WorldInfo and objs (src/main/data/info), stepped frame by frame as World.time does.
 */
public class WorldRulesTest {

	/**
	 * Relative to the working directory, so the tests expect to run from the project root.
	 */
	static final String INFO = "src/main/data/info/";

	WorldApi api;
	LevelApi levelApi;
	WorldInfo info;
	World world;

	@Before
	public void setUp() throws Exception {
		Json json = GdxJsonBeanIOs.json(GdxJsonBeanIOs.create());
		// The class tag lets the JSON name WorldInfo by its short name.
		json.addClassTag("WorldInfo", WorldInfo.class);
		info = json.fromJson(WorldInfo.class, read(INFO + "WorldInfo.json"));
		ArrayList<?> objs = json.fromJson(ArrayList.class, ObjInfo.class, read(INFO + "objs.json"));
		// A context with only the two annotation beans, created eagerly. It holds the parsed info,
		// this LevelApi, and WorldApi.
		ContextDef def = new ContextDef();
		def.beans = new ArrayList<BeanDef>();
		for (String c : new String[] { "lorvario.context.reflect.annot.ReflectionAnnotationManager",
				"lorvario.context.reflect.annot.DefaultAnnotationHandler" }) {
			BeanDef b = new BeanDef();
			b.className = c;
			b.lazy = false;
			def.beans.add(b);
		}
		ReflectionContext context = new ReflectionContext();
		context.create(def);
		InfoApi infoApi = context.getBean(InfoApi.class);
		// The parsed info goes into InfoApi's cache before WorldApi is fetched.
		infoApi.cache.put("WorldInfo", info);
		infoApi.cache.put("objs", objs);
		levelApi = new LevelApi();
		// This LevelApi is registered so that the test can also call loadLevelInfo on it directly.
		context.registerBean(LevelApi.class, levelApi);
		api = context.getBean(WorldApi.class);
		world = api.createWorld();
	}

	static String read(String path) throws Exception {
		// The info files are read as UTF-8 text.
		return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
	}

	// --- helpers: text rows top-down, codes as in objs.json, '.' empty

	LevelInfo level(String... rows) {
		// Rows are joined with newlines into the level source that WorldApi parses.
		return api.createLevelInfo(String.join("\n", rows));
	}

	World load(String... rows) {
		return load(level(rows));
	}

	World load(LevelInfo level) {
		world.load(level);
		// Reseeded after every load, so each level replays the same random choices.
		world.randomizer.random = new Random(1);
		return world;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			world.nextFrame();
		}
	}

	/** Holds dir (null: none) with or without the hold key for n frames, then lets go. */
	void press(Dir dir, boolean hold, int n) {
		// Directions are reset before and after, so no press carries over into the next one.
		world.murphy.resetDir();
		if (dir != null) {
			world.murphy.setDir(dir, true);
		}
		world.murphy.setHold(hold);
		frames(n);
		world.murphy.resetDir();
		world.murphy.setHold(false);
	}

	void press(Dir dir, int n) {
		press(dir, false, n);
	}

	/** Cell x, y counted from the top row, as the text is written. */
	Cell cell(int x, int y) {
		// The world counts y from the bottom. In a 5-row level, cell(2, 1) is world cell (2, 3).
		return world.getCell(x, world.size.height - 1 - y);
	}

	/** Row y (from the top) as text. */
	String row(int y) {
		// Row y of the world's current level source, trimmed.
		return world.createLevelSource().split("\n")[y].trim();
	}

	MurphyPresence presence() {
		return world.murphyPresence.get();
	}

	// --- rules

	@Test
	public void objectsFallAndRollWestFirst() {
		load("###", "#O#", "#.#", "#.#", "###");
		// objMoveFrames + 2 frames cover the wait before falling and one cell of movement.
		frames(info.objMoveFrames + 2);
		assertEquals("after gravityDelay, a cell per objMoveFrames", "#O#", row(2));
		frames(40);
		assertEquals("#.#", row(1));
		// After 40 more frames the object rests on the floor of the three-row shaft.
		assertEquals("#O#", row(3));

		load("#####", "#.O.#", "#.O.#", "#####");
		frames(40);
		assertEquals("both sides free: rollDownDirs has W first", "#OO.#", row(2));

		load("#####", "#:O.#", "#.O.#", "#####");
		frames(40);
		assertEquals("west blocked: rolls east", "#.OO#", row(2));

		load("#######", "#.O.i.#", "#.:.C.#", "#######");
		frames(40);
		assertEquals("a zonk stays on base; an infotron rolls off a ram chip", "#.O...#", row(1));
		assertEquals("#.:iC.#", row(2));
	}

	@Test
	public void pushingNeedsSteadyPressureAndRoom() {
		load("#####", "#MO.#", "#####");
		// Pushing for pushDelayFrames - 1 frames, releasing for one frame and pushing again is
		// more than the delay in total, but never continuously.
		press(Dir.E, info.pushDelayFrames - 1);
		press(null, 1);
		press(Dir.E, info.pushDelayFrames - 1);
		assertEquals("letting go restarts the delay", "#MO.#", row(1));
		// A steady push lasts the delay plus one move plus a frame, and moves both Murphy and the
		// object one cell east.
		press(Dir.E, info.pushDelayFrames + info.objMoveFrames + 1);
		assertEquals("#.MO#", row(1));
		press(Dir.E, 30);
		assertEquals("no room beyond", "#.MO#", row(1));

		load("###", "#.#", "#O#", "#M#", "###");
		press(Dir.N, 30);
		assertEquals("a zonk is not pushed up", "#O#", row(2));

		load("###", "#.#", "#y#", "#M#", "###");
		press(Dir.N, 30);
		assertEquals("a yellow disk is", "#y#", row(1));
	}

	@Test
	public void portsPassOnlyInTheirDirectionsOntoAnEmptyCell() {
		load("########", "#M>.<.|#", "########");
		// Murphy passes the first port in objMoveFrames frames and stops on the cell beyond it.
		press(Dir.E, info.objMoveFrames);
		assertEquals("#.>M<.|#", row(1));
		press(Dir.E, 20);
		press(Dir.W, 20);
		assertEquals("a port right is not passed west, a port left not east", "#.>M<.|#", row(1));

		load("#######", "#M-O-.#", "#######");
		press(Dir.E, 20);
		// A move is refused when the cell past the port is not empty, and Murphy is unharmed.
		assertEquals("the cell beyond must be empty", "#M-O-.#", row(1));
		assertEquals(MurphyPresence.ALIVE, presence());
	}

	@Test
	public void gravityPortsInTheLevelListSwitchGravity() {
		String[] rows = { "#######", "#MR...#", "###.###", "###.###", "#######" };
		LevelInfo level = level(rows);
		// Gravity is on from the start of this level.
		level.gravity = true;
		load(level);
		press(Dir.E, info.objMoveFrames);
		frames(24);
		// Past the port Murphy stands at x 3 over the open shaft and falls two rows.
		assertEquals("an unlisted gravity port leaves gravity on: Murphy falls", "###M###", row(3));

		// Lists the port's cell index with the value false, so passing it switches gravity off.
		level.gravitySwitchIndices = new int[] { cell(2, 1).index };
		level.gravitySwitchValues = new boolean[] { false };
		load(level);
		assertTrue(world.isGravity());
		press(Dir.E, info.objMoveFrames);
		frames(24);
		assertFalse(world.isGravity());
		assertEquals("listed as off: Murphy stays beyond the port", "#.RM..#", row(1));
		assertEquals("###.###", row(2));
	}

	@Test
	public void explosionsSpareHardwareAndChainToExplosives() {
		load("#########", "#:ry:::M#", "#########");
		// Explodes cell (2, 1) directly, without any trigger inside the level.
		world.explode(cell(2, 1));
		frames(1);
		// After one frame the explosion covers x 1 to 3 of the row.
		assertEquals("#***:::M#", row(1));
		assertEquals("hardware is spared", "#########", row(0));
		// The chained explosion follows after chainedExplosionDelay frames.
		frames(info.chainedExplosionDelay);
		assertEquals("the yellow disk chains", "#****::M#", row(1));
		frames(info.explosionFrames + 1);
		// explosionFrames + 1 frames later the cells are empty, and the row's last cells and
		// Murphy are untouched.
		assertEquals("#....::M#", row(1));

		load("#####", "#:E:#", "#:::#", "#####");
		world.explode(cell(2, 1));
		frames(info.explosionFrames + 1);
		assertEquals("an electron leaves infotrons", "#iii#", row(1));
		assertEquals("#iii#", row(2));
	}

	@Test
	public void enemiesFollowWallsAndKillAStandingMurphy() {
		load("#####", "#S..#", "#.#.#", "#...#", "#####");
		List<String> path = new ArrayList<String>();
		// Samples 200 frames, recording each new cell of the first object in top-down coordinates.
		for (int i = 0; i < 200; i++) {
			frames(1);
			Obj s = world.objs.get(0);
			String at = s.cell.x + "," + (world.size.height - 1 - s.cell.y);
			if (path.isEmpty() || !path.get(path.size() - 1).equals(at)) {
				path.add(at);
			}
		}
		assertEquals("the wall stays on its left: round the ring and on",
				"[1,1, 2,1, 3,1, 3,2, 3,3, 2,3, 1,3, 1,2, 1,1, 2,1]", path.subList(0, 10).toString());

		load("#######", "#S...M#", "#######");
		// An enemy running along the corridor reaches a Murphy who stands still within 60 frames.
		frames(60);
		assertEquals(MurphyPresence.DEAD, presence());

		load("#######", "#ME...#", "#######");
		press(Dir.E, 4);
		assertEquals("moving into an enemy", MurphyPresence.DEAD, presence());
	}

	@Test
	public void bugsSparkThenRestAndAreEatenOnlyAtRest() {
		load("#####", "#MB.#", "#####");
		// The bug starts as an active object on its cell, and walking into it kills Murphy.
		assertTrue("bugs start active", cell(2, 1).obj != null && cell(2, 1).obj.isActive());
		press(Dir.E, 4);
		assertEquals(MurphyPresence.DEAD, presence());

		load("#####", "#MB.#", "#####");
		frames(info.bugActiveFrames + 1);
		// After bugActiveFrames + 1 frames the cell has no object.
		assertEquals("at rest the bug is a static cell again", null, cell(2, 1).obj);
		// Its reactivation is scheduled on the same cell, less than bugInactiveFramesMax frames
		// ahead.
		FrameTask task = world.scheduler.findTask(FrameTaskType.ACTIVATE_BUG, cell(2, 1));
		assertNotNull(task);
		assertTrue(task.frame - world.frame < info.bugInactiveFramesMax);
		// While the bug is at rest, Murphy walks onto its cell and stays alive.
		press(Dir.E, info.objMoveFrames + 1);
		assertEquals(MurphyPresence.ALIVE, presence());
		assertEquals("#.M.#", row(1));
	}

	@Test
	public void theTerminalExplodesEveryYellowDiskOnce() {
		load("##########", "#MT..y.:y#", "##########");
		// Pushing toward the terminal for two frames activates it.
		press(Dir.E, 2);
		assertTrue(world.terminalActivated.get());
		// All yellow disks in the row explode at once, along with the cells between them.
		assertEquals("#MT.*****#", row(1));
		frames(info.explosionFrames + 1);
		// Puts a yellow disk back at (5, 1); the second press then explodes nothing, so the
		// terminal works once.
		cell(5, 1).objInfo = api.getObjInfo((byte) Obj.DISK_YELLOW);
		press(Dir.E, 2);
		frames(2);
		assertEquals("#MT..y...#", row(1));
	}

	@Test
	public void holdingWithoutDirDropsARedDiskThatExplodesLater() {
		load("#########", "#:r:M...#", "#########");
		// Holding with no disks drops nothing.
		press(null, true, 40);
		assertEquals("no disks, no drop", "#:r:M...#", row(1));
		// Two cells west from x 4 takes Murphy to x 2 and collects the disk there.
		press(Dir.W, 2 * info.objMoveFrames);
		assertEquals(1, world.disks.getInt());
		press(Dir.E, 3 * info.objMoveFrames);
		// Back at x 5, the hold lasts murphyHoldDelayFrames + murphyPutDiskDelayFrames + 1 frames,
		// which drops the disk at x 5.
		press(null, true, info.murphyHoldDelayFrames + info.murphyPutDiskDelayFrames + 1);
		assertEquals(0, world.disks.getInt());
		assertTrue(cell(5, 1).obj.is(Obj.DISK_RED));
		press(Dir.W, 3 * info.objMoveFrames);
		// The walk back to x 2 took 3 * objMoveFrames frames, so this brings the total since the
		// drop to murphyDiskExplodeDelayFrames + 1. The blast covers x 4 to 6, away from Murphy.
		frames(info.murphyDiskExplodeDelayFrames - 3 * info.objMoveFrames + 1);
		assertEquals("#:M.***.#", row(1));
		assertEquals(MurphyPresence.ALIVE, presence());
	}

	@Test
	public void theExitOpensWhenNoInfotronsAreLeft() {
		load("######", "#iMX.#", "######");
		assertEquals(1, world.infotrons.getInt());
		// With one infotron left the exit stays shut, so Murphy is still ALIVE after pushing into
		// it.
		press(Dir.E, 10);
		assertEquals(MurphyPresence.ALIVE, presence());
		// Murphy steps west and collects the last infotron.
		press(Dir.W, info.objMoveFrames + 1);
		assertEquals(0, world.infotrons.getInt());
		press(Dir.E, info.objMoveFrames + 2);
		assertEquals(MurphyPresence.EXIT, presence());

		LevelInfo level = level("######", "#iMX.#", "######");
		level.infotronCount = 5;
		load(level);
		// A count set on the level replaces the count taken from the map.
		assertEquals("the level's count wins over the map's", 5, world.infotrons.getInt());
	}

	@Test
	public void fallingObjectsCrushAndKill() {
		load("###", "#O#", "#.#", "#M#", "###");
		frames(40);
		assertEquals("a zonk landing on Murphy", MurphyPresence.DEAD, presence());

		load("####", "#O.#", "#.M#", "####");
		// Three frames in, the zonk has started falling, and Murphy then steps into its column.
		frames(3);
		press(Dir.W, 2);
		assertEquals("moving under a falling zonk", MurphyPresence.DEAD, presence());

		load("###", "#i#", "#.#", "#r#", "#:#", "###");
		frames(15);
		// The infotron landing on the red disk sets off an explosion in that cell.
		assertEquals("an infotron landing on a red disk", '*', row(3).charAt(1));

		load("###", "#o#", "#.#", "#:#", "#:#", "###");
		frames(15);
		assertEquals("an orange disk explodes where it lands", "#*#", row(3));
	}

	@Test
	public void theFirstLevelIsWonByHoldingRight() throws Exception {
		// The first level of the game's LEVELS.D00 file, read through the LevelApi registered in
		// setUp.
		FileInputStream in = new FileInputStream("src/main/assets/levels/LEVELS.D00");
		LevelInfo level = levelApi.loadLevelInfo(in, 0);
		assertEquals("WARM UP", level.id);
		load(level);
		// Holding east for 60 frames reaches the exit.
		press(Dir.E, 60);
		assertEquals(MurphyPresence.EXIT, presence());
	}
}
