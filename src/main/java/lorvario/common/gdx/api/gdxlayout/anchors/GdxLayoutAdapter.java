/*
 * Keeps actors placed relative to the visible stage edges, and sizes stage viewports to the
 * window. When a layout actor is created with anchors or fit, an ActorAnchors entry is registered
 * for it. Once the whole layout exists, initAnchors measures each anchored edge's distance from
 * the screenBounds actor. Later, on a screen change, a view Show event, a window resize or the
 * debug "apply" command, applyAnchors walks the tree and moves, stretches or scales each entry
 * that is not yet applied. A resize clears every applied flag first, so the next pass repositions
 * everything.
 */
package lorvario.common.gdx.api.gdxlayout.anchors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewportAsync;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.WeakHashMap;

import lorvario.common.api.layout.LayoutApi;
import lorvario.common.api.layout.LayoutEvent;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxContextGameEventType;
import lorvario.common.gdx.api.gdxlayout.GdxLayoutApi;
import lorvario.common.gdx.api.gdxlayout.GdxLayoutEvent;
import lorvario.common.gdx.api.gdxlayout.model.ActorDef;
import lorvario.common.gdx.api.gdxlayout.transition.ActorTransitionController;
import lorvario.common.gdx.api.screen.Screen;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.common.gdx.api.view.GdxViewApiEvent;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorFilter;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bean;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.math.Dir;
import lorvario.util.math.PointFloat;
import lorvario.util.math.RectFloat;
import lorvario.util.net.http.HttpProcessor;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

/**
 * Automatically applies anchors, so that actors preserve their original position relative to screen edges.
 */
@Bean(singleton = true)
public class GdxLayoutAdapter extends BindableImpl<GdxLayoutApi> implements HttpProcessor {

	/**
	 * Name of the layout actor whose bounds, measured in layout-root space, are the reference
	 * screen rectangle that offsets are measured from.
	 */
	public static final String SCREEN_BOUNDS_ACTOR_NAME = "screenBounds";

	@Autowired
	public GdxContextGame game;
	@Autowired
	public GdxViewApi gdxViewApi;
	@Autowired
	public ScreenApi screenApi;
	/**
	 * Weak keys let removed actors drop out of the map; ActorAnchors holds its actor through a
	 * WeakReference, so the value never keeps its own key alive.
	 */
	public final WeakHashMap<Actor, ActorAnchors> actorAnchors = new WeakHashMap<Actor, ActorAnchors>();
	/**
	 * Reusable scratch objects shared by the methods below; their contents are only valid within
	 * one call chain.
	 */
	ActorFilter filter = new ActorFilter();
	Vector2 stageCoords = new Vector2();
	RectFloat actorBounds = new RectFloat();
	PointFloat boundsPoint = new PointFloat();
	RectFloat screenBounds = new RectFloat();

	public final Callable.CR<Stage> stageFactory = new Callable.CR<Stage>() {
		@Override
		public Stage call() {
			return createStage();
		}

	};

	/**
	 * More scratch state: rcBefore and rcAfter are filled in applyAnchors and then read and
	 * changed by applyOffsets and applyFit.
	 */
	PointFloat screenPt = new PointFloat();
	PointFloat actorPt = new PointFloat();
	RectFloat rcBefore = new RectFloat();
	RectFloat rcAfter = new RectFloat();

	@Override
	public void init() {
		super.init();
		// Sets the screen API's updateViewportDisabled flag; the resize handler below calls
		// updateViewport itself for the screen and overlay stages.
		screenApi.updateViewportDisabled = true;

	}

	/**
	 * invokeOnBind is false, so this runs only when the screen holder changes, not when the
	 * binding is made.
	 */
	@BindMethodHolder(invokeOnBind = false, value = @Bind(".screenApi.screenHolder"))
	public void onScreenChange() {
		Screen screen = screenApi.screenHolder.get();
		if (screen != null) {
			Actor view = screen.getView();
			if (view != null) {
				applyAnchors(view);
			}
		}
	}

