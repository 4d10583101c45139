/*
 * Installs itself as the libGDX InputProcessor, copies each callback's arguments into one shared
 * mutable event, and filters it in processEvent. Events are dropped while any input lock is held,
 * until the frame after the game state becomes RUNNING, and for pointers above 0 when multitouch
 * is off. An event that passes goes first to every deprecated listener and then to processors in
 * order until one consumes it. It also serves a debug page that can inject a synthetic click at a
 * configurable position on each change of the game's rendering holder.
 */
package lorvario.common.gdx.api.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputEvent.Type;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxGameState;
import lorvario.common.gdx.api.AbstractGdxApi;
import lorvario.context.annotations.Autowired;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.impl.RegistryImpl;
import lorvario.util.lang.value.MBoolean;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

/**
 * Dispatches and filters {@link InputEvent}
 */
public class InputApi extends AbstractGdxApi implements InputProcessor {
	/**
	 * A single event is reused for every callback, and each callback sets only its own fields, so
	 * a keyDown still carries the screenX of the last touch.
	 */
	public final InputApiEvent event = new InputApiEvent();
	public final Holder<InputApiEvent> eventHolder = Holder.Impl.create();
	public final Registry<InputProcessor> processors = new RegistryImpl<InputProcessor>();
	/**
	 * @deprecated use {@link #processors}
	 */
	@Deprecated
	public final Registry<InputProcessor> listeners = new RegistryImpl<InputProcessor>();
	/**
	 * Both counters count only events that pass the lock, frame and multitouch filters; the
	 * per-frame count restarts when the frame id changes.
	 */
	public int eventCountInFrame;
	public int eventCountTotal;
	public long lastFrame = -1;

	/**
	 * Events are accepted only when the frame id is strictly greater than this, e.g. RUNNING
	 * reached in frame 100 sets 101, so events are accepted from frame 102; it starts at 0.
	 */
	long frameMin;

	@Autowired
	public GdxContextGame game;

	/**
	 * Lock owners are compared by identity, and any entry blocks every event.
	 */
	public final Array<Object> inputLocks = new Array<Object>();

	/**
	 * Reflects whether the most recent processEvent call was blocked by a lock or the frame check.
	 */
	public MBooleanHolder inputLocked = LangHelper.booleanHolder();

	@Override
	public void init() {

		super.init();

		// When Gdx.input is null, events reach this class only through direct calls to its
		// InputProcessor methods.
		if (Gdx.input != null) {
			Gdx.input.setInputProcessor(this);
		} else {
			log.warn("Gdx.input is not available");
		}

		// game may be null; frameMin then stays 0 and only locks and multitouch filter events.
		if (game != null) {
			game.state.addListener(gameStateListener);
		}
	}

	final HolderListener<GdxGameState> gameStateListener = new HolderListener.Adapter<GdxGameState>() {
		@Override
		public void afterSet(HolderView<GdxGameState> holder, GdxGameState value, GdxGameState old) {
			onGameStateChange(value);
		}
	};

	
	void onGameStateChange(GdxGameState value){
		if (value == GdxGameState.RUNNING) {
			// Reads the current frame id from Gdx.graphics at the moment the state changes.
			frameMin = Gdx.graphics.getFrameId() + 1;
		}
	}
	
	@Override
	public void destroy() {
		// Clears processors, locks and the locked flag before the superclass teardown.
		processors.removeAll();
		inputLocks.clear();
		inputLocked.setFalse();
		super.destroy();
	}

	public boolean processEvent(Type type) {
		// A null type keeps the type from the previous event.
		if (type != null) {
			event.setType(type);
		}

		boolean flag = (inputLocks.size == 0) && (Gdx.graphics.getFrameId() > frameMin);

		// Updated on every call, including calls that are dropped.
		inputLocked.setBoolean(!flag);

		// ignore
		if (!flag) {
			return false;
		}

		// With multitouch off, only pointer 0 passes.
		if (isMultitouchEnabled.isFalse()) {
			if (event.pointer > 0) {
				return false;
			}
		}
		
		long frameId = Gdx.graphics.getFrameId();
		if(lastFrame!=frameId){
			eventCountInFrame = 0;
			lastFrame = frameId;
		}
		
		eventCountTotal++;
		eventCountInFrame++;

		// The event is visible through eventHolder only during dispatch; the finally block clears
		// it even after a processor consumes it or an exception occurs.
		eventHolder.set(event);

		try {

			// listeners always receive the event, their result is ignored
			if (!listeners.isEmpty()) {
				// Every listener receives the event before any processor, even when a processor
				// later consumes it.
				for (InputProcessor out : listeners) {
					processEvent(out);
				}
			}

			if (!processors.isEmpty()) {
				for (Iterator<InputProcessor> i = processors.iterator(); i.hasNext();) {
					InputProcessor out = i.next();
					// The first processor returning true consumes the event; the registry
					// iteration is ended explicitly before the early return.
					if (processEvent(out)) {
						processors.terminateIterator(i);
						return true;
					}
				}
			}

		}
		catch (Throwable e) {
			// Exceptions from listeners or processors are passed to the game's handler and the
			// event counts as not consumed.
			GdxContextGame.instance.handle(e);
		}
		finally {
			eventHolder.setNull();
		}

		return false;
	}

