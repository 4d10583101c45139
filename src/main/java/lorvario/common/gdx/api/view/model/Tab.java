/*
 * Record tying a tab's value to its optional button and view. buttonTouchable keeps the button's
 * original touchable state so it can be restored after being disabled.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.util.lang.AbstractEntity;

public class Tab<M> extends AbstractEntity {

    public M value;

    public Button button;

    public ModelAwareGdxView view;

    public Touchable buttonTouchable;
}
