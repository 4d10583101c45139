/*
 * Animates actors in and out when their owning view is shown or hidden. Layout events register a
 * state for each actor whose definition names a slide direction, indexed both by owning view and
 * by actor. A state is initialized lazily: the actor's current position becomes its shown
 * position, and the hidden position comes from its stage rect aligned outside the screen rect in
 * the slide direction, converted to parent coordinates. View Show events drive showActor, which
 * queues a move and/or fade followed by restoring touchability or hiding. setAllPosShown and
 * resetAllPosShown must be called as a pair within one frame.
 */
package lorvario.common.gdx.api.gdxlayout.transition;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;

import java.util.Map;
import java.util.WeakHashMap;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.gdxlayout.GdxLayoutApi;
import lorvario.common.gdx.api.gdxlayout.GdxLayoutEvent;
import lorvario.common.gdx.api.gdxlayout.anchors.ActorAnchors;
import lorvario.common.gdx.api.gdxlayout.model.ActorDef;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.common.gdx.api.view.GdxViewApiEvent;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.math.PointFloat;
import lorvario.util.math.RectFloat;
import lorvario.util.net.http.HttpProcessor;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

/**
 * Slides actors on hide/show based on their position converted to absolute rect.
 */
public class ActorTransitionController extends BindableImpl<GdxLayoutApi> implements HttpProcessor {
  @Autowired
  public GdxViewApi gdxViewApi;

  @Autowired
  public ScreenApi screenApi;

  @Autowired
  public GdxContextGame game;

  /**
   * view to list of related actors
   */
  final WeakHashMap<ModelAwareGdxView, ActorStateList> viewStateMap = new WeakHashMap<>();

  /**
   * Holds the same state objects as viewStateMap, indexed by actor for isShown, anchor updates and
   * the all-positions pass.
   */
  final WeakHashMap<Actor, ActorState> actorStateMap = new WeakHashMap<>();

  final PointFloat tmpPoint = new PointFloat();
  final RectFloat stageRect = new RectFloat();
  final RectFloat actorShowRect = new RectFloat();
  final RectFloat actorHideRect = new RectFloat();
  final Vector2 tmpVector = new Vector2();

  /**
   * Registers the state only in actorStateMap; the caller adds it to the view's list and sets
   * direction and alpha flag.
   */
  ActorState createActorState(Actor actor) {
    log.debugMethod("actor", actor.getName());
    ActorState actorState = new ActorState();
    actorState.actor = actor;
    actorStateMap.put(actor, actorState);
    return actorState;
  }

  /**
   * initializes states of all actors registered for the view
   */
  public void initState(ModelAwareGdxView view) {

    ActorStateList viewActorStateList = viewStateMap.get(view);

    // A view with no registered slide actors is skipped.
    if (viewActorStateList != null) {
      for (ActorState actorState : viewActorStateList.list) {
        initState(actorState);
      }
    }

  }

  /**
   * frame when setAllPosShown() was called, -1 after reset
   */
  long setAllPostShownFrame = -1;

  /**
   * Actors without a transition state report false, even if visible.
   */
  public boolean isShown(Actor actor) {
    ActorState actorState = actorStateMap.get(actor);

    if (actorState != null) {
      return actorState.shown;
    }

    return false;
  }

  /**
   * The same duration is used for both the move and the fade.
   */
  public float getTransitionTime() {
    return game.info.dialogFadeTime;
  }

