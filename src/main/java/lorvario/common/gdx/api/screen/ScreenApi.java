/*
 * Runs a libGDX game's current screen and a separate overlay stage for debug views and dialogs.
 * init must run first: it creates the dialog manager, adds the back-key processor and overlay
 * stage to the input registry, and listens for size changes so every stage's viewport follows the
 * window. setScreen moves input from the old screen's stage to the new one and calls hide and
 * show. render updates and draws the current screen, optionally through a frame buffer, then draws
 * the overlay on top. Static helpers read GL pixels into pixmaps, and findView searches the actor
 * tree for model-bound views.
 */
package lorvario.common.gdx.api.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LabelEx;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import lorvario.common.api.local.LocalApi;
import lorvario.common.api.pool.PoolApi;
import lorvario.common.api.time.impl.CommandManagerImpl;
import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.GameInfo;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxGameExitingState;
import lorvario.common.gdx.api.AbstractGdxApi;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.input.InputApi;
import lorvario.common.gdx.api.screen.impl.debug.DebugOverlayView;
import lorvario.common.gdx.api.screen.impl.debug.DebugView;
import lorvario.common.gdx.api.screen.impl.debug.ScreenHtmlAdapter;
import lorvario.common.gdx.api.screen.impl.debug.ScriptHtmlAdapter;
import lorvario.common.gdx.api.screen.impl.debug.benchmark.BenchmarkHtmlAdapter;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.common.gdx.util.actor.transform.ActorTransform;
import lorvario.context.LazyProxy;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Info;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.math.DimensionInt;

public class ScreenApi extends AbstractGdxApi {

	/**
	 * debugLabels removes overlay actors with this name before it draws new labels.
	 */
	static final String DEBUG_LABEL_NAME = "debugLabel";

	public static final String SYSTEM_PROPERTY_SCREEN = "ScreenApi.screen";

	/**
	 * Scratch vector reused by debugLabels for coordinate conversion; being static, it is shared
	 * by all instances.
	 */
	private static final Vector2 _V2 = new Vector2();

	@Autowired
	public FrameBufferDuo buffer;

	@Autowired
	public CommandManagerImpl commandManager;

	@Autowired
	public LazyProxy<DebugOverlayView> debugOverlayView;

	@Autowired
	public LazyProxy<DebugView> debugView;

	public DialogManager dialogManager;

	@Autowired
	public GdxContextGame game;

	@Info
	public GameInfo gameInfo;

	@Autowired
	public GdxViewApi gdxViewApi;

	@Autowired
	public GraphicsApi graphicsApi;

	@Autowired
	public InputApi inputApi;

	/**
	 * Special stage to handle debug screen or dialogs
	 */
	public Stage overlayStage;

	@Autowired
	public PoolApi poolApi;

	/**
	 * Currently selected & running screen
	 */
	public final Holder<Screen> screenHolder = new Holder.Impl<>();
	public MBooleanHolder isToastDisabled =  LangHelper.booleanHolder();

	ActorTransform transform;

	/**
	 * Back handling tries each step in turn and stops at the first one that closes something: the
	 * debug dialog, then an overlay dialog, then the top screen dialog, then the screen itself.
	 */
	InputProcessor inputProcessor = new InputAdapter() {
		@Override
		public boolean keyDown(int keyCode) {
			// Only Keys.BACK and key code 131 are handled; any other key returns false and is left
			// for other processors.
			if (keyCode == Input.Keys.BACK || keyCode == 131) {

				// try to close the debug screen
				if (debugView.created()) {
					Dialog dialog = debugView.get().dialog;
					// Closes the debug dialog only when it is attached and visible; otherwise
					// handling moves on to the overlay stage.
					if (dialog.getParent() != null && dialog.isVisible()) {
						dialog.hide();
						return true;
					}
				}

				// try to close overlay dialogs
				if (overlayStage != null) {
					// Closes only the first Dialog found under the overlay root, so a second press
					// is needed for each further dialog.
					Dialog dialog = ActorHelper.findDescendant(Dialog.class, overlayStage.getRoot());
					if (dialog != null) {
						dialog.hide();
						return true;
					}
				}

				// try to handle back key via screen or dialogs
				Screen screen = getScreen();
				if (screen != null) {
					RegistryView dialogViews = screen.dialogViews;
					// The last registered dialog view gets onBack, so dialogs close newest first.
					// The screen's own onBack runs only when no dialog is open, and that path
					// still returns false.
					if (!dialogViews.isEmpty()) {
						((DialogView) dialogViews.getLast()).onBack();
						return true;
					}
					screen.onBack();
				}

			}

			return false;
		}

		@Override
		public String toString() {
			return "ScreenApiImpl.inputProcessor";
		}
	};

