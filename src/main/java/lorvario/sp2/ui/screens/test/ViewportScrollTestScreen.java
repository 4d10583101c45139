/*
 * Binds a scroll view to a viewport model over a stretched image and prints the view's live state
 * in two labels. init sets 1111×1111 bounds with a 555×555 window at (333,333), puts the image in
 * the view's container, keeps the scroll bars visible and binds the viewport. It then runs
 * updateRunnable once. That runnable rewrites both labels and re-posts itself, so the readout
 * keeps refreshing from then on.
 */
package lorvario.sp2.ui.screens.test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPaneEx;
import com.badlogic.gdx.utils.Scaling;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.screen.Screen;
import lorvario.common.gdx.api.view.model.ViewportScrollView;
import lorvario.context.annotations.Autowired;
import lorvario.util.math.RectFloat;
import lorvario.util.math.ViewportFloat;

@Layout
public class ViewportScrollTestScreen extends Screen {

    @Autowired("sp2>base")
    public Image image;

    @GdxLabel(skin = "system")
    public Label info1;
    @GdxLabel(skin = "system")
    public Label info2;

    @Autowired
    public ViewportScrollView view;

    public final ViewportFloat viewport = new ViewportFloat();
    /**
     * Reports the scrolling flag, the pinch start window, scroll percentages, the viewport window
     * and the container size; the two pinch points go on the second label.
     */
    final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            final ScrollPaneEx s = view.scroll;
            RectFloat w = viewport.window;
            Container c = view.container;
            RectFloat piw = view.pinchInitialWindow;

            // Numbers print rounded by %.0f, and scroll percentages are scaled by 100, so 0.5
            // shows as 50.
            String info1Text = String.format(
                    "sc=%s, piw=%.0f, %.0f, %.0f, %.0f, sp=%.0f, %.0f, w=%.0f, %.0f, %.0f, %.0f, c=%.0f, %.0f",
                    s.isScrolling(),
                    piw.x, piw.y, piw.w, piw.h,
                    s.getScrollPercentX() * 100f, s.getScrollPercentY() * 100f,
                    w.x, w.y, w.w, w.h,
                    c.getWidth(), c.getHeight()
            );
            info1.setText(info1Text);
            String info2Text = String.format("pip1=%.0f, %.0f, pip2=%.0f, %.0f",
                    view.pip1.x, view.pip1.y, view.pip2.x, view.pip2.y
            );
            info2.setText(info2Text);

            // refresh again on the next frame
            Gdx.app.postRunnable(updateRunnable);
        }
    };



    @Override
    public void init() {
        super.init();
        viewport.bounds.set(0, 0, 1111, 1111);
        viewport.window.set(333, 333, 555, 555);
        view.container.setActor(image);
        view.scroll.setFadeScrollBars(false);
        view.bind(viewport);
        image.setScaling(Scaling.stretch);
        // Only this first run is direct; every later run comes through Gdx.app.postRunnable, which
        // runs it on the rendering thread.
        updateRunnable.run();
    }

}
