/*
 * Keeps a scroll pane's content size and scroll position in step with a ViewportFloat model, whose
 * window is a sub-rectangle of its bounds, and turns mouse-wheel and pinch gestures into zoom and
 * pan of that window. On each frame the scroll pane's draw resizes the container so the window
 * fills the visible area. While the user is scrolling, it copies the scroll percent into the
 * window; otherwise it pushes the window position into the scroll pane. The container draws its
 * own content first and then calls renderer. init must run before use, because it installs the
 * pane and chains pane, gestureAdapter and gestureListener.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPaneEx;

import lorvario.common.gdx.util.actor.ActorGestureAdapter;
import lorvario.common.gdx.util.actor.GestureEvent;
import lorvario.util.lang.Callable;
import lorvario.util.math.RectFloat;
import lorvario.util.math.ViewportFloat;

public class ViewportScrollView extends ModelAwareGdxView<ViewportFloat> {

    /**
     * Draw world objects inside container.
     */
    public Callable.CP2<ViewportScrollView, Batch> renderer;

    public final Container container = new Container() {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            if (renderer != null) {
                renderer.call(ViewportScrollView.this, batch);
            }
        }
    };

    public final ActorGestureAdapter gestureAdapter = new ActorGestureAdapter();
    /**
     * Factor applied to a wheel event's scroll amount before it is passed to window.expand; a
     * scroll amount of 1 passes 20.
     */
    public float scrollZoomMultiplier = 20f;

    /**
     * Copy of the window taken when a pinch starts; every PINCH event rebuilds the window from
     * this copy, so pan and zoom are not compounded across events.
     */
    public final RectFloat pinchInitialWindow = new RectFloat();

    /**
     * Hold the initial pointer positions of the most recent pinch event.
     */
    public final Vector2 pip1 = new Vector2();
    public final Vector2 pip2 = new Vector2();

    public final ScrollPaneEx scroll = new ScrollPaneEx(container) {

        @Override
        public void draw(Batch batch, float parentAlpha) {
            float sw = scroll.getScrollWidth();
            float sh = scroll.getScrollHeight();
            RectFloat b = model.bounds;
            RectFloat w = model.window;
            // Forces the window's aspect ratio to match the visible scroll area, so content is
            // scaled equally on both axes.
            w.setRatio(sw / sh, true);

            // The container is sized so the window maps onto the visible area; for example, sw
            // 400, bounds width 1000 and window width 200 give a container 2000 wide.
            float cw = sw * b.w / w.w;
            float ch = sh * b.h / w.h;

            // Layout is redone only when the size changes; invalidate and validate refresh the
            // scroll limits that syncScroll reads through getMaxX and getMaxY.
            if (container.getWidth() != cw || container.getHeight() != ch) {
                container.size(cw, ch);
                container.setSize(cw, ch);
                invalidate();
                validate();

                syncScroll();
            }

            // While the user drags, the pane drives the model. A NaN percent, which occurs when
            // there is no scroll range, is treated as 0.
            if (isScrolling()) {
                float sx = getScrollPercentX();
                sx = Float.isNaN(sx) ? 0 : sx;
                float sy = getScrollPercentY();
                sy = Float.isNaN(sy) ? 0 : sy;

                // Maps the percent onto the free range 0..b.w-w.w; for example, b.w 1000, w.w 200
                // and sx 0.5 give w.x 400.
                w.x = (b.w - w.w) * sx;
                w.y = (b.h - w.h) * sy;
                model.validate();
            } else {
                // When not scrolling, the model drives the pane: pixels = maxX * w.x / (b.w -
                // w.w), with 0 when the window is as wide as the bounds. Both the scroll amount
                // and the visual amount are set, so the pane jumps straight there.
                float x = b.w - w.w != 0 ? getMaxX() * w.x / (b.w - w.w) : 0;
                scrollX(x);
                visualScrollX(x);
                float y = b.h - w.h != 0 ? getMaxY() * w.y / (b.h - w.h) : 0;
                scrollY(y);
                visualScrollY(y);
            }
            // Drawn only after syncing, so the frame uses the updated size and position.
            super.draw(batch, parentAlpha);
        }
    };

    /**
     * Translates gesture events into changes of the model window, calling model.validate after
     * each change.
     */
    final Callable.CP<GestureEvent> gestureListener = new Callable.CP<GestureEvent>() {
        final RectFloat pinchInitialRect = new RectFloat();
        final RectFloat pinchRect = new RectFloat();

        @Override
        public void call(GestureEvent e) {
            RectFloat w = model.window;
            RectFloat b = model.bounds;

            switch (e.type) {
                case SCROLLED:
                    // The sign of scrollAmount decides whether the window grows or shrinks.
                    w.expand(e.scrollAmount * scrollZoomMultiplier);
                    model.validate();
                    break;
                case PINCH:

                    pip1.set(e.pinchInitialPointer1);
                    pip2.set(e.pinchInitialPointer2);

                    // The bounding box of the two initial pointers identifies a pinch gesture:
                    // events with the same initial pointers belong to the same gesture.
                    pinchRect.setPos(e.pinchInitialPointer1.x, e.pinchInitialPointer1.y);
                    pinchRect.setSize(0, 0);
                    pinchRect.add(e.pinchInitialPointer2.x, e.pinchInitialPointer2.y);

                    // a new pinch gesture started, remember the window it started from
                    if (!pinchRect.equals(pinchInitialRect)) {
                        pinchInitialRect.set(pinchRect);
                        pinchInitialWindow.set(w);
                    }

                    // The shift from the initial midpoint to the current midpoint is the pan in
                    // screen units. Dividing by the container's size per bounds unit converts it
                    // to model units, and y is negated.
                    float ix = (e.pinchInitialPointer1.x + e.pinchInitialPointer2.x) / 2;
                    float iy = (e.pinchInitialPointer1.y + e.pinchInitialPointer2.y) / 2;

                    float x = (e.pinchPointer1.x + e.pinchPointer2.x) / 2;
                    float y = (e.pinchPointer1.y + e.pinchPointer2.y) / 2;

                    float xScale = container.getWidth() / b.w;

                    float yScale = container.getHeight() / b.h;

                    // Ratio of initial to current pointer spacing; spreading the fingers from 100
                    // to 200 gives z 0.5, which is passed to scaleFromCenter.
                    float z = (e.pinchInitialPointer1.dst(e.pinchInitialPointer2)) / (e.pinchPointer1.dst(e.pinchPointer2));

                    // Restarts from the window as it was at pinch start, so z and the pan are
                    // absolute for the gesture.
                    w.set(pinchInitialWindow);

                    w.moveBy((ix - x) / xScale, -(iy - y) / yScale);
                    w.scaleFromCenter(z);
                    model.validate();

                    // Pushes the new window position into the scroll pane immediately instead of
                    // waiting for the next draw.
                    syncScroll();
                    break;
            }
        }
    };

    @Override
    public void init() {
        super.init();

        setView(scroll);
        // The gesture adapter receives the pane's input events and forwards recognized gestures to
        // gestureListener.
        scroll.addListener(gestureAdapter);
        gestureAdapter.addListener(gestureListener);
    }

    @Override
    protected void onBind(ViewportFloat model) {
        super.onBind(model);
    }

    @Override
    protected void onUnbind(ViewportFloat model) {
        super.onUnbind(model);
    }

    /**
     * Same window-to-pixel mapping as the draw branch, but through setScrollX and setScrollY; used
     * after a container resize and after a pinch.
     */
    void syncScroll() {
        RectFloat w = model.window;
        RectFloat b = model.bounds;
        float x = b.w - w.w != 0 ? scroll.getMaxX() * w.x / (b.w - w.w) : 0;
        scroll.setScrollX(x);
        scroll.visualScrollX(x);
        float y = b.h - w.h != 0 ? scroll.getMaxY() * w.y / (b.h - w.h) : 0;
        scroll.setScrollY(y);
        scroll.visualScrollY(y);
    }

}
