/*
 * Base bean that attaches itself to the injected game. Binding subscribes to the game's state
 * holder and time, so state changes reach onGameStateChange and time ticks reach update; both are
 * empty hooks for subclasses. Unbinding removes both subscriptions.
 */
package lorvario.common.gdx;

import lorvario.common.api.time.model.Time;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;

public class GameAdapter extends BindableImpl<GdxContextGame>
implements Time.Listener 
{

	@Autowired
	public  GdxContextGame game;
	
	final HolderListener<GdxGameState> gameStateListener =
			new HolderListener.Adapter<GdxGameState>() {
		@Override
		public void afterSet(HolderView<GdxGameState> holder, GdxGameState newValue, GdxGameState oldValue) {
			onGameStateChange(newValue);
		}
	};
	
	@Override
	public void init() {
		super.init();
		bind(game);
	}
	
	@Override
	protected void onBind(GdxContextGame game) {
		super.onBind(game);
		game.state.addListener(gameStateListener, true);
		game.time.addListener(this);
	}
	
	@Override
	protected void onUnbind(GdxContextGame game) {
		// Listeners are removed from the same game given to onBind, before the superclass unbind
		// runs, reversing the order used in onBind.
		game.state.removeListener(gameStateListener);
		game.time.removeListener(this);
		super.onUnbind(game);
	}
	
	/** called on every game state change */
	protected void onGameStateChange(GdxGameState state) {
		
	}
	
	@Override
	public void update(Time time) {
		
	}
	
}
