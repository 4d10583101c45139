/*
 * Debug view over a GameRecorder model: a label shows the recorder's text form, and three buttons
 * either hand off to the model's play and saveFile or re-read that text into the label. Each click
 * handler is named after its button field with a Click suffix.
 */
package lorvario.common.gdx.api.screen.impl.debug;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import lorvario.common.api.layout.Layout;
import lorvario.common.api.platform.PlatformApi;
import lorvario.common.api.system.SystemApi;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.recorder.GameRecorder;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;

@Layout
public class GameRecorderView extends ModelAwareGdxView<GameRecorder> {

    public GameRecorderView() {
    }
    
    @Autowired
    public GdxContextGame game;
    
    @GdxLabel(skin = "system")
    @Bind(transform = ".infoText")
    public Label info;
    
    @Autowired
    public PlatformApi platformApi;
    
    @Click
    @GdxButton(text = "play", skin = "system")
    public TextButton play;
    
    @Click
    @GdxButton(text = "refresh", skin = "system")
    public TextButton refresh;
    
    @Click
    @GdxButton(text = "saveFile", skin = "system")
    public TextButton saveFile;
    
    @Autowired
    public SystemApi systemApi;
    
    /**
     * Builds the text in the builder that clearSB returns instead of creating a new string; the
     * Bind transform on info reads this text.
     */
    public CharSequence getInfoText() {
        return clearSB().append(model.toString());
    }
    
    /**
     * Reads the recorder's current state again, so the label can catch up after playback or
     * recording has changed it.
     */
    public void refreshClick() {
        info.setText(getInfoText());
    }
    
    public void playClick() {
        model.play();
    }
    
    public void saveFileClick() {
        model.saveFile();
    }

}
