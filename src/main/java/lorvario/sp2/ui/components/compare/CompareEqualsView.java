/*
 * Shows itself only while the manager's equals flag is true, rechecking its visibility through a
 * method bound to the model's equals property.
 */
package lorvario.sp2.ui.components.compare;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.sp2.compare.CompareManager;

@Layout
public class CompareEqualsView extends ModelAwareGdxView<CompareManager> {

    @BindMethodHolder(
            @Bind(
                    value = "equals"
            ))
    public void onEqualsChange() {
        setVisible(model.equals.getBoolean());
    }
}
