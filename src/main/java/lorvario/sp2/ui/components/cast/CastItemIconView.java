/*
 * Shows one icon for an object id string: on bind it asks SupaplexUIApi for that id's drawable and
 * sets it on icon. CastView creates these views to place icons above the selected cast item's
 * text.
 */
package lorvario.sp2.ui.components.cast;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.player.PlayerApi;
import lorvario.sp2.ui.SupaplexUIApi;

@Layout
public class CastItemIconView extends ModelAwareGdxView<String> {

    @Autowired
    public PlayerApi playerApi;

    @Autowired
    public SupaplexUIApi supaplexUIApi;

    public Image icon;

    @Override
    protected void onBind(String data) {
        super.onBind(data);
        Drawable objDrawable = supaplexUIApi.getObjDrawable(data);
        icon.setDrawable(objDrawable);
    }
}