	boolean processEvent(InputProcessor out) {
		// Maps the event type back to the matching InputProcessor method; a type not listed
		// returns false.
		switch (event.type) {

			case keyDown:
				return out.keyDown(event.keycode);

			case keyTyped:
				return out.keyTyped(event.character);

			case keyUp:
				return out.keyUp(event.keycode);

			case mouseMoved:
				return out.mouseMoved(event.screenX, event.screenY);

			case scrolled:
				return out.scrolled(event.amount);

			case touchDown:
				return out.touchDown(event.screenX, event.screenY, event.pointer, event.button);

			case touchDragged:
				return out.touchDragged(event.screenX, event.screenY, event.pointer);

			case touchUp:
				return out.touchUp(event.screenX, event.screenY, event.pointer, event.button);
		}
		
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		event.keycode = keycode;
		return processEvent(Type.keyDown);
	}

	@Override
	public boolean keyUp(int keycode) {
		event.keycode = keycode;
		return processEvent(Type.keyUp);
	}

	@Override
	public boolean keyTyped(char character) {
		event.character = character;
		return processEvent(Type.keyTyped);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		event.screenX = screenX;
		event.screenY = screenY;
		event.pointer = pointer;
		event.button = button;
		return processEvent(Type.touchDown);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		event.screenX = screenX;
		event.screenY = screenY;
		event.pointer = pointer;
		event.button = button;
		return processEvent(Type.touchUp);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		event.screenX = screenX;
		event.screenY = screenY;
		event.pointer = pointer;
		return processEvent(Type.touchDragged);
	}

	@Override
	public boolean scrolled(int amount) {
		event.amount = amount;
		return processEvent(Type.scrolled);
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		event.screenX = screenX;
		event.screenY = screenY;
		return processEvent(Type.mouseMoved);
	}

	/**
	 * Enabling removes this source's lock; disabling adds one.
	 */
	public void enableInput(Object source, boolean enable) {
		if (enable) {
			removeInputLock(source);
		} else {
			addInputLock(source);
		}
	}

	public void addInputLock(Object source) {
		// Duplicate adds are ignored, so a source holds at most one lock and one removal releases
		// it.
		if (!inputLocks.contains(source, true)) {
			inputLocks.add(source);
			if (log.isDebugEnabled()) {
				log.debug("addInputLock(%s:%d)", source.getClass().getSimpleName(), source.hashCode());
			}
		}
	}

	public void removeInputLock(Object source) {
		// Only logs when the source actually held a lock; removing an absent source does nothing.
		if (inputLocks.removeValue(source, true)) {
			if (log.isDebugEnabled()) {
				log.debug("removeInputLock(%s:%d)", source.getClass().getSimpleName(), source.hashCode());
			}
		}
	}

	public boolean containsInputLock(Object source) {
		return inputLocks.contains(source, true);
	}

	/**
	 * Removes every lock regardless of owner.
	 */
	public void clearInputLocks() {
		inputLocks.clear();
	}

	/**
	 * Screen position used for the synthetic debug click; changed by the setClickPos command.
	 */
	public int debugClickX = 259;
	public int debugClickY = 27;

	/**
	 * On every change of the rendering holder, injects a touchDown and touchUp with pointer 0 and
	 * button 0 at the debug position, unless pointer 0 is already touched; these go through
	 * processEvent, so locks and frame filtering apply.
	 */
	public final HolderListener<MBoolean> renderingListener = new HolderListener.Adapter<MBoolean>() {
		@Override
		public void afterSet(HolderView<MBoolean> holder, MBoolean value, MBoolean old) {
			if (!Gdx.input.isTouched(0)) {
				InputApi.this.touchDown(debugClickX, debugClickY, 0, 0);
				InputApi.this.touchUp(debugClickX, debugClickY, 0, 0);
			}
		}
	};

	@Override
	public void processRequest(HttpRequest request) {
		super.processRequest(request);

		String cmd = request.getCmd();
		// setClickPos reads both coordinates from the request; debugClickOn and debugClickOff
		// register or remove renderingListener on game.rendering.
		if ("setClickPos".equals(cmd)) {
			debugClickX = request.getInt("debugClickX");
			debugClickY = request.getInt("debugClickY");
		} else if ("debugClickOn".equals(cmd)) {
			game.rendering.addListener(renderingListener);
		} else if ("debugClickOff".equals(cmd)) {
			game.rendering.removeListener(renderingListener);
		}
	}

	@Override
	public void processResponse(HttpResponse response, HtmlWriter html) {
		super.processResponse(response, html);

		html.commandsForm("refresh", "debugClickOn", "debugClickOff");

		// Shows whether renderingListener is currently registered on the rendering holder.
		html.propertyTable("debugClickOn", game.rendering.getListeners().contains(renderingListener));

		html.form().text("debugClickPos").inputText("debugClickX", debugClickX).inputText("debugClickY", debugClickY)
			.submitCmd("setClickPos").endForm();

		html.h3("locks");

		html.tableHeader("#", "type");

		// Lists each lock owner by its simple class name.
		for (Object object : inputLocks) {
			html.tr().tdRowNum().td(object.getClass().getSimpleName()).endTr();
		}

		html.endTable();

	}

	/**
	 * Defaults to true; when set false, processEvent drops every event whose pointer is above 0.
	 */
	@Deprecated
	public final MBooleanHolder isMultitouchEnabled = LangHelper.booleanHolder(true);

}
