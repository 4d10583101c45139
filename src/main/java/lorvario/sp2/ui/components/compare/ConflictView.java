/*
 * Diff screen for a conflict that appends the local/remote choice buttons below the diff rows.
 * Closing resolves the conflict with null instead of a side.
 */
package lorvario.sp2.ui.components.compare;

import lorvario.common.api.layout.Layout;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;

@Layout
public class ConflictView extends DiffView {

    @Autowired
    @Bind
    public ConflictSelectView select;

    @Override
    public void closeButtonClick() {
        model.conflictResolve(null);
    }

    @Override
    void buildTable() {
        super.buildTable();
        table.add(select.getView()).row();
    }
}
