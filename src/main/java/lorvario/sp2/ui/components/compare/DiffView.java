/*
 * Base for comparison screens. On bind it fills a scrolling table with the header, then each level
 * set followed by its level rows, then the equals row. On unbind it empties the table and disposes
 * the views it created. The set and level views are created anew on each bind, while the header
 * and equals views are injected and reused. Subclasses decide what closing means and may add rows
 * after the others.
 */
package lorvario.sp2.ui.components.compare;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutTable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.sp2.compare.Compare2Level;
import lorvario.sp2.compare.Compare2LevelSet;
import lorvario.sp2.compare.CompareManager;
import lorvario.sp2.compare.CompareManagerEvent;
import lorvario.sp2.ui.SupaplexUIApi;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.PayloadEvent;

public abstract class DiffView extends ModelAwareGdxView<CompareManager> {
    @Click
    @GdxButton(dialogDefault = true)
    public Button closeButton;

    @Autowired
    public SupaplexUIApi supaplexUIApi;

    public ScrollPane scroll;

    /**
     * The table is created once and handed to the scroll pane in init, so later builds replace
     * only its children.
     */
    public final LayoutTable table = new LayoutTable();

    @Autowired
    @Bind
    public CompareHeaderView header;

    @Autowired
    @Bind
    public CompareEqualsView equals;

    @Autowired
    public GdxViewApi gdxViewApi;

    @Autowired
    public ScreenApi screenApi;

    /**
     * Only views created in buildTable are kept here; the injected header and equals views stay
     * out, so clearTable never disposes them.
     */
    final Array<ModelAwareGdxView<?>> views = LangHelper.array();

    @Override
    public void init() {
        super.init();

        ScrollPane.ScrollPaneStyle style = supaplexUIApi.getScrollPaneStyle();
        scroll.setStyle(style);
        scroll.setActor(table);
    }


    public abstract void closeButtonClick();

    @Override
    protected void onBind(CompareManager model) {
        super.onBind(model);

        buildTable();

    }

    @Override
    protected void onUnbind(CompareManager comp) {
        clearTable();

        super.onUnbind(comp);
    }

    @BindMethodEvents(
            @Bind(
                    value = "events"
            )
    )
    public void onEvent(PayloadEvent e) {
        // For expandedToggled the payload is the toggled Compare2LevelSet; every other event type
        // falls to the default case and is ignored.
        CompareManagerEvent t = (CompareManagerEvent) e.getType();
        switch (t) {
            case expandedToggled:
                Compare2LevelSet set = (Compare2LevelSet) e.getPayload();
                boolean expanded = set.expanded.getBoolean();

                for (Compare2Level level : set.levels) {
                    // Each level row is looked up by its model through the screen API and animated
                    // in or out to match the set's new expanded state.
                    Compare2LevelView view = screenApi.findView(Compare2LevelView.class, level);
                    table.animate(view, expanded);
                }
                break;
            default:
                break;
        }
    }

    void clearTable() {
        // Children are removed from the table first, then the created views are disposed and the
        // list is emptied for the next build.
        table.clearChildren();
        for (ModelAwareGdxView<?> view : views) {
            gdxViewApi.disposeView(view);
        }
        views.clear();
    }

    void buildTable() {
        clearTable();
        table.add(header.getView()).row();
        for (Compare2LevelSet set : model.sets) {
            Compare2LevelSetView setView = gdxViewApi.createView(Compare2LevelSetView.class);
            views.add(setView);

            table.add(setView.getView()).row();
            setView.bind(set);

            boolean expanded = set.expanded.getBoolean();
            for (Compare2Level level : set.levels) {
                Compare2LevelView levelView = gdxViewApi.createView(Compare2LevelView.class);
                views.add(levelView);

                table.add(levelView.getView()).row();
                levelView.bind(level);
                // Level rows start hidden when their set is collapsed. For example, a set of three
                // levels with expanded false adds four rows, three of them invisible.
                levelView.setVisible(expanded);
            }
        }

        table.add(equals.getView()).row();
    }

}
