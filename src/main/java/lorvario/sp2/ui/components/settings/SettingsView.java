/*
 * Settings window that holds four tab views (audio, visual, input and cloud), each bound to the
 * player model. It switches between them with a TabsAdapter driven by the mode holder. init
 * registers each tab's button and view, sets the adapter's flags, binds the adapter to mode, and
 * fills the version label from the running game instance. Only the close button forwards to the
 * model.
 */
package lorvario.sp2.ui.components.settings;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.common.TabsAdapter;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;

@Layout
public class SettingsView extends AbstractPlayerView {

	@Autowired
    public GdxViewApi gdxViewApi;

	@GdxLabel
    public Label version;

	@Autowired
    public TabsAdapter<SettingsViewMode> tabs;

    @Autowired
    @Bind
	public SettingsAudioView audio;

    @GdxButton
	public Button audioButton;

    @Autowired
    @Bind
	public SettingsCloudView cloud;

    @GdxButton
	public Button cloudButton;

    @Autowired
    @Bind
	public SettingsInputView input;

    @GdxButton
	public Button inputButton;

    /**
     * Holds the selected tab and starts on audio. tabs is bound to it at the end of init.
     */
    public final Holder<SettingsViewMode> mode = LangHelper.holder(SettingsViewMode.audio);

    @Click
    @GdxButton(dialogDefault = true)
	public Button closeButton;

    @Autowired
    @Bind
	public SettingsVisualView visual;

    @GdxButton
	public Button visualButton;

    @Override
	public void init() {
		super.init();

		// All four tabs are registered before tabs.bind(mode), so the holder's current value
		// refers to a tab that already exists.
		tabs.addTab(SettingsViewMode.audio, audioButton, audio);
		tabs.addTab(SettingsViewMode.visual, visualButton, visual);
		tabs.addTab(SettingsViewMode.input, inputButton, input);
		tabs.addTab(SettingsViewMode.cloud, cloudButton, cloud);
		tabs.selectedButtonToFront = true;
		tabs.unselectedButtonToBack = true;
		tabs.selectedButtonDisabled = true;
		tabs.toggleViewVisibility = true;

		// Binding is the last tab step, after the flags are set.
		tabs.bind(mode);

        // The version text comes from the global game instance, not from the bound model.
        version.setText(GdxContextGame.instance.versionName);
	}

    public void closeButtonClick() {
		model.onSettings_close();
	}
}