  /**
   * Animates one actor toward its shown or hidden position. View-driven calls pass managed=false
   * and are ignored for states that have a manager; the anchor handler passes true. Repeating the
   * current shown value does nothing beyond lazy initialization.
   */
  void showActor(final ActorState actorState, final boolean show, final ActorTransition transition, final boolean managed) {
    final Actor actor = actorState.actor;

    if (log.isDebugEnabled()) {
      log.debug("showActor, name=%s, show=%s", actor.getName(), show);
    }

    // Positions need stage coordinates, so an actor not yet on a stage is retried later through
    // the game's sync executor with the same arguments.
    if (actor.getStage() == null) {
      if (log.isDebugEnabled()) {
        log.debug("postponed");
      }

      game.syncExecutor.execute(new Runnable() {
        @Override
        public void run() {
          showActor(actorState, show, transition, managed);
        }
      });
      return;
    }

    // Initialization runs before the early returns, so even an ignored or repeated call records
    // positions and places the actor.
    initState(actorState);

    if ((!managed) && (actorState.manager != null)) {
      return;
    }

    if (actorState.shown == show) {
      return;
    }

    Group parent = actorState.parent;

    // Re-adds a detached actor at its recorded index, clamped to the sibling count: index 5 with 3
    // siblings inserts at 3, and index -1 appends.
    if (show && actor.getParent() == null) {
      int siblings = parent.getChildren().size;
      int index = actorState.index != -1 ? Math.min(actorState.index, siblings) : siblings;

      parent.addActorAt(index, actor);
    }

    // Dropping pending actions stops a half-finished opposite transition, and input stays disabled
    // until the sequence's last step restores the saved touchability.
    actor.clearActions();
    actor.setTouchable(Touchable.disabled);

    Action action = null;

    final float actionTime = getTransitionTime();

    switch (transition) {
      case ALPHA:
        action = show ? Actions.fadeIn(actionTime) : Actions.fadeOut(actionTime);
        break;

      case SLIDE:

        PointFloat actionFromPos;
        PointFloat actionToPos;

        // Showing moves hidePos to pos and hiding moves pos to hidePos; the actor is snapped to
        // the start point first, so a reversal mid-animation jumps there rather than continuing
        // from where it was.
        if (show) {
          actionFromPos = actorState.hidePos;
        }
        else {
          actionFromPos = actorState.pos;
        }

        if (!show) {
          actionToPos = actorState.hidePos;
        }
        else {
          actionToPos = actorState.pos;
        }

        // exp5Out slows down into the shown position; exp5In speeds up away toward the hidden one.
        Interpolation interpolation = show ? Interpolation.exp5Out : Interpolation.exp5In;

        MoveToAction moveAction = Actions.moveTo(actionToPos.x, actionToPos.y, actionTime, interpolation);

        // With noAlpha only the move runs and opacity is untouched; otherwise a fade runs in
        // parallel over the same time.
        if (actorState.noAlpha) {
          action = moveAction;
        }
        else {
          action = Actions.parallel(moveAction,
              show ? Actions.fadeIn(actionTime) : Actions.fadeOut(actionTime));
        }
        actor.setPosition(actionFromPos.x, actionFromPos.y);

        if (log.isDebugEnabled()) {
          log.debug("slide, from=%.2f, %.2f, to=%.2f, %.2f", actionFromPos.x, actionFromPos.y, actionToPos.x,
              actionToPos.y);
        }

      default:
        break;
    }

    // The move or fade runs first; then showing restores the touchability captured at init, while
    // hiding makes the actor invisible.
    SequenceAction sequenceAction = Actions.sequence(action);

    if (show) {
      actor.setVisible(true);

      Action touchableAction = Actions.touchable(actorState.touchable);
      sequenceAction.addAction(touchableAction);
    }
    else {
      sequenceAction.addAction(Actions.hide());
    }

    actor.addAction(sequenceAction);

    // Recorded at once, not on completion, so a reverse call during the animation is not treated
    // as a repeat.
    actorState.shown = show;
  }

