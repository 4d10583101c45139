/*
 * Page indicator holding on and off images, whose alphas PagesView cross-fades by scroll position.
 */
package lorvario.sp2.ui.components.common;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.api.view.model.GdxView;

@Layout
public class PageLed extends GdxView {
	public Image on;
	public Image off;
}
