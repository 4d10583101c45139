/*
 * Comparison header that binds two injected state adapters, one to the manager's local state and
 * one to its remote state.
 */
package lorvario.sp2.ui.components.compare;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.sp2.compare.CompareManager;

@Layout
public class CompareHeaderView extends ModelAwareGdxView<CompareManager> {
    @Autowired
    @Bind("local")
    public CompareStateAdapter local;

    @Autowired
    @Bind("remote")
    public CompareStateAdapter remote;
}
