/*
 * Button whose children react to its state. On each act it derives up, down or disabled, and on a
 * change it shows or fades children named after the state and animates a hidden helper actor
 * toward the style's pressed or unpressed offset and scale. When drawn, children are shifted by
 * that helper's position and the button is scaled by its scale, so the press motion follows the
 * animation started in act. Checked changes show or hide children named with the checked or
 * unchecked prefix. Drawing goes through the static renderer when one is set, otherwise through
 * drawMod, wrapped in GdxHelper's before and after calls.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;

public class ButtonEx extends Button {
    /**
     * Seconds before the press offset and scale animations start, shared by all buttons; 1f / 20
     * is 0.05 s.
     */
    public static float ANIMATION_DELAY = 1f / 20;
    /**
     * Child names starting with this are shown only while checked; unchecked names do not start
     * with it, so the two prefixes never clash.
     */
    public static final String CHECKED = "checked";
    /**
     * Separates a state name from the rest of a child's name, as in down_icon, for
     * ButtonState.fromActorName.
     */
    public static final char DELIMITER = '_';
    public static final String UNCHECKED = "unchecked";

    /**
     * When set, drawn buttons call this instead of drawMod.
     */
    public static Callable.CP<ButtonExRenderContext> renderer;
    /**
     * One context for all buttons, refilled on every draw, so a renderer sees the current button's
     * values only during its call.
     */
    static final ButtonExRenderContext renderContext = new ButtonExRenderContext();

    /**
     * Helper actor, created on the first state change and added as a child; only its position and
     * scale are used, as the animated offset.
     */
    public Actor actor;
    public Actor checked;

    /**
     * When true, act makes the button untouchable while it is checked.
     */
    public boolean checkedUntouchable;

    public boolean dialogDefault;
    public Actor invisible;

    /**
     * State seen at the previous act; it is null before the first act, so the first act treats the
     * state as changed.
     */
    ButtonState lastState;

    /**
     * A non-null value overrides the listener's pressed state in isPressed.
     */
    public Boolean pressed;

    public ButtonExStyle styleEx;
    public Actor unchecked;
    public Actor visible;

    /**
     * Seconds for the offset, scale and down-child fade transitions; zero or less makes down
     * children switch instantly.
     */
    public float transitionTime = 0.1f;

    /**
     * Receives every new state from act, for code that follows the button's state.
     */
    public final Holder<ButtonState> buttonState = LangHelper.holder(ButtonState.up);

    /**
     * Null until the first act, so checkedChange runs once with initial set to true.
     */
    protected Boolean checkedLast = null;
    public boolean decorateDisabled = true;

    public ButtonEx() {
        super();
        // Transform stays off until a positive pressedScale needs it.
        setTransform(false);
    }

    public ButtonState getState() {
        // Disabled outranks pressed, so a disabled button that is held down reports disabled.
        if (isDisabled()) {
            return ButtonState.disabled;
        } else if (isPressed()) {
            return ButtonState.down;
        } else {
            return ButtonState.up;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        ButtonState state = getState();
        if (checkedUntouchable) {
            setTouchable(isChecked ? Touchable.disabled : Touchable.enabled);
        }
        // The null test comes first, so the Boolean is unboxed only once it has been set; the XOR
        // is true when the checked flag differs from the last act.
        if (checkedLast == null || checkedLast ^ isChecked) {
            checkedChange(isChecked, checkedLast == null);
            checkedLast = isChecked;
        }
        if (state != lastState) {
            clickAnimationUpDown(state);
            lastState = state;
            buttonState.set(state);
            if (state == ButtonState.down && styleEx != null && styleEx.pressedToFront) {
                // Integer.MAX_VALUE moves the button to the end of its parent's children, so it
                // draws over its siblings while held.
                setZIndex(Integer.MAX_VALUE);
            }
        } else {
            // The state has not changed, yet the press may be stale: if the listener's pointer is
            // no longer touching the screen, the press is cancelled and released so the button
            // does not stay down.
            if (isPressed()) { // clean hanging state
                ClickListener clickListener = getClickListener();
                int pressedPointer = clickListener.getPressedPointer();

                if (pressedPointer != -1 && !Gdx.input.isTouched(pressedPointer) && clickListener.isPressed()) {
                    clickListener.cancel();
                    clickListener.touchUp(null, 0, 0, clickListener.getPressedPointer(), clickListener.getButton());
                }
            }
        }
        // This local shadows the visible field, hence this.visible below.
        boolean visible = isVisible();
        if (checked != null) {
            checked.setVisible(visible && isChecked);
        }
        if (unchecked != null) {
            unchecked.setVisible(visible && !isChecked);
        }
        if (this.visible != null) {
            this.visible.setVisible(visible);
        }
        if (invisible != null) {
            invisible.setVisible(!visible);
        }
    }

    protected void checkedChange(boolean checked, boolean initial) {
        updateChildrenChecked(getChildren());
    }

    protected void clickAnimationUpDown(ButtonState state) {
        boolean pressed = isPressed();
        boolean disabled = isDisabled();
        ButtonStyle style = getStyle();
        final float x;
        final float y;
        // The pressed pair is used only when the button is enabled, so a disabled press keeps the
        // unpressed offsets.
        if (pressed && !disabled) {
            x = style.pressedOffsetX;
            y = style.pressedOffsetY;
        } else {
            x = style.unpressedOffsetX;
            y = style.unpressedOffsetY;
        }

        if (actor == null) {
            // The helper is a child so it acts with the button; the base Actor draws nothing.
            actor = new Actor();
            actor.setName("fakeActorButtonEx");
            addActor(actor);
        }
        // Clearing first lets a quick release replace a pending press animation; with
        // pressedOffsetY -2, the helper reaches y -2 after ANIMATION_DELAY plus transitionTime.
        actor.clearActions();
        actor.addAction(Actions.sequence(Actions.delay(ANIMATION_DELAY), Actions.moveTo(x, y, transitionTime, Interpolation.exp5Out)));
        // Scale runs only for a positive pressedScale: with 0.9, the helper scales to 0.9 on press
        // and back to 1 on release.
        if (styleEx != null && styleEx.pressedScale > 0) {
            float pressedScale;
            if (pressed) {
                pressedScale = styleEx.pressedScale;
            } else {
                pressedScale = 1f;
            }
            // Transform must be on for the scale set in drawMod to affect how children are drawn.
            setTransform(true);
            actor.addAction(Actions.sequence(Actions.delay(ANIMATION_DELAY), Actions.scaleTo(pressedScale, pressedScale, transitionTime, Interpolation.exp5Out)));
        }
        updateChildrenByState(getChildren(), state);
    }

    /**
     * Walks the whole subtree by name prefix; actors with other names or no name keep their
     * visibility.
     */
    void updateChildrenChecked(SnapshotArray<Actor> list) {
        for (Actor actor : list) {
            String name = actor.getName();
            if (name != null) {
                if (name.startsWith(CHECKED)) {
                    actor.setVisible(isChecked);
                } else if (name.startsWith(UNCHECKED)) {
                    actor.setVisible(!isChecked);
                }
            }
            if (actor instanceof Group) {
                Group group = (Group) actor;
                updateChildrenChecked(group.getChildren());
            }
        }
    }

    /**
     * Only children named after a state change: those for the current state become visible and the
     * rest are hidden. The returned flag covers only this list, not nested groups.
     */
    boolean updateChildrenByState(SnapshotArray<Actor> list, ButtonState state) {
        boolean found = false;
        for (Actor actor : list) {
            ButtonState actorState = ButtonState.fromActorName(actor);
            if (actorState != null) {
                boolean isCurrent = actorState == state;
                actor.clearActions();
                // Down-named children fade only after the first act, once lastState is set, and
                // only with a positive transitionTime; other state children switch at once.
                if (transitionTime > 0 && actorState == ButtonState.down && lastState != null) {
                    if (isCurrent) {
                        actor.setVisible(true);
                        // Alpha starts at zero so the fade-in begins from transparent even if a
                        // fade-out was cut short.
                        actor.getColor().a = 0;
                        actor.addAction(Actions.fadeIn(transitionTime, Interpolation.exp5Out));
                    } else {
                        // Hiding after the fade stops the faded child from being hit by touches.
                        actor.addAction(Actions.sequence(Actions.fadeOut(transitionTime, Interpolation.exp5In), Actions.hide()));
                    }
                } else {
                    actor.getColor().a = 1;
                    actor.setVisible(isCurrent);
                }

                // if at least 1 disabled actor found, true
                found |= actorState == ButtonState.disabled;

            }

            // Groups are searched whether or not their own name matches a state.
            if (actor instanceof Group) {
                Group group = (Group) actor;
                updateChildrenByState(group.getChildren(), state);
            }
        }
        return found;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        drawInternal(batch, parentAlpha);
    }

    void drawInternal(Batch batch, float parentAlpha) {
        ShaderProgram shader = null;
        // The disabled shader applies only with a ButtonExStyle; isDisabled here is the field, not
        // the method.
        if (isDisabled && styleEx != null) {
            shader = styleEx.shaderDisabled;
        }
        GdxHelper.beforeDraw(batch, parentAlpha, shader);
        // Both paths run between the same beforeDraw and afterDraw calls with the chosen shader.
        if (renderer != null) {
            renderContext.button = this;
            renderContext.batch = batch;
            renderContext.parentAlpha = parentAlpha;
            renderContext.shader = shader;
            renderer.call(renderContext);
        } else {
            drawMod(batch, parentAlpha);
        }
        GdxHelper.afterDraw(batch, parentAlpha, shader);
    }

    public void drawMod(Batch batch, float parentAlpha) {
        ButtonState state = getState();
        if (state == ButtonState.disabled && styleEx != null) {
            // With disabledAlpha 0.5 and parentAlpha 1, a disabled button draws at half alpha.
            parentAlpha *= styleEx.disabledAlpha;
        }
        // Skips background selection and the helper offset, drawing as a plain button.
        if (styleEx != null && styleEx.disableOffsetAction) {
            super.draw(batch, parentAlpha);
            return;
        }
        validate();
        boolean pressed = isPressed();
        boolean disabled = isDisabled();
        ButtonStyle style = getStyle();
        if (style != null) {
            // Background priority is disabled, down, checked (checkedOver while hovered), over,
            // then up; if none applies, the background is set to null.
            Drawable drawable = null;
            if (disabled && style.disabled != null) {
                drawable = style.disabled;
            } else if (pressed && style.down != null) {
                drawable = style.down;
            } else if (isChecked && style.checked != null) {
                drawable = (style.checkedOver != null && isOver()) ? style.checkedOver
                        : style.checked;
            } else if (isOver() && style.over != null) {
                drawable = style.over;
            } else if (style.up != null) {
                drawable = style.up;
            }
            setBackground(drawable);
        }
        if (this.actor != null) {
            // Children are moved by the helper's offset only for this draw and moved back
            // afterwards, so layout positions are kept; the helper is itself a child and moves
            // too. Scale is multiplied only while pressed or animating, and restored afterwards.
            float x = this.actor.getX();
            float y = this.actor.getY();
            float scaleX = getScaleX();
            float scaleY = getScaleY();
            if (pressed || this.actor.hasActions()) {
                setScale(this.actor.getScaleX() * scaleX, this.actor.getScaleY() * scaleY);
            }
            Array<Actor> children = getChildren();
            for (int i = 0; i < children.size; i++) {
                Actor child = children.get(i);
                child.moveBy(x, y);
            }
            super.draw(batch, parentAlpha);
            for (int i = 0; i < children.size; i++) {
                Actor child = children.get(i);
                child.moveBy(-x, -y);
            }
            setScale(scaleX, scaleY);
        } else {
            super.draw(batch, parentAlpha);
        }
        Stage stage = getStage();
        ClickListener clickListener = getClickListener();
        // When the stage has actions request rendering and the effective pressed value differs
        // from the listener's, another frame is requested.
        if (stage != null && stage.getActionsRequestRendering() && pressed != clickListener.isPressed()) {
            Gdx.graphics.requestRendering();
        }
    }

    @Override
    public boolean isPressed() {
        return pressed == null ? super.isPressed() : pressed;
    }

    @Override
    public boolean notify(Event event, boolean capture) {
        // On a new touch down, any of the button's click listeners still holding a press is
        // cancelled first, so the new touch starts from a released state.
        if (event instanceof InputEvent && ((InputEvent) event).getType() == InputEvent.Type.touchDown) {
            Array<EventListener> listeners = getListeners();
            for (int i = 0; i < listeners.size; i++) {
                EventListener listener = listeners.get(i);
                if (listener instanceof ClickListener) {
                    ClickListener clickListener = (ClickListener) listener;
                    if (clickListener.isPressed()) {
                        clickListener.cancel();
                    }
                }
            }
        }
        return super.notify(event, capture);
    }

    @Override
    public void setStyle(ButtonStyle style) {
        // A plain ButtonStyle leaves the previous styleEx in place.
        if (style instanceof ButtonExStyle) {
            this.styleEx = (ButtonExStyle) style;
        }
        super.setStyle(style);
    }

    @Override
    public void addActorAfter(Actor actorAfter, Actor actor) {
        // The check requires the actor not to be this button itself.
        LangHelper.validate(actor != this);
        super.addActorAfter(actorAfter, actor);
    }

    @Override
    public void addActorBefore(Actor actorBefore, Actor actor) {
        LangHelper.validate(actor != this);
        super.addActorBefore(actorBefore, actor);
    }

    @Override
    public void addActorAt(int index, Actor actor) {
        LangHelper.validate(actor != this);
        super.addActorAt(index, actor);
    }

    @Override
    public void addActor(Actor actor) {
        LangHelper.validate(actor != this, "actor is the same as this instace " + actor.getName());
        super.addActor(actor);
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
    }

    @Override
    public float getPrefWidth() {
        float prefWidth = super.getPrefWidth();
        // A zero preferred width, as with no background and no sized children, falls back to the
        // current width; for example, 0 becomes a set width of 120.
        if (prefWidth == 0) {
            prefWidth = getWidth();
        }
        return prefWidth;
    }

    @Override
    public float getPrefHeight() {
        float prefHeight = super.getPrefHeight();
        if (prefHeight == 0) {
            prefHeight = getHeight();
        }
        return prefHeight;
    }
}
