/*
 * Links a Slider and a ScrollPaneEx along one axis so that each follows the other. connect() maps
 * the slider to 0..1 and adds a helper actor whose act copies the pane's scroll percent into the
 * slider every frame. It also registers this object on the slider, so that slider changes set the
 * pane's scroll percent. The pane comes from registryScrollAdapter when that is set, otherwise
 * from scrollPane. After an afterBuildLayout event, or a call to setScrollPercent,
 * widgetSizeChanged hides the slider when the content fits and otherwise sizes its knob to the
 * visible share.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPaneEx;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import lorvario.util.lang.Callable;
import lorvario.util.lang.event.PayloadEvent;

public class SliderAndScrollPaneConnection implements EventListener, Callable.CP<PayloadEvent> {

    public Slider slider;

    public RegistryScrollAdapter<?, ?> registryScrollAdapter;

    public boolean horizontal = true;

    public boolean resizeKnob = true;

    public Actor sliderBg;

    public float minKnobSize;

    /**
     * slider position is inverted
     */
    public boolean invertSliderPos = false;
    /**
     * Raised while the frame copy writes into the slider, so handle() swallows the resulting
     * change event instead of writing it back to the pane.
     */
    private boolean skipListenerSet = false;

    /**
     * The adapter's pane wins over the plain scrollPane field whenever an adapter is set.
     */
    private ScrollPaneEx getScrollPane() {
        if (registryScrollAdapter == null) {
            return scrollPane;
        }
        return registryScrollAdapter.scroll;
    }

    public ScrollPaneEx scrollPane;

    /**
     * Needs registryScrollAdapter to be set.
     */
    public void scrollToById(int id, boolean animated){
        registryScrollAdapter.scrollToById(id, horizontal, animated);
    }

    public void connect() {
        // The knob's minimum size at connect time becomes the lower bound for resized knobs.
        // setSliderKnobSize later overwrites that style value, so this must be read before any
        // resize.
        minKnobSize = horizontal ? slider.getStyle().knob.getMinWidth() :slider.getStyle().knob.getMinHeight();
        slider.setRange(0f, 1f);
        // One step per pixel of slider length, e.g. a 200 px wide slider gets a step of 0.005.
        slider.setStepSize(1f / (horizontal ? slider.getWidth() : slider.getHeight()));

        // keep slider in sync with scroll position
        slider.getParent().addActor(new Actor() {
            @Override
            public void act(float delta) {
                float percent = horizontal ? getScrollPane().getScrollPercentX() : getScrollPane()
                        .getScrollPercentY();
                if (invertSliderPos) {
                    // Mirrored against the maximum of 1, e.g. a pane at 0.25 puts the slider at
                    // 0.75.
                    percent = slider.getMaxValue() - percent;
                }

                // A NaN percent stays NaN through the mirroring, so this single check covers both
                // cases.
                if (Float.isNaN(percent)) return;

                skipListenerSet = true;
                slider.setValue(percent);
                skipListenerSet = false;
                scrollPercent = percent;
            }
        });

        slider.addListener(this);

        if (registryScrollAdapter != null) {
            // Listens to the adapter for afterBuildLayout so the knob is resized when the content
            // changes.
            registryScrollAdapter.events.addListener(this);
        }
        // An inverted connection starts from scrollPercent 1 and applies it at once through
        // widgetSizeChanged.
        if (invertSliderPos) {
            scrollPercent = 1;
            widgetSizeChanged();
        }
    }

    @Override
    public boolean handle(Event event) {
        if (event.getTarget() == slider) {
            if (skipListenerSet) {
                skipListenerSet = false;
                return false;
            }

            if (event instanceof ChangeListener.ChangeEvent) {
                // With the 0..1 range set in connect, the percent equals the slider value.
                float percent = slider.getPercent();
                if (invertSliderPos) {
                    percent = slider.getMaxValue() - slider.getPercent();
                }

                if (horizontal) {
                    getScrollPane().setScrollPercentX(percent);
                } else {
                    getScrollPane().setScrollPercentY(percent);
                }
            }

        }
        return false;
    }

    @Override
    public void call(PayloadEvent event) {
        // Every other event type is ignored.
        if (event.getType() == RegistryScrollEvent.afterBuildLayout) {
            if (invertSliderPos) {
                // Recomputes the stored percent from the slider's current position, mirrored,
                // before the layout-driven resize reapplies it.
                scrollPercent = slider.getMaxValue() - slider.getPercent();
            }
            widgetSizeChanged();
        }
    }

    public void widgetSizeChanged() {
        ScrollPaneEx scrollPane = getScrollPane();
        Actor widget = scrollPane.getWidget();

        float pref;
        float sizeReal;
        if (horizontal) {
            if (widget instanceof Widget) {
                pref = ((Widget) widget).getPrefWidth();
            } else {
                pref = widget.getWidth();
            }
            sizeReal = scrollPane.getWidth();
        } else {
            if (widget instanceof Widget) {
                pref = ((Widget) widget).getPrefHeight();
            } else {
                pref = widget.getHeight();
            }
            sizeReal = scrollPane.getHeight();
        }

        // The content is no larger than the viewport, so there is nothing to scroll and the slider
        // and its background are hidden.
        if (pref <= sizeReal) {
            slider.setVisible(false);
            if (sliderBg != null) {
                sliderBg.setVisible(false);
            }
        } else {
            if (resizeKnob) {
                // The knob length works out to sizeReal squared divided by pref. For pref 300 and
                // sizeReal 100: overSize 200, round 2, knob 100/3, about 33.3, floored at
                // minKnobSize.
                float overSize = pref - sizeReal;
                float round = overSize / sizeReal;
                float sz = sizeReal / (round + 1);
                setSliderKnobSize(Math.max(minKnobSize, sz));
            }
            slider.setVisible(true);
            if (sliderBg != null) {
                sliderBg.setVisible(true);
            }
        }
        // Read through the overridable getter, then pushed into both the slider and the pane so
        // they agree after a resize.
        scrollPercent = getScrollPercent();
        slider.setValue(scrollPercent);

        if (horizontal) {
            scrollPane.setScrollPercentX(scrollPercent);
            // Aligns the visual scroll with the scroll position just set.
            scrollPane.visualScrollX(scrollPane.getScrollX());
        } else {
            scrollPane.setScrollPercentY(scrollPercent);
            scrollPane.visualScrollY(scrollPane.getScrollY());
        }
    }

    protected void setSliderKnobSize(float sz) {
        NinePatchDrawable p;
        if (slider.getStyle().knob instanceof NinePatchDrawable) {
            p = (NinePatchDrawable) slider.getStyle().knob;
        } else {
            p = null;
        }

        if (horizontal) {
            if (p != null) {
                float padSize = p.getLeftWidth() + p.getRightWidth();
                // A nine-patch knob never shrinks below its fixed edges, e.g. left 4 plus right 4
                // gives at least 8.
                if (sz < padSize) {
                    sz = padSize;
                }
            }
            slider.getStyle().knob.setMinWidth(sz);
        } else {
            if (p != null) {
                float padSize = p.getTopHeight() + p.getBottomHeight();
                if (sz < padSize) {
                    sz = padSize;
                }
            }
            slider.getStyle().knob.setMinHeight(sz);
        }
    }

    protected float getScrollPercent() {
        return scrollPercent;
    }

    public float scrollPercent;

    /**
     * With an inverted slider the stored value is mirrored, e.g. 0.2 becomes 0.8, before
     * widgetSizeChanged applies it to the slider and the pane.
     */
    public void setScrollPercent(float scrollPercent){
        this.scrollPercent = scrollPercent;
        if (invertSliderPos) {
            this.scrollPercent = this.slider.getMaxValue() - scrollPercent;
        }
        widgetSizeChanged();
    }
}