	@BindMethodEvents(@Bind("game.events"))
	public void onGameEvent(PayloadEvent event) {
		GdxContextGameEventType type = (GdxContextGameEventType) event.getType();
		switch (type) {
			case resize:
				// Clears every applied flag so the applyAnchors pass below recomputes all entries
				// for the new window size.
				for (ActorAnchors a : actorAnchors.values()) {
					a.applied = false;
				}
				Screen screen = screenApi.getScreen();
				if (screen != null) {
					Stage stage = screen.stage;
					updateViewport(stage);
					applyAnchors(stage.getRoot());
				}
				// The overlay stage gets its viewport resized, but no anchors are applied to it.
				if (screenApi.overlayStage != null) {
					updateViewport(screenApi.overlayStage);
				}
				break;
		}
	}

	@BindMethodEvents(@Bind("events"))
	public void onGdxLayoutApiEvent(PayloadEvent event) {
		GdxLayoutEvent type = (GdxLayoutEvent) event.getType();
		switch (type) {
			case actorLayoutCreated:
				GdxLayoutApi m = (GdxLayoutApi) event.getPayload();
				ActorDef actorDef = m.eventActorDef;
				// Registers an entry only when anchors or fit are set; the offsets added here are
				// measured later in initActorAnchor.
				if (actorDef.anchors != null || LangHelper.isTrue(actorDef.fit)) {
					ActorAnchors actorAnchor = new ActorAnchors();
					Actor actor = m.eventActor;
					actorAnchor.actor = new WeakReference<Actor>(actor);
					if (actorDef.anchors != null) {
						for (Dir d : actorDef.anchors) {
							actorAnchor.addOffset(d);
						}
					}
					actorAnchor.fit = LangHelper.isTrue(actorDef.fit);

					actorAnchors.put(actor, actorAnchor);
				}
				break;
		}
	}

	@BindMethodEvents(@Bind("viewApi.events"))
	public void onViewApiEvent(PayloadEvent event) {
		GdxViewApiEvent type = (GdxViewApiEvent) event.getType();
		switch (type) {
			case Show:
				GdxViewApi view = (GdxViewApi) event.getPayload();
				if (view.eventShow) {
					applyAnchors(view.eventView.getView());
				}
				break;
		}
	}

	@BindMethodEvents(@Bind("layoutApi.events"))
	public void onLayoutApiEvent(PayloadEvent event) {
		LayoutEvent type = (LayoutEvent) event.getType();
		switch (type) {
			case LayoutCreated:
				LayoutApi layoutApi = (LayoutApi) event.getPayload();
				Object layout = layoutApi.layoutCreateLayout;
				if (layout instanceof Actor) {
					initAnchors((Actor) layout);
				}
				break;
		}

	}

	public void initAnchors(Actor layoutRoot) {
		if (log.isDebugEnabled()) {
			log.debug("LayoutCreated:initAnchors for %s", actorRef(layoutRoot));
		}
		RectFloat screenBounds = null;
		// Looks up the screen-bounds marker in the new layout; without one, screenBounds stays
		// null and offsets are not measured.
		filter.name = SCREEN_BOUNDS_ACTOR_NAME;
		Actor sb = filter.findFirstInTree(layoutRoot);
		if (sb != null) {
			screenBounds = this.screenBounds;
			// The marker only supplies a rectangle, so it is made non-touchable.
			sb.setTouchable(Touchable.disabled);
			ActorHelper.getBounds(sb, layoutRoot, screenBounds);
			if (log.isDebugEnabled()) {
				log.debug("screenBounds=%s", screenBounds);
			}
		}
		initActorAnchor(layoutRoot, screenBounds, layoutRoot);
	}

	@Override
	public void processRequest(HttpRequest request) {
		String cmd = request.getCmd();

		if ("apply".equals(cmd)) {
			Screen screen = screenApi.getScreen();
			// Reapplies only entries whose applied flag is false, because nothing here resets
			// those flags.
			applyAnchors(screen.getView());
		}

		if ("gc".equals(cmd)) {
			// Requests a collection so that weakly held entries whose actors are gone may leave
			// the table.
			System.gc();
		}
	}

