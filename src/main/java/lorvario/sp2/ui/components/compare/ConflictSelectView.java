/*
 * Two buttons that pass the user's choice in a conflict to the manager, one resolving with the
 * local side and one with the remote side.
 */
package lorvario.sp2.ui.components.compare;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.sp2.compare.CompareManager;

@Layout
public class ConflictSelectView extends ModelAwareGdxView<CompareManager> {
    @GdxButton
    @Click
    public Button selectLocalButton;

    @GdxButton
    @Click
    public Button selectRemoteButton;

    public void selectLocalButtonClick() {
        model.conflictResolveLocal();
    }

    public void selectRemoteButtonClick() {
        model.conflictResolveRemote();
    }
}
