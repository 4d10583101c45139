/*
 * Turns events from a bound Google Games model into two overridable hooks. init registers the
 * adapter with the debug API. Each connectedChanged event calls onConnected or onDisconnected,
 * chosen by the model's sign-in flag; other event types are ignored. Subclasses override the empty
 * hooks.
 */
package lorvario.sp2.player.google;

import lorvario.common.api.debug.DebugApi;
import lorvario.common.gdx.api.google.GoogleGames;
import lorvario.common.gdx.api.google.GoogleGamesEventType;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bean;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.event.PayloadEvent;

@Bean(singleton = true)
public abstract class GoogleGamesAdapter extends BindableImpl<GoogleGames> {
    @Autowired
    public DebugApi debugApi;

    @Override
    public void init() {
        super.init();
        debugApi.addProcessor(this);
    }

    @BindMethodEvents(@Bind("events"))
    public void onEvent(PayloadEvent event) {
        GoogleGamesEventType type = (GoogleGamesEventType) event.getType();
        switch (type) {
            case connectedChanged:
                // The branch reads the model's sign-in flag when the event is handled; the event
                // payload is not consulted.
                if (model.isSignedIn()) {
                    onConnected();
                } else {
                    onDisconnected();
                }
                break;
        }
    }

    protected void onConnected() {
    }

    protected void onDisconnected() {
    }

}
