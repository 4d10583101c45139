package lorvario.common.gdx.android.api.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.AchievementsClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvario.common.gdx.api.google.GoogleAchievs;
import lorvario.common.gdx.api.google.GoogleGames;
import lorvario.sp2.GameDriver;

/**
 * Achievements are a public call (the game makes none): GoogleGames.achievs, as AndroidGoogleGames
 * joins AndroidGoogleAchievs, against the achievements stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidGoogleAchievsTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	GameDriver game;

	@Test
	public void achievementsUnlockAndShowThroughPlayGames() {
		game = GameDriver.startInTime();
		game.signIn();
		GoogleAchievs achievs = game.bean(GoogleGames.class).achievs;
		// The list is static, so calls from other tests or from sign-in would otherwise show up in
		// it.
		AchievementsClient.submitted.clear();
		game.onGl(() -> {
			achievs.unlock("first_level");
			achievs.increment("infotrons", 5);
			achievs.setSteps("levels", 3);
			achievs.showAchievs();
			return true;
		});
		// An unlock is recorded with 0 steps; increment and setSteps are recorded with their
		// counts, in call order.
		assertEquals("[unlock first_level 0, increment infotrons 5, setSteps levels 3]", AchievementsClient.submitted.toString());
		assertTrue(achievs.isAchievementSignedIn());
		assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, game.device.started.get(game.device.started.size() - 1).getAction());
	}
}
