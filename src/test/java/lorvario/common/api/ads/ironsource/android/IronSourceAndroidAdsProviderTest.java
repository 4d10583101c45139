/*
 * Starts a game, gives InfoApi an IronSource app key, selects the IronSource provider and drives a
 * rewarded video and an interstitial through it. Every VideoAdsEvent type the API fires is
 * recorded in arrival order and compared with the expected sequence.
 */
package lorvario.common.api.ads.ironsource.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvario.common.api.ads.VideoAdsApi;
import lorvario.common.api.ads.VideoAdsEvent;
import lorvario.common.api.ads.ironsource.IronSourceInfo;
import lorvario.common.api.info.InfoApi;
import lorvario.sp2.GameDriver;

import static lorvario.common.api.ads.VideoAdsEvent.*;

/**
 * Ads are a public call (the game shows none): VideoAdsApi with the IronSource provider, beans of a
 * started game, against the IronSource stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IronSourceAndroidAdsProviderTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	GameDriver game;

	@Test
	public void rewardedVideoAndInterstitialReportTheirCallbacksInOrder() {
		game = GameDriver.startInTime();
		IronSourceInfo info = new IronSourceInfo(); // the game ships no IronSource app key
		info.appKeyAndroid = "app-key";
		// The info is put straight into InfoApi's cache under "IronSourceInfo", where the provider
		// looks up its key.
		game.bean(InfoApi.class).cache.put("IronSourceInfo", info);
		VideoAdsApi ads = game.bean(VideoAdsApi.class);
		List<VideoAdsEvent> events = new ArrayList<>();
		// Only the event type is kept, in arrival order, so the whole sequence can be compared as
		// one list.
		ads.events.addListener(e -> events.add((VideoAdsEvent) e.getType()));

		ads.setProvider(IronSourceAndroidAdsProvider.class);
		// Right after the provider is set no video is available; setUserId below is what makes
		// both ad kinds available.
		assertFalse("not before init", ads.isVideoAvailable());
		ads.setUserId("player-1", 2, false);
		assertTrue(ads.isVideoAvailable());
		assertTrue(ads.isInterstitialAvailable());

		assertTrue(ads.showRewardedVideo("extraSkips"));
		// runUntil drives the device until the closed event arrives or the 3000 limit passes, and
		// returns whether the condition held.
		assertTrue(game.device.runUntil(() -> events.contains(RewarderVideoAdClosed), 3000));
		assertEquals(Arrays.asList(RewarderVideoAvailabilityChanged, RewarderVideoAdOpened, RewarderVideoAdStarted,
				RewarderVideoAdEnded, RewarderVideoAdRewarded, RewarderVideoAdClosed), events);
		assertTrue(ads.rewarded);

		// Cleared so the interstitial's events are compared on their own.
		events.clear();
		assertTrue(ads.showInterstitial(null));
		assertTrue(game.device.runUntil(() -> events.contains(InterstitialClosed), 3000));
		assertEquals(Arrays.asList(InterstitialShown, InterstitialClosed), events);
		assertTrue("a new one is loaded after close", ads.isInterstitialAvailable());
	}
}
