/*
 * Creates its own game in init and subscribes to three of its sources: the state holder, mapped to
 * onGameStart for STARTING and onGameDestroy for DESTROYING; the context holder, copied into the
 * context field before onContextSet; and the event stream, passed to onGameEvent. All four hooks
 * are empty for subclasses to override.
 */
package lorvario.common.gdx;

import lorvario.context.IContext;
import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.event.PayloadEvent;

/**
 * Convenient class for get some useful info from Game instance, like
 * context, state. state listener, event listeners
 */
public abstract class GdxGameAdapter 
extends GenericBean
{

	public  IContext context;
	
	public GdxContextGame game;
	
	final HolderListener<GdxGameState> gameStateListener =
			new HolderListener.Adapter<GdxGameState>() {
		@Override
		public void afterSet(HolderView<GdxGameState> holder, GdxGameState newValue, GdxGameState oldValue) {
			switch (newValue) {
			case STARTING:
				onGameStart();
				break;
			case DESTROYING:
				onGameDestroy();
				break;
			default:
				break;
			}					
		}
	};
	
	final HolderListener<IContext> gameContextListener =
			new HolderListener.Adapter<IContext>() {
		@Override
		public void afterSet(HolderView<IContext> holder, IContext newValue, IContext oldValue) {
			//context dispose do nothing... just set null instead of previous
			if (newValue != null) {
				// Reached only for a non-null context; clearing the game's context leaves this
				// field holding the previous one. The value is read from the game, not from
				// newValue.
				context = game.context;
				onContextSet();					
			}
		}
	};

	final Callable.CP<PayloadEvent> gameEventListener = new Callable.CP<PayloadEvent>() {
		@Override
		public void call(PayloadEvent data) {
			// The cast expects every event on game.events to have a GdxContextGameEventType type;
			// any other type throws ClassCastException.
			GdxContextGameEventType type = (GdxContextGameEventType) data.getType();
			onGameEvent(type);
		}
	};
	
	@Override
	public void init() {
		super.init();
		game = new GdxContextGame();
		
		game.state.addListener(gameStateListener);
		game.contextHolder.addListener(gameContextListener);
		game.events.addListener(gameEventListener);
	}

	
	protected void onGameStart() {
		
	}
	
	protected void onGameDestroy() {
		
	}
	
	protected void onContextSet() {
		
	}
	
	protected void onGameEvent(GdxContextGameEventType type) {
		
	}
	
	
	
}