  /**
   * initialized Hide, show coordinates in actor space
   */
  void initState(ActorState actorState) {

    // Runs once per state until initialized is cleared, which the anchor event does after anchors
    // move the actor.
    if (actorState.initialized) {
      return;
    }

    if (log.isDebugEnabled()) {
      log.debug("initState:%s", actorState.actor.getName());
    }

    final Actor actor = actorState.actor;

    // Requires an attached actor: parent, child index and the current position, taken as the shown
    // position, are read from it, and a touchability already set is kept.
    Group parent = actor.getParent();
    actorState.parent = parent;
    actorState.index = parent.getChildren().indexOf(actor, true);
    actorState.pos.set(actor.getX(), actor.getY());

    if (actorState.touchable == null) {
      actorState.touchable = actor.getTouchable();
    }

    ActorHelper.getScreenBounds(actor.getStage(), stageRect);
    ActorHelper.getStageBounds(actor, actorShowRect);

    if (log.isDebugEnabled()) {
      log.debug("stageRect=%s", stageRect);
      log.debug("actorShowRect=%s, dir=%s", actorShowRect, actorState.dir);
    }

    // The hide rect starts as a copy of the shown rect, and alignOutside repositions it against
    // the screen rect according to dir.
    actorHideRect.set(actorShowRect);
    actorHideRect.alignOutside(stageRect, actorState.dir);

    // in parent coordinates

    tmpVector.set(actorHideRect.x, actorHideRect.y);
    // Actor positions are parent-relative, so the stage-space corner is converted before being
    // stored as hidePos.
    parent.stageToLocalCoordinates(tmpVector);
    actorState.hidePos.set(tmpVector.x, tmpVector.y);

    if (log.isDebugEnabled()) {
      log.debug("actorHideRect=%s", actorHideRect);
      log.debug("pos=%s", actorState.pos);
      log.debug("hidePos=%s", actorState.hidePos);
    }

    // Places the actor according to its shown flag; inside a setAllPosShown frame it goes to the
    // shown position instead, and the intended spot is kept in tmpPos for resetAllPosShown.
    PointFloat pos = actorState.shown ? actorState.pos : actorState.hidePos;

    if (setAllPostShownFrame != -1) {
      actorState.tmpPos.set(pos);
      pos = actorState.pos;
    }

    actor.setPosition(pos.x, pos.y);

    actorState.initialized = true;
  }

  void showActor(final ActorState actorState, final boolean show, final boolean managed) {
    showActor(actorState, show, ActorTransition.SLIDE, managed);
  }

  /**
   * Only Show events are handled; the payload is the view API, whose eventView and eventShow
   * fields describe the change.
   */
  @BindMethodEvents(@Bind("viewApi.events"))
  public void onViewApiEvent(PayloadEvent event) {
    GdxViewApiEvent eventType = (GdxViewApiEvent) event.getType();

    switch (eventType) {
      case Show:
        GdxViewApi payload = (GdxViewApi) event.getPayload();
        showView(payload.eventView, payload.eventShow);
        break;

      default:
        break;
    }
  }

  /**
   * A view with its own registered actors animates all of them. Otherwise its root actor may be
   * registered under an enclosing view, found from the root's parent group, and only that entry is
   * animated.
   */
  public void showView(ModelAwareGdxView view, boolean show) {

    ActorStateList viewActorStateList = viewStateMap.get(view);

    if (viewActorStateList != null) {
      for (ActorState actorState : viewActorStateList.list) {
        showActor(actorState, show, false);
      }

      return;
    }

    // look up in parent

    Actor viewActor = (Actor) view.getView();
    Group parentGroup = viewActor.getParent();
    view = gdxViewApi.findParentView(parentGroup);

    if (view != null) {
      viewActorStateList = viewStateMap.get(view);

      if (viewActorStateList != null) {
        for (ActorState actorState : viewActorStateList.list) {
          if (actorState.actor == viewActor) {
            showActor(actorState, show, false);
          }
        }
      }
    }

  }

  /**
   * Moves all initialized actors ({@link #actorStateMap}) to their shown positions,
   * storing current positions in tmpPos.
   */
  public void setAllPosShown() {
    // The frame id marks the window in which initState also places newly initialized actors at
    // their shown positions.
    setAllPostShownFrame = Gdx.graphics.getFrameId();

    log.debugMethod("setAllPostShownFrame", setAllPostShownFrame);

    for (ActorState actorState : actorStateMap.values()) {
      if (actorState.initialized) {
        Actor actor = actorState.actor;
        actorState.tmpPos.set(actor.getX(), actor.getY());
        actor.setPosition(actorState.pos.x, actorState.pos.y);
      }
    }
  }

  /**
   * Must run in the same frame as setAllPosShown, which validate checks. An actor still animating
   * returns to its saved tmpPos; an idle actor is placed at getCurrentPos.
   */
  public void resetAllPosShown() {
    log.debugMethod("setAllPostShownFrame", setAllPostShownFrame);

    final long currentFrame = Gdx.graphics.getFrameId();

    validate(setAllPostShownFrame == currentFrame, "invalid frame, required=%d, current=%d", setAllPostShownFrame,
        currentFrame);

    setAllPostShownFrame = -1;

    for (ActorState actorState : actorStateMap.values()) {
      if (actorState.initialized) {

        Actor actor = actorState.actor;

        PointFloat pos = actorState.tmpPos;

        if (!actor.hasActions()) {
          pos = actorState.getCurrentPos();
        }

        actor.setPosition(pos.x, pos.y);
      }
    }
  }

