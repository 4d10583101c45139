/*
 * Bound to a Player, this turns selected player and world events into analytics events on the
 * Firebase adapter, using the event type's enum name as the analytics name. Player events come
 * from the "events" binding and world events from "world.events". Only appForSkipsReward,
 * skuPurchase and AFTER_LOAD produce a call; every other type falls through the switches silently.
 */
package lorvario.sp2.analytics;

import com.badlogic.gdx.pay.Transaction;

import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.sp2.level.LevelSet;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.PlayerEvent;
import lorvario.sp2.player.inapps.SupaplexSku;
import lorvario.sp2.world.LevelInfo;
import lorvario.sp2.world.World;
import lorvario.sp2.world.WorldEvent;
import lorvario.sp2.world.WorldEventType;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.event.PayloadEvent;

public class Sp2AnalyticsAdapter extends BindableImpl<Player> {

    /**
     * Parameter keys for the level-load event, pairing the level set id with the level's index.
     */
    static final String LEVEL = "level";
    static final String SET = "set";

    @Autowired
    public FirebaseAnalyticsAdapter adapter;

    @BindMethodEvents(@Bind("events"))
    public void onPlayerEvent(PayloadEvent event) {
        PlayerEvent type = (PlayerEvent) event.getType();
        switch (type) {
            case appForSkipsReward: {
                adapter.fire(type.name());
                break;
            }
            case skuPurchase: {
                // The skuPurchase payload is a SupaplexSku; its id and the order id of the gdx-pay
                // purchase transaction held on the sku are sent as parameters.
                SupaplexSku sku = (SupaplexSku) event.getPayload();

                Transaction transaction = sku.sku.purchaseTransaction;
                adapter.fire(type.name(),
                        "sku", sku.info.id,
                        "orderId", transaction.getOrderId()
                        );
                break;
            }
        }

    }

    @BindMethodEvents(@Bind("world.events"))
    public void onWorldEvent(PayloadEvent event) {
        WorldEventType type = (WorldEventType) event.getType();
        World world = ((WorldEvent) event.getPayload()).world;

        switch (type) {
            case AFTER_LOAD: {
                LevelInfo levelInfo = world.levelInfo.get();
                // Nothing is sent unless both the level info and its level exist, which keeps the
                // levelSet read from failing; a level at index 4 fires AFTER_LOAD with set=<set
                // id> and level=4.
                if (levelInfo != null && levelInfo.level != null) {
                    LevelSet levelSet = levelInfo.level.levelSet;

                    adapter.fire(type.name(),
                            SET, levelSet.getId(),
                            LEVEL, levelInfo.index)
                    ;
                }

                break;
            }
        }

    }


}