	/**
	 * listener for size updates to update current screen viewports (including debug overlay viewport)
	 */
	public final HolderListener<DimensionInt> sizeListener = new HolderListener.Adapter<DimensionInt>() {
		@Override
		public void afterSet(HolderView<DimensionInt> holder, DimensionInt newValue, DimensionInt oldValue) {
			Screen screen = getScreen();
			if (screen != null) {
				updateViewport(screen.getStage());
			}
			if (overlayStage != null) {
				updateViewport(overlayStage);
			}
		}
	};

	/**
	 * When set, createStage returns its result instead of building a stage with the default
	 * viewport.
	 */
	public Callable.CR<Stage> stageFactory = null;

	/**
	 * Copied each frame in render from either the frame buffer or the shared batch counter.
	 */
	public int renderCalls = 0;

	/**
	 * render forces this to false on a headless desktop.
	 */
	public boolean useBuffer = true;

	/**
	 * When true, updateViewport returns at once, so resizes no longer change any stage.
	 */
	public boolean updateViewportDisabled = false;

	@Override
	public void init() {
		super.init();

		// Created here rather than injected because it needs this instance; it is then registered
		// so other beans can receive it.
		dialogManager = new DialogManager(this);
		context.registerBean(DialogManager.class, dialogManager);

		commandManager.bind(game.time);

		inputApi.processors.add(inputProcessor);

		// The overlay exists only when a shared batch exists; otherwise overlayStage stays null,
		// and the back handler, size listener and render all skip it.
		if (GdxHelper.batch != null) {
			overlayStage = createOverlayStage();
			// Added after inputProcessor, so the back-key handler is registered ahead of overlay
			// actors.
			inputApi.processors.add(overlayStage);

			if (game.isDebug()) {
				Actor view = debugOverlayView.get().getView();
				if (view != null) {
					overlayStage.addActor(view);
					ActorHelper.fillStage(view);
				}
			}
		}

		if (debugApi != null) {
			debugApi.addHandler(ScreenHtmlAdapter.class, "/screen");
			debugApi.addHandler(ScriptHtmlAdapter.class, "/script");
			debugApi.addHandler(BenchmarkHtmlAdapter.class, "/benchmark");
		}
		game.size.addListener(sizeListener);
	}

	/**
	 * Stores the new stage in the field as well as returning it.
	 */
	Stage createOverlayStage() {
		overlayStage = createStage();
		return overlayStage;
	}

	@Override
	public void destroy() {
		game.size.removeListener(sizeListener);
		Screen screen = screenHolder.get();
		// The destroyed flag prevents destroying a screen a second time.
		if (screen != null && !screen.destroyed) {
			screen.destroy();
		}
		super.destroy();
	}

	public void debugLabels() {
		// SCREEN DEBUG
		for (Actor actor : overlayStage.getRoot().getChildren()) {
			if (DEBUG_LABEL_NAME.equals(actor.getName())) {
				actor.remove();
			}
		}
		Stage stage = getStage();
		if (stage != null) {
			debugLabels(stage.getRoot());
		}
	}

