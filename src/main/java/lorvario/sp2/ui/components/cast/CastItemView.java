/*
 * One row in the cast list. Binding a CastItem sets the row's icon from the item's info id, and
 * the name label is bound to info.name. A click selects the item in the player's cast selection.
 * Whenever that selection changes, each row compares itself with the selected item and switches
 * its label style and the selected marker.
 */
package lorvario.sp2.ui.components.cast;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.sp2.player.PlayerApi;
import lorvario.sp2.player.cast.CastItem;
import lorvario.sp2.ui.SupaplexUIApi;

@Layout
public class CastItemView extends ModelAwareGdxView<CastItem> {
    @Click
    @GdxButton
    public Button button;

    public Image icon;

    public Actor selected;

    @GdxLabel
    @Bind("info.name")
    public Label name;

    @Autowired
    public PlayerApi playerApi;

    @Autowired
    public SupaplexUIApi supaplexUIApi;

    @Override
    protected void onBind(CastItem data) {
        super.onBind(data);

        Drawable objDrawable = supaplexUIApi.getObjDrawable(data.info.id);
        icon.setDrawable(objDrawable);
    }

    public void buttonClick() {
        playerApi.castSelection.select(model);
    }

    /**
     * These styles are shared by every row. They are built lazily from the first row's label
     * style, so the selected style differs only by its white font color.
     */
    static Label.LabelStyle defaultNameStyle;
    static Label.LabelStyle selectedNameStyle;

    @BindMethodHolder(@Bind(".playerApi.castSelection.selected"))
    public void onSelectedUpdate() {
        CastItem selectedItem = playerApi.castSelection.selected.get();

        // This is an identity comparison: only the exact selected instance counts, and a null
        // selection leaves every row unselected.
        boolean isSelected = model == selectedItem;

        if (defaultNameStyle == null) {
            Label.LabelStyle style = name.getStyle();
            defaultNameStyle = new Label.LabelStyle(style);

            selectedNameStyle = new Label.LabelStyle(defaultNameStyle);

            selectedNameStyle.fontColor = Color.WHITE;
        }

        name.setStyle(isSelected ? selectedNameStyle : defaultNameStyle);

        ActorHelper.fade(selected, isSelected);
    }
}