  /**
   * Creation events register actors whose definition has a slide direction; the event bean is the
   * owning view and must be a ModelAwareGdxView for the cast on put.
   */
  @BindMethodEvents(@Bind("events"))
  public void onGdxLayoutApiEvent(PayloadEvent event) {
    GdxLayoutEvent eventType = (GdxLayoutEvent) event.getType();

    switch (eventType) {

      case actorLayoutCreated:

        GdxLayoutApi payload = (GdxLayoutApi) event.getPayload();
        ActorDef actorDef = payload.eventActorDef;

        if (actorDef.slide == null) {
          return;
        }

        Object manager = payload.eventBean;
        ActorStateList actorStateList = viewStateMap.get(manager);

        if (actorStateList == null) {
          actorStateList = new ActorStateList();
          viewStateMap.put((ModelAwareGdxView) manager, actorStateList);
        }
        ActorState actorState = createActorState(payload.eventActor);

        actorState.dir = actorDef.slide;
        actorState.noAlpha = LangHelper.isTrue(actorDef.slideNoAlpha);

        actorStateList.list.add(actorState);
        break;

      // After anchors reposition an actor, initialization is cleared and showActor is called with
      // the current shown flag: initState re-records pos and hidePos from the new layout and
      // places the actor, then the unchanged flag stops any animation.
      case actorAnchorsApplied:
        ActorAnchors actorAnchors = (ActorAnchors) event.getPayload();
        actorState = actorStateMap.get(actorAnchors.actor.get());

        if (actorState != null) {
          actorState.initialized = false;
          showActor(actorState, actorState.shown, true);
        }
    }
  }

  @Override
  public void processRequest(HttpRequest req) {
  }

  @Override
  public void processResponse(HttpResponse resp, HtmlWriter out) {
    // Debug page with one header row per view and one row per actor state; a row is coloured #fee
    // when the actor's x or y differs from getCurrentPos by more than FLOAT_EPSILON, as during a
    // transition.
    out.commandsForm("refresh");

    out.h3("ActorState");
    out.tableHeader("#", "actor", "stage", "manager", "init", "index", "touch", "px", "py", "hide.x", "hide.y", "dir",
        "shown", "ax", "ay", "visible");

    for (Map.Entry<ModelAwareGdxView, ActorStateList> entrySet : viewStateMap.entrySet()) {
      ModelAwareGdxView manager = entrySet.getKey();
      ActorStateList list = entrySet.getValue();
      Array<ActorState> array = list.list;
      out.tr().td().attrColspan(20).text(StringHelper.toShortString(manager)).endTd().endTr();

      for (int i = 0; i < array.size; i++) {
        ActorState actorState = array.get(i);
        Actor actor = actorState.actor;

        PointFloat posPoint = actorState.getCurrentPos();

        String bgColor = "#fee";

        if (LangHelper.floatEquals(posPoint.x, actor.getX(), ActorHelper.FLOAT_EPSILON)
            && LangHelper.floatEquals(posPoint.y, actor.getY(), ActorHelper.FLOAT_EPSILON)) {
          bgColor = "#fff";
        }

        out.tr().attrStyle("background-color: " + bgColor)
            .td(i + 1).td(actorState.actor.getName()).td(actorState.actor.getStage() == null ? "" : "V")
            .td(actorState.manager == null ? "" : StringHelper.toShortString(actorState.manager)).td(actorState.initialized)
            .td(actorState.index).td(actorState.touchable).td(actorState.pos.x, "%.2f").td(actorState.pos.y, "%.2f")
            .td(actorState.hidePos.x, "%.2f").td(actorState.hidePos.y, "%.2f").td(actorState.dir)
            .td(actorState.shown).td(actor.getX(), "%.2f").td(actor.getY(), "%.2f")
            .td(actor.isVisible())
            .endTr();
      }
    }

    out.commandsForm("refresh");
  }

}