	void debugLabels(Group group) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof Label) {
				Label label = (Label) actor;
				if (label.isVisible()) {
					label.debug();
					// Converts the label's local origin (its bottom-left corner) to stage
					// coordinates, where the name label is placed.
					_V2.setZero();
					label.localToStageCoordinates(_V2);

					String name = label.getName();
					ModelAwareGdxView view = ActorHelper.findParentView(label);
					if (view != null) {
						// Prefixes the label name with the enclosing view's component key; for
						// example, key "menu" and name "title" give "menu", then the separator,
						// then "title".
						name = "" + ModelAwareGdxView.getComponentKey(view, game) + LocalApi.KEY_SEPARATOR + name;
					}

					Skin systemSkin = graphicsApi.getSystemSkin();
					LabelEx labelEx = new LabelEx(name, systemSkin);
					labelEx.setPosition(_V2.x, _V2.y);
					overlayStage.addActor(labelEx);
				}
			} else if (actor instanceof Group) {
				debugLabels((Group) actor);
			}
		}
	}

	public Screen getScreen() {
		return screenHolder.get();
	}

	@SuppressWarnings("unchecked")
	public void setScreen(Class<? extends Screen> type) {
		if (log.isDebugEnabled()) {
			log.debug("setScreen(type=%s)", type);
		}
		// The screen instance comes from the context for the given type.
		Screen bean = context.getBean(type);
		setScreen(bean);
	}

	public void setScreen(Screen screen) {
		Screen show = this.screenHolder.get();

		Registry<InputProcessor> proc = inputApi.processors;

		if (show != null) {
			Stage stage = show.getStage();
			// The outgoing stage stops receiving input, and input locks held by its dialogs are
			// released so they cannot block the new screen.
			if (proc.contains(stage)) {
				proc.remove(stage);
			}

			for (DialogView dialogView : show.dialogViews) {
				DialogEx dialog = dialogView.dialog;
				if (inputApi.containsInputLock(dialog)) {
					inputApi.removeInputLock(dialog);
				}
			}

			show.hide();
		}
		// The viewport is sized to the current window before the stage takes input and before show
		// runs.
		Stage stage = screen.getStage();
		updateViewport(stage);
		proc.add(stage);

		screen.show();
		// The holder is set after show, so getScreen still returns the previous screen while show
		// runs.
		screenHolder.set(screen);
	}

	public void quit() {
		quit(game.configurator.exitDialogType);
	}

	@SuppressWarnings("unchecked")
	public void quit(Class<? extends ModelAwareGdxView<Holder<GdxGameExitingState>>> dialogViewType) {
		if (dialogViewType == null) {
			Gdx.app.exit();
		} else {
			Holder<GdxGameExitingState> res = new Holder.Impl<GdxGameExitingState>() {

				@Override
				public void set(GdxGameExitingState value) {
					if (value == GdxGameExitingState.EXITING) {
						game.exit();
					} else if (value == GdxGameExitingState.EXIT) {
						Gdx.app.exit();
					}
					super.set(value);
				}
			};

			dialogManager.showDialog(res, dialogViewType);
		}

	}

	public void reloadScreen() {
		Screen screen = getScreen();
		// Requires a current screen. The type is read before destroy, and setScreen then fetches
		// an instance of that type from the context.
		Class<? extends Screen> type = screen.getClass();
		screen.destroy();
		setScreen(type);
	}

	public DebugView getDebugView() {
		return debugView.get();
	}

	public DebugOverlayView getDebugOverlayView() {
		return debugOverlayView.get();
	}

	public void showDebugDialog() {
		// Requires overlayStage to exist. The size is set after show so the dialog fills the whole
		// overlay.
		Dialog dialog = debugView.get().dialog;
		dialog.show(overlayStage);
		dialog.setSize(overlayStage.getWidth(), overlayStage.getHeight());
		dialog.invalidate();
	}

	public Pixmap createScreenshot() {
		// Captures the full back buffer as RGB888, without alpha.
		return getFrameBufferPixmap(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), false);
	}

	public static Pixmap getFrameBufferPixmap(int x, int y, int w, int h, boolean hasAlpha) {
		return fillPixmapWithScreenPixels(x, y, w, h, createPixmap(w, h, hasAlpha));
	}

	public static Pixmap createPixmap(int w, int h, boolean hasAlpha) {
		return hasAlpha ? new Pixmap(w, h, Pixmap.Format.RGBA8888) : new Pixmap(w, h, Pixmap.Format.RGB888);
	}

	public static Pixmap fillPixmapWithScreenPixels(int x, int y, int w, int h, Pixmap pixmap) {
		// Sets row alignment to 1 so rows are read tightly packed; RGB888 rows of width 5 are 15
		// bytes and would otherwise be padded to 16. Rows come back bottom-up, as glReadPixels
		// starts from the lower-left corner.
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

		switch (pixmap.getFormat()) {
		case RGB888:
			Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGB, GL20.GL_UNSIGNED_BYTE, pixmap.getPixels());
			break;
		case RGBA8888:
			Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixmap.getPixels());
			break;
		default:
			// Pixmap formats other than RGB888 and RGBA8888 are rejected.
			LangHelper.throwNotAllowed();
		}
		return pixmap;
	}

	public Stage createStage() {
		Viewport viewport;
		if (stageFactory != null) {
			return stageFactory.call();
		} else {
			// keepAspectRatio selects a FitViewport, which letterboxes; otherwise a
			// StretchViewport fills the window. Both use the game's virtual width and height and
			// the shared batch.
			viewport = gameInfo.keepAspectRatio ? new FitViewport(gameInfo.width, gameInfo.height) : new StretchViewport(
					gameInfo.width, gameInfo.height);
			return new Stage(viewport, GdxHelper.batch);
		}
	}

	public DialogManager dialogs() {
		return dialogManager;
	}

	public void render(Time step) {
		float delta = step.getDt();

		if (GdxHelper.isHeadlessDesktop()) {
			useBuffer = false;
		}

		Screen screen = screenHolder.get();
		if (screen != null && screen.stage != null) {
			Batch batch = screen.stage.getBatch();

			// update may call setScreen. The new screen then gets one update of its own, so it is
			// never drawn before it has been updated.
			screen.update(step);
			// second update if screen is changed
			if (screen != screenHolder.get()) {
				screen = screenHolder.get();
				screen.update(step);
			}

			// The batch color is reset before and after drawing so a tint left by the screen does
			// not leak into other drawing.
			batch.setColor(Color.WHITE);
			GdxHelper.clearGraphics();

			if (useBuffer) {
				// Draws the screen through the frame buffer, which also supplies the render-call
				// count.
				buffer.draw(screen);
				renderCalls = buffer.renderCalls;
			} else {
				screen.draw();
				if (GdxHelper.isHeadlessDesktop()) {
					// nothing
				} else {
					renderCalls = GdxHelper.psBatch.renderCalls;
				}
			}

			batch.setColor(Color.WHITE);
		}

		// debug overlay render is NOT buffered
		if (overlayStage != null) {
			// Runs after the screen has been drawn, so overlay content always appears on top.
			overlayStage.act(delta);
			overlayStage.draw();
		}
	}

	public void updateViewport(Stage stage) {
		if (updateViewportDisabled) {
			return;
		}

		Viewport viewport = stage.getViewport();
		DimensionInt size = game.size.get();
		if (size != null) {
			// The final true centers the camera; when no size is known yet, the viewport is left
			// unchanged.
			viewport.update(size.width, size.height, true);
		}
	}

	public Stage getStage() {
		Screen screen = getScreen();
		return screen != null ? screen.getStage() : null;
	}

	public void transform(Actor actor) {
		if (transform == null) {
			// Fetched from the context on first use and then kept. Any previous binding is
			// removed, and a null actor only unbinds.
			transform = context.getBean(ActorTransform.class);
		} 
		transform.unbindSafe();
		if (actor != null) {
			transform.bind(actor);
		}

	}

	@SuppressWarnings("unchecked")
	public <M, V extends ModelAwareGdxView<M>> V findView(Class<V> viewType, M model, Actor actor) {
		// find view bound to the actor, then search children
		ModelAwareGdxView view = gdxViewApi.findViewWithModel(actor, viewType, model);
		if (view != null) {
			return (V) view;
		} else if (actor instanceof Group) {
			for (Actor childActor : ((Group) actor).getChildren()) {
				V res = findView(viewType, model, childActor);
				if (res != null) {
					return res;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <M, V extends ModelAwareGdxView<M>> V findView(Class<V> viewType, M model) {
		// Requires a current screen with a stage and searches from that stage's root.
		return findView(viewType, model, getScreen().stage.getRoot());
	}

	@SuppressWarnings("unchecked")
	public <M, V extends ModelAwareGdxView<M>> V findView(Class<V> viewType) {
		// Searches the current screen with a null model.
		return findView(viewType, null);
	}

}
