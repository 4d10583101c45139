/*
 * Dialog that lists the player's cast items in one column and shows details for the selected one.
 * playerApi.castSelection holds the selection: CastItemView rows write to it, and this view
 * rebuilds its text pane whenever it changes. The rebuilt pane puts a wrapped grid of object icons
 * above the item's text. Closing goes through the player model's castHide.
 */
package lorvario.sp2.ui.components.cast;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.common.gdx.api.view.model.RegistryScrollAdapter;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.sp2.player.PlayerApi;
import lorvario.sp2.player.cast.CastItem;
import lorvario.sp2.ui.SupaplexUIApi;
import lorvario.sp2.ui.components.common.AbstractPlayerView;

@Layout
public class CastView extends AbstractPlayerView {

    @GdxLabel(ex = false)
    public Label text;

    @Click
    @GdxButton(dialogDefault = true)
    public Button closeButton;

    @Autowired
    public GdxViewApi gdxViewApi;

    @Autowired
    public PlayerApi playerApi;

    @Autowired
    public SupaplexUIApi supaplexUIApi;

    @Autowired
    @Bind(".playerApi.castItems")
    public RegistryScrollAdapter<CastItem, CastItemView> items;

    public ScrollPane textScroll;

    @Override
    public void init() {
        super.init();

        items.columns = 1;

        // Both panes scroll only vertically and share the scroll style from SupaplexUIApi.
        textScroll.setScrollingDisabled(true, false);
        items.scroll.setScrollingDisabled(true, false);

        ScrollPane.ScrollPaneStyle style = supaplexUIApi.getScrollPaneStyle();
        items.scroll.setStyle(style);
        textScroll.setStyle(style);
    }

    public void closeButtonClick() {
        model.castHide();
    }

    @BindMethodHolder(@Bind(".playerApi.castSelection.selected"))
    public void onSelectedChange() {
        CastItem selected = playerApi.castSelection.selected.get();

        // A fresh table is built on every selection change and swapped into textScroll, which
        // drops the previous icons.
        Table table = new Table();

        if (selected != null) {
            text.setText(selected.info.text);

            // lay out icons above the text, wrapping rows to the scroll width
            String[] ids = selected.info.showIds;
            float w = textScroll.getWidth();
            if (ids != null) {
                Table t2 = new Table();
                table.add(t2).row();
                int c = 0;
                for (String id : ids) {
                    CastItemIconView v = gdxViewApi.createView(CastItemIconView.class);
                    v.bind(id);
                    Actor a = v.getView();
                    t2.add(a);

                    float aw = a.getWidth();

                    // This check ends a row once one more icon would not fit. Example with w = 100
                    // and icons 30 wide: the first icon gives 0 + 60 = 60 < 100, so c becomes 1.
                    // The second gives 30 + 60 = 90 < 100, so c becomes 2. The third gives 60 + 60
                    // = 120 >= 100, so the row breaks after three icons and c resets.
                    if (c * aw + 2 * aw >= w) {
                        t2.row();
                        c = 0;
                    } else {
                        c++;
                    }
                }
            }
        } else {
            text.setText("");
        }

        // The text label takes the last row and fills the remaining space. With no selection, the
        // table holds only the emptied label.
        table.add(text).expand().fill();

        textScroll.setActor(table);
        // Scroll is reset to the top-left, so each newly selected item starts at its beginning.
        textScroll.setScrollX(0);
        textScroll.setScrollY(0);
    }
}
