/*
 * Base for helpers bound to a GdxActivity: binding subscribes to the activity's events, the game's
 * state holder and the game's event stream, and unbinding removes the same three listeners in
 * reverse order. Subclasses override the empty hooks to react.
 */
package lorvario.common.gdx.android;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxGameState;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Callable;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.event.PayloadEvent;

public class GdxActivityAdapter extends BindableImpl<GdxActivity> {

    protected GdxContextGame game;

    HolderListener<GdxGameState> gameStateListener = new HolderListener.Adapter<GdxGameState>() {
        @Override
        public void afterSet(HolderView<GdxGameState> source, GdxGameState newValue, GdxGameState oldValue) {
            // Only the new state is passed to the hook.
            onGameStateChange(newValue);
        }
    };

    final Callable.CP<PayloadEvent> activityEventListener = new Callable.CP<PayloadEvent>() {
        @Override
        public void call(PayloadEvent event) {
            GdxActivityEvent activityEvent = (GdxActivityEvent) event.getType();
            switch (activityEvent) {
                case onContextSet:
                    // On onContextSet the context is refreshed from the activity's game adapter
                    // before the hook runs.
                    context = model.gameAdapter.context;
                    break;
                default:
                    break;
            }
            onActivityEvent(activityEvent, event);
        }
    };

    final Callable.CP<PayloadEvent> gameEventListener = new Callable.CP<PayloadEvent>() {
        @Override
        public void call(PayloadEvent event) {
            onGameEvent(event);
        }
    };


    @Override
    protected void onBind(GdxActivity c) {
        super.onBind(c);
        c.events.addListener(activityEventListener);
        // The game is read at bind time, so binding must happen after gameAdapter.init has created
        // it.
        this.game = c.gameAdapter.game;
        this.context = game.context;
        game.state.addListener(gameStateListener);
        game.events.addListener(gameEventListener);
    }

    protected void onActivityEvent(GdxActivityEvent event, PayloadEvent data) {
    }

    public void onGameEvent(PayloadEvent event) {
    }

    protected void onGameStateChange(GdxGameState newValue) {
    }

    @Override
    protected void onUnbind(GdxActivity c) {
        // Removes listeners from the game captured at bind, reversing the order of onBind.
        game.events.removeListener(gameEventListener);
        game.state.removeListener(gameStateListener);
        c.events.removeListener(activityEventListener);
        super.onUnbind(c);
    }
}
