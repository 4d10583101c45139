/*
 * Editor view for a WorldEditor, holding one WorldControl bound to the editor's world property.
 */
package lorvario.sp2.ui.components.edit;

import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.sp2.edit.WorldEditor;
import lorvario.sp2.ui.components.world.WorldControl;

public class WorldEditorView extends ModelAwareGdxView<WorldEditor> {

    @Autowired
    @Bind("world")
    public WorldControl world;

}
