/*
 * Starts a loaded debug game for each test and requests debug server pages with game.pages, which
 * returns the answers in request order. Each test checks that the page text holds its expected
 * markers and that command parameters changed the game, such as an actor's color or alpha, the
 * player's preferences or the visible dialog. All page requests of a test are made in one call
 * right after start, within the time the game keeps running.
 */
package lorvario.common.api.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.common.gdx.api.tfx.TfxApi;
import lorvario.sp2.GameDriver;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.SupaplexView;

/**
 * The debug server's pages against the running game (a debug build): each family answers with its
 * content and its commands act on the game. Each test starts its own game and asks for its pages
 * at once, within the seconds before the build's signature check ends the game.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugPagesTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	GameDriver game;

	/**
	 * Checks each part on its own, so a failure message names the missing part together with the
	 * whole page text.
	 */
	static void assertContains(String text, String... parts) {
		for (String part : parts) {
			assertTrue(part + " in " + text, text.contains(part));
		}
	}

	@Test
	public void indexActorTreeAndTheScriptsOfItsPages() {
		game = GameDriver.startLoaded();
		Actor logo = game.actor("logo");
		// %23 is the URL encoding of '#', so the color sent is #ff0000ff; hash picks the logo
		// actor by its hashCode.
		String[] p = game.pages("/", "/screen?cmd=setColor&color=%23ff0000ff&hash=" + logo.hashCode(),
				"/cp/easyui/jquery.easyui.min.js", "/contextBeanTree", "/contextBeanTree/data");
		assertContains(p[0], "href=\"/screen\"", "href=\"/World\"", "href=\"/Player\"", "href=\"/InputApi\"", "href=\"/___\"",
				"href=\"/game-timelog\"", "href=\"/ctl\"", "href=\"/bsh\"", "href=\"/game-files\"", "href=\"/game-files-performance\"");
		assertContains(p[1], "stage - def", "$('#def').treegrid({data:", "function onAfterEdit(row, changes)");
		assertEquals(Color.RED, logo.getColor());
		assertContains(p[2], "$.fn.treegrid");
		assertContains(p[3], "jqxTreeGrid", "/contextBeanTree/data", "data.parentId = expandedRecord.id");
		assertContains(p[4], "\"name\":\"root\"", "\"type\":\"ReflectionContext\"");
	}

	@Test
	public void reportAndToolPagesRenderAndAct() {
		game = GameDriver.startLoaded();
		// Eleven pages in one call; p[0] to p[10] follow this order.
		String[] p = game.pages("/game-pools?cmd=snapshot", "/game-timelog", "/game-graphics", "/game-recorder",
				"/GdxDebugLogFactory", "/script?cmd=exec&actor=logo&script=alpha(0.5)", "/benchmark", "/ctl",
				"/bsh?cmd=eval&script=6*7", "/game-files?type=Local&path=", "/game-files-performance?cmd=write&size=1&type=Local");
		assertContains(p[0], "easyui-datagrid", "title=\"pools\"", "snapshotSize:");
		assertContains(p[1], "createChart(ch);", "/cp/d3/D3Chart.js");
		assertContains(p[2], "atlases");
		assertContains(p[3], "record");
		assertContains(p[4], "DEBUG");
		assertContains(p[5], "name=\"script\"");
		// The script page ran alpha(0.5) on the logo actor.
		assertEquals(0.5f, game.actor("logo").getColor().a, 0.01f);
		assertContains(p[7], "STARTING", "timeScale");
		// The bsh page evaluated 6*7.
		assertContains(p[8], "42");
		assertContains(p[9], "Local");
		assertContains(p[10], "<td>write</td>", "<td>Local:game-files-performance.tmp</td>");
	}

	@Test
	public void levelPagesActOnThePlayerAndItsWorld() {
		game = GameDriver.startLoaded();
		Player player = game.player();
		// onGl runs the block on the game's GL thread; loading the first level gives the World and
		// level pages a world to show and act on.
		game.onGl(() -> {
			player.worldLoadLevel(player.levelManager.levels.get(0));
			return true;
		});
		// the particle engine's page: its bean is made on first use, which no level of this game makes
		TfxApi tfx = game.bean(TfxApi.class);
		// loadLibrary comes before playEffect, so the library is loaded when the effect is played.
		String[] p = game.pages("/World?cmd=kill", "/Player?cmd=set_saveQuotaPurchased&n=3", "/LevelManager", "/CompareManager",
				"/TfxApi?cmd=loadLibrary&libraryName=placeholder", "/TfxApi?cmd=playEffect&libraryName=placeholder&effectName=sparks");
		assertContains(p[0], "<h1>World</h1>", "<td>infotrons</td>", "<svg");
		assertTrue(player.world.murphyKill);
		assertContains(p[1], "ViewStateManager", "worldHud");
		assertEquals(3, player.preferences.saveQuotaPurchased.getInt());
		assertContains(p[2], "LevelManager");
		assertContains(p[3], "CompareManager");
		assertContains(p[5], "<option value=\"placeholder\"");
		// The played effect's test actor is added to the screen stage of ScreenApi.
		assertEquals(game.bean(ScreenApi.class).getStage(), tfx.testActor.getStage());
	}

	@Test
	public void inputClicksAtAPositionBeansAreCalledAndPlatformPagesAct() {
		game = GameDriver.startLoaded();
		ScreenApi screenApi = game.bean(ScreenApi.class);
		// the overlay's debug button, in view pixels (y down)
		String[] p = game.pages("/InputApi?cmd=setClickPos&debugClickX=750&debugClickY=464",
				"/___\nPOST {\"beanType\":\"lorvario.sp2.player.PlayerApi\",\"targetPath\":\"player\",\"method\":\"creditsShow\"}",
				"/GoogleBillingApi?cmd=failOnPurchaseResult", "/AndroidGoogleLeaderboards", "/AndroidGoogleSnapshots");
		assertContains(p[0], "value=\"750\"", "value=\"464\"");
		assertFalse(p[1], p[1].contains("error"));
		assertTrue(game.waitVisible(SupaplexView.credits, true));
		// Whitespace is removed so the two table cells match with no layout between them.
		assertContains(p[2].replaceAll("\\s", ""), "<td>failOnPurchaseResult</td><td>true</td>");
		assertContains(p[3], "AndroidGoogleLeaderboards", "submitScore");
		assertContains(p[4], "AndroidGoogleSnapshots", "signedIn");

		// With the click position set by the first page, turning on the debug click should open a
		// dialog on the overlay stage.
		game.page("/InputApi?cmd=debugClickOn");
		// Polls the overlay stage until any Dialog is among its actors or the 5000 limit passes.
		assertTrue(game.device.runUntil(() -> {
			for (Actor actor : screenApi.overlayStage.getActors()) {
				if (actor instanceof Dialog) {
					return true;
				}
			}
			return false;
		}, 5000));
		assertContains(game.page("/InputApi?cmd=debugClickOff").replaceAll("\\s", ""), "<td>debugClickOn</td><td>false</td>");
	}
}
