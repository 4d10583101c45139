/*
 * Diff screen whose close button just asks the manager to close the comparison.
 */
package lorvario.sp2.ui.components.compare;

import lorvario.common.api.layout.Layout;

@Layout
public class CompareView extends DiffView {
    @Override
    public void closeButtonClick() {
        model.compareClose();
    }
}