	@Override
	public void processResponse(HttpResponse response, HtmlWriter w) {
		w.h3("actorAnchors");

		w.commandsForm("refresh", "apply", "gc");

		// Copies the entries into an array and sorts them by actor name, ignoring case, so the
		// table has a stable order.
		final Array<ActorAnchors> a2 = LangHelper.array();
		for (ActorAnchors a : actorAnchors.values()) {
			a2.add(a);
		}
		a2.sort(new Comparator<ActorAnchors>() {
			@Override
			public int compare(ActorAnchors o1, ActorAnchors o2) {
				return StringHelper.compareIgnoreCase(o1.actor.get().getName(), o2.actor.get().getName());
			}
		});

		w.tableHeader("actor", "initialized", "applied", "view", "offsets", "resizeX", "resizeY", "fit");
		for (ActorAnchors a : a2) {
			Actor actor = a.actor.get();
			ModelAwareGdxView view = gdxViewApi.findParentView(actor);

			StringBuilder sb = new StringBuilder();
			if (a.offsets != null) {
				for (DirOffset o : a.offsets) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					// Each offset is listed as "dir:offset" with two decimals.
					sb.append(o.dir);
					sb.append(":");
					sb.append(String.format("%.2f", o.offset));
				}
			}

			w.tr()
					.td(actor.getName())
					.td(a.initialized)
					.td(a.applied)
					.td(view == null ? null : view.getSimpleName())
					.td(sb)
					.td(a.resizeX)
					.td(a.resizeY)
					.td(a.fit)
					.endTr();
		}
		w.endTable();
	}

	public ActorAnchors getAnchors(Actor actor) {
		return actorAnchors.get(actor);
	}

	public void setAnchors(Actor actor, ActorAnchors anchors) {
		actorAnchors.put(actor, anchors);
	}

	public void clearAnchors(Actor actor) {
		actorAnchors.remove(actor);
	}

	String actorRef(Actor a) {
		// Appends the hash code so that actors sharing a name can be told apart in the logs.
		return StringHelper.format("%s (%d)", a.getName(), a.hashCode());
	}

	void initActorAnchor(Actor layoutRoot, RectFloat screenBounds, Actor a) {
		ActorAnchors actorAnchor = actorAnchors.get(a);
		// Measures each entry only once; children are still visited even when this actor has no
		// entry.
		if (actorAnchor != null && !actorAnchor.initialized) {
			if (log.isDebugEnabled()) {
				log.debug("initActorAnchor, actor=%s", actorRef(a));
			}
			// The actor's bounds are taken in layout-root space, the same space as the marker
			// rectangle.
			ActorHelper.getBounds(a, layoutRoot, actorBounds);
			if (!actorAnchor.fit) {
				if (screenBounds != null) {
					// init screen-relative offsets
					for (DirOffset offset : actorAnchor.offsets) {
						Dir dir = offset.dir;
						screenBounds.getPoint(dir, screenPt);
						actorBounds.getPoint(dir, actorPt);
						if (dir.isHorz()) {
							// Multiplying by the direction component makes the offset the inward
							// gap from the screen edge: for a direction with vx 1, a screen edge
							// at x 800 and an actor edge at 760 give an offset of 40.
							offset.offset = dir.vx * (screenPt.x - actorPt.x);
						} else {
							offset.offset = dir.vy * (screenPt.y - actorPt.y);
						}
					}

				}
				// check if actor need to be resized
				actorAnchor.resizeX = actorAnchor.contains(Dir.W, Dir.E);
				actorAnchor.resizeY = actorAnchor.contains(Dir.N, Dir.S);
			}
			actorAnchor.initialized = true;
			if (log.isDebugEnabled()) {
				log.debug("anchors=%s", actorAnchor);
			}
		}

		if (a instanceof Group) {
			Group group = (Group) a;
			for (Actor child : group.getChildren()) {
				initActorAnchor(layoutRoot, screenBounds, child);
			}
		}

	}

	/**
	 * Returns true only if the offsets include both d and d2, for example W and E; empty offsets
	 * give false.
	 */
	boolean contains(ActorAnchors a, Dir d, Dir d2) {
		boolean c1 = false, c2 = false;
		for (DirOffset o : a.offsets) {
			c1 = c1 || o.dir == d;
			c2 = c2 || o.dir == d2;
		}
		return c1 && c2;
	}

	public void applyAnchors(Actor actor) {
		validate(actor != null);

		// The work is bracketed by setAllPosShown and resetAllPosShown on the transition
		// controller, when the game has one.
		ActorTransitionController tc = game.actorTransitionController;
		if (tc != null) {
			tc.setAllPosShown();
		}

		Stage stage = actor.getStage();
		validate(stage != null);

		Viewport viewport = stage.getViewport();

		RectFloat r = new RectFloat();
		ActorHelper.getScreenBounds(stage, r);
		// Converts the viewport's screen corners into stage coordinates, giving the visible area
		// in stage units, which can exceed the root's size when the window's aspect ratio differs.
		stageCoords.set(viewport.getScreenX(), viewport.getScreenY());
		stage.screenToStageCoordinates(stageCoords);

		float x1 = stageCoords.x;
		float y1 = stageCoords.y;
		stageCoords.set(viewport.getScreenX() + viewport.getScreenWidth(), viewport.getScreenY() + viewport.getScreenHeight());
		stage.screenToStageCoordinates(stageCoords);
		r.setDiagonal(x1, y1, stageCoords.x, stageCoords.y);

		if (log.isDebugEnabled()) {
			log.debug("applyAnchors, actor=%s, screenBounds=%s", actorRef(actor), r);
		}

		applyAnchors(actor, r);

		if (tc != null) {
			tc.resetAllPosShown();
		}

	}

	GdxLayoutEvent.ActorAnchorsPayload actorAnchorsPayload = new GdxLayoutEvent.ActorAnchorsPayload();

	void applyAnchors(Actor a, RectFloat screenBounds) {
		// The payload's screen rectangle is what applyOffsets and applyFit read, so it must be set
		// before either runs.
		actorAnchorsPayload.screenBounds.set(screenBounds);
		actorAnchorsPayload.actor = a;
		model.events.fireEvent(GdxLayoutEvent.beforeApplyingActorAnchors, actorAnchorsPayload);

		ActorAnchors actorAnchor = actorAnchors.get(a);
		// Entries are processed once per pass; the applied flag stops repeated calls from shifting
		// them again.
		if (actorAnchor != null && !actorAnchor.applied) {
			if (log.isDebugEnabled()) {
				log.debug("applyAnchors, actor=%s", actorRef(a));
			}
			// compute new x/y/w/h for actor
			ActorHelper.getStageBounds(a, rcBefore);
			if (log.isDebugEnabled()) {
				log.debug("old stage bounds=%s", rcBefore);
			}
			rcAfter.set(rcBefore);

			if (!LangHelper.isEmpty(actorAnchor.offsets)) {
				applyOffsets(actorAnchor, a);
			}

			if (actorAnchor.fit) {
				applyFit(actorAnchor, a);
			}

			actorAnchor.applied = true;
			model.events.fireEvent(GdxLayoutEvent.actorAnchorsApplied, actorAnchor);
		}

		// Depth first, so a parent is placed before its children are measured in stage space.
		if (a instanceof Group) {
			Group group = (Group) a;
			for (Actor child : group.getChildren()) {
				applyAnchors(child, screenBounds);
			}
		}

		// The recursion above overwrote the shared payload's actor with descendants, so it is
		// reset before the after event.
		actorAnchorsPayload.actor = a;
		model.events.fireEvent(GdxLayoutEvent.afterApplyingActorAnchors, actorAnchorsPayload);

	}

	void applyFit(ActorAnchors actorAnchor, Actor a) {
		// Uniform scale that fits the actor inside the screen: a 1200x800 screen and a 600x200
		// actor give 2 and 4, so s is 2.
		float cx = actorAnchorsPayload.screenBounds.w / rcBefore.w;
		float sy = actorAnchorsPayload.screenBounds.h / rcBefore.h;
		float s = Math.min(cx, sy);
		float newCenterX = actorAnchorsPayload.screenBounds.getCenterX();
		float newCenterY = actorAnchorsPayload.screenBounds.getCenterY();
		rcAfter.moveCenterTo(newCenterX, newCenterY);
		// The rectangle is moved to the screen center in stage space, then translated into the
		// parent's space before scaling about its center.
		ActorHelper.translate(a.getStage().getRoot(), a.getParent(), rcAfter);
		rcAfter.scaleFromCenter(s);

		float x = rcAfter.x;
		float y = rcAfter.y;

		if (log.isDebugEnabled()) {
			log.debug("apply move/scale, x=%.2f, y=%.2f, sx=%.2f, sy=%.2f, s=%.2f", x, y, cx, sy, s);
		}
		a.setPosition(x, y);
		// Multiplies the existing scale, so an actor that was already scaled keeps its proportion.
		a.setScale(a.getScaleX() * s);
		if (a instanceof Group) {
			Group g = (Group) a;
			// In scene2d, a Group without transform does not apply its scale to its children when
			// drawing, so transform is turned on.
			if (!g.isTransform()) {
				g.setTransform(true);
			}
		}


	}

	void applyOffsets(ActorAnchors actorAnchor, Actor a) {
		for (DirOffset offset : actorAnchor.offsets) {
			Dir dir = offset.dir;
			float o = offset.offset;
			actorAnchorsPayload.screenBounds.getPoint(dir, boundsPoint);
			boolean horz = dir.isHorz();
			float p0 = horz ? boundsPoint.x : boundsPoint.y;
			// Reverses the measurement in initActorAnchor: with vx 1 and an offset of 40, a new
			// screen edge at 900 puts the actor edge at 860.
			float p = p0 - o * (horz ? dir.vx : dir.vy);
			boolean c = horz ? actorAnchor.resizeX : actorAnchor.resizeY;
			rcAfter.setEdgePos(dir, p, c);
		}

		if (log.isDebugEnabled()) {
			log.debug("new stage bounds=%s", rcAfter);
		}

		// Scene2d positions are relative to the parent, so the stage-space rectangle is translated
		// into the parent's space before the bounds are set.
		ActorHelper.translate(a.getStage().getRoot(), a.getParent(), rcAfter);
		ActorHelper.setBounds(a, rcAfter);

	}


	public Stage createStage() {
		// The viewport's initial world size is replaced at once by updateViewport.
		Viewport viewport = new FitViewportAsync(game.info.width, game.info.height);
		Stage stage = new Stage(viewport, GdxHelper.batch);
		updateViewport(stage);
		return stage;
	}

	public void updateViewport(Stage stage) {
		float width = game.info.width;
		float height = game.info.height;
		Graphics graphics = Gdx.graphics;
		int graphicsWidth = graphics.getWidth();
		int graphicsHeight = graphics.getHeight();
		// Window aspect ratio; a nonzero maxRatio caps it so very wide windows do not widen the
		// world further.
		float graphicsRatio = (float) graphicsWidth / graphicsHeight;
		boolean keepWidth = game.info.keepWidth;
		float vw, vh;

		float ratioMax = game.info.maxRatio;
		float ratio = graphicsRatio;
		if (ratioMax != 0) {
			ratio = Math.min(graphicsRatio, ratioMax);
		}

		// One design dimension is kept and the other follows the ratio: a design size of 800x480
		// in a 1920x1080 window gives a world of 853.3x480, or 800x450 with keepWidth.
		if (keepWidth) {
			vw = width;
			vh = vw / ratio;
		} else {
			vh = height;
			vw = ratio * vh;
		}

		if (log.isDebugEnabled()) {
			log.debug("updateViewport, "
							+ "graphicsSize=%d x %d, graphicsRatio=%.2f, "
							+ "defaultSize=%.0f x %.0f, viewportSize=%.0f x %.0f"
					,
					graphicsWidth, graphicsHeight, graphicsRatio,
					width, height, vw, vh
			);
		}

		Viewport viewport = stage.getViewport();
		viewport.setWorldSize(vw, vh);
		viewport.update(graphicsWidth, graphicsHeight);
		Group root = stage.getRoot();
		// The root keeps the design size at the origin, so layout coordinates stay fixed and any
		// extra world area shows around it.
		root.setSize(width, height);
		root.setPosition(0, 0);
		if (log.isDebugEnabled())
			log.debug("updateViewport, rootBounds=%.0f, %.0f, %.0f x %.0f",
					root.getX(), root.getY(), root.getWidth(), root.getHeight()
			);

	}


}
