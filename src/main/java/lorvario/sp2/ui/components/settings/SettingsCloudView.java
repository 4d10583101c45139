/*
 * Cloud save tab. Its three buttons forward to googleAdapter.cloudSave, cloudLoad and cloudCompare
 * on the player model. The Google client subview is bound to googleAdapter.google. A label shows
 * the last-saved value, and the group holding that label is shown or hidden from the same
 * googleAdapter.lastSaved value.
 */
package lorvario.sp2.ui.components.settings;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindVisible;
import lorvario.sp2.player.Player;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.google.GoogleClientView;

@Layout
public class SettingsCloudView extends AbstractPlayerView {
    @Click
    @GdxButton
	public Button cloudCompare;

    @Click
    @GdxButton
	public Button cloudLoad;

    @Click
    @GdxButton
	public Button cloudSave;

    @Autowired
    @Bind("googleAdapter.google")
	public GoogleClientView googleClientView;

    /**
     * The label's text is googleAdapter.lastSaved passed through the googleAdapter.lastSavedText
     * transform.
     */
    @GdxLabel
    @Bind(transform = "googleAdapter.lastSavedText", value = "googleAdapter.lastSaved")
	public Label lastSaved;

    /**
     * Visibility of the whole group follows googleAdapter.lastSaved, so the label and its
     * surroundings appear or disappear together.
     */
    @BindVisible(@Bind("googleAdapter.lastSaved"))
	public Group lastSavedGroup;

    public void cloudSaveClick() {
		model.googleAdapter.cloudSave();
	}

    public void cloudLoadClick() {
		model.googleAdapter.cloudLoad();
	}

    public void cloudCompareClick() {
		model.googleAdapter.cloudCompare();
	}

}
