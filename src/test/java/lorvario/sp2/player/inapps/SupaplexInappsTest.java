/*
 * Tests buying skips and save quota through a full game start, with GoogleBillingApi and gdx-pay's
 * Google billing manager behind the game's product buttons. start() accepts the terms, records
 * toasts and empties the analytics log. openExtraSkips then spends every skip so that the menu's
 * skip opens the purchase dialog. A purchase only succeeds when the test calls payNextPurchase
 * first. Consumed tokens and analytics events are then checked against the Transaction kept on the
 * product's sku.
 */
package lorvario.sp2.player.inapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvario.common.api.billing.BillingApi;
import lorvario.common.gdx.android.api.billing.impl.GoogleBillingApi;
import lorvario.sp2.GameDriver;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.PlayerEvent;

/**
 * Buying skips through the start: the extra-skips dialog's product buttons, GoogleBillingApi and
 * gdx-pay's Google billing manager (the stand-in, which takes no payment unless the test pays).
 */
@RunWith(RobolectricTestRunner.class)
public class SupaplexInappsTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	GameDriver game;

	final List<String> toasts = new ArrayList<>();

	Player start() {
		toasts.clear(); // a test's run again keeps this instance
		game = GameDriver.startInTime();
		Player player = game.player();
		game.onGl(() -> {
			player.termsAndPolicyAccept(); // the first start's terms, by the game's own handler
			return true;
		});
		player.events.addListener(e -> {
			if (e.getType() == PlayerEvent.toastShow) {
				toasts.add(String.valueOf((Object) e.getPayload()));
			}
		});
		// Emptied so that the last event logged belongs to this test.
		FirebaseAnalytics.events.clear();
		return player;
	}

	/** Uses up the skips; the menu's skip then opens the extra-skips dialog. Answers skip1's button. */
	Actor openExtraSkips(Player player) {
		game.onGl(() -> {
			// Skips until none are left, so the menu's skip has to offer a purchase instead of
			// skipping.
			while (player.levelManager.skips.getInt() > 0) {
				player.levelManager.skipCurrentLevel();
			}
			player.onMenu_skip();
			return true;
		});
		assertTrue(game.device.runUntil(() -> game.actor("purchaseButton1") != null, 3000));
		// The product entry is a Group, and its tappable part is the child named "button".
		return ((Group) game.actor("purchaseButton1")).findActor("button");
	}

	@Test
	public void theStoreAnswersUnpaidAndTheGameSaysSo() {
		Player player = start();
		Actor button = openExtraSkips(player);
		assertTrue("the price from the game's skus info", game.device.runUntil(() -> game.label("0.99 USD") != null, 3000));
		// The dialog lists the price and the amount of skip1 before anything is tapped.
		assertNotNull(game.label("3 skips"));
		game.tapShown(button);
		assertTrue(game.device.runUntil(() -> toasts.contains("Purchase failed"), 3000));
		// An unpaid purchase adds no skips, so the count stays at the 0 that openExtraSkips left.
		assertEquals(0, player.levelManager.skips.getInt());
	}

	@Test
	public void aPaidPurchaseAddsSkipsIsConsumedToastedAndReported() {
		Player player = start();
		Actor button = openExtraSkips(player);
		// The number of tokens consumed so far, so that exactly one new consumption can be
		// checked.
		int consumed = PurchaseManagerGoogleBilling.consumedTokens.size();
		assertTrue("the button's sku fetched", game.device.runUntil(() -> game.label("0.99 USD") != null, 3000));
		// Must precede the tap, or the purchase ends unpaid as in the test above.
		PurchaseManagerGoogleBilling.payNextPurchase();
		assertTrue(game.tapAnswered(button, () -> toasts.contains("Added 3 skips")));
		assertEquals(3, player.levelManager.skips.getInt());
		Transaction paid = player.inapps.skip1.sku.purchaseTransaction;
		// The paid purchase is consumed once, and the token consumed is the transaction's request
		// id.
		assertTrue(game.device.runUntil(() -> PurchaseManagerGoogleBilling.consumedTokens.size() == consumed + 1, 1000));
		assertEquals(paid.getRequestId(), PurchaseManagerGoogleBilling.consumedTokens.get(consumed));
		// The purchase is reported to analytics as "skuPurchase", carrying the sku name and the
		// store's order id.
		FirebaseAnalytics.Event event = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1);
		assertEquals("skuPurchase", event.name);
		assertEquals("skip1", event.params.getString("sku"));
		assertEquals(paid.getOrderId(), event.params.getString("orderId"));
	}

	@Test
	public void aPurchaseDeliveredAgainIsNotAddedAgain() {
		Player player = start();
		// The concrete GoogleBillingApi is needed to reach handlePurchase and its purchase
		// manager.
		GoogleBillingApi billing = (GoogleBillingApi) game.bean(BillingApi.class);
		// Billing must be installed before a fetch and purchase can go through.
		assertTrue(game.device.runUntil(billing::isInstalled, 3000));
		PurchaseManagerGoogleBilling.payNextPurchase();
		game.onGl(() -> {
			player.inapps.save1.sku.fetch(); // as its button does when bound
			player.inapps.save1.purchase();
			return true;
		});
		// The one paid save1 purchase raises the purchased save quota to 10.
		assertEquals(10, player.preferences.saveQuotaPurchased.getInt());
		game.onGl(() -> {
			// Hands the same transaction to the game again and makes the manager look for
			// unconsumed purchases, as a store delivering it twice would.
			billing.handlePurchase(player.inapps.save1.sku.purchaseTransaction); // the store delivers it again
			billing.purchaseManager.checkUnconsumedPurchases();
			return true;
		});
		// Still 10, so the repeated delivery added nothing.
		assertEquals(10, player.preferences.saveQuotaPurchased.getInt());
		// consumed once: the store does not deliver it at the next start
		String token = player.inapps.save1.sku.purchaseTransaction.getRequestId();
		assertTrue(game.device.runUntil(() -> PurchaseManagerGoogleBilling.consumedTokens.contains(token), 1000));
		// The token appears exactly once among the consumed tokens.
		assertEquals(1, java.util.Collections.frequency(PurchaseManagerGoogleBilling.consumedTokens, token));
	}
}
