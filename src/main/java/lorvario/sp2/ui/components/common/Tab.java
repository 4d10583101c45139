/*
 * Holds one tab's value, button and view, plus whether TabsAdapter last marked it selected.
 */
package lorvario.sp2.ui.components.common;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.util.lang.AbstractEntity;

public class Tab<M> extends AbstractEntity {
	
	public boolean selected;
	
	public Button button;
	
	public M value;
	
	public ModelAwareGdxView view;
	
}
