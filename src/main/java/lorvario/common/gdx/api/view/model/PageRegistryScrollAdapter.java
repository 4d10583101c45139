/*
 * Adds a selection callback to a registry scroll adapter. After a scroll, a view removal or a
 * layout, it reports the model of the page that sits centered in the scroll pane.
 */
package lorvario.common.gdx.api.view.model;

import lorvario.util.lang.Callable;
import lorvario.util.math.Dir;

public class PageRegistryScrollAdapter<M, V extends ModelAwareGdxView<M>>
		extends RegistryScrollAdapter<M, V> {

	public Callable.CP<M> callable;
	
	@Override
	public void scrollTo(Dir dir) {
		super.scrollTo(dir);
		scroll.updateVisualScroll();
		notifySelected();
	}
	
	private void notifySelected() {
		if (callable != null) {
			int index = 0;
			for (V v : views) {
				// This is the scroll x at which the view is centered: scroll width 400, view width
				// 200 and view x 500 give 400.
				int x = (int) (v.getView().getX() - (scroll.getWidth() - v.getView().getWidth()) / 2);
				int sx = (int) scroll.getScrollX();
				// Raising index blocks further calls, so only the first centered view is reported.
				if (index == 0 && sx == x) {
					callable.call(v.getModel());
					++index;
				}
			}
		}
	}
	
	@Override
	void removeView(M m, V v) {
		super.removeView(m, v);
		notifySelected();
	}
	
	@Override
	public void buildLayout() {
		super.buildLayout();
		notifySelected();
	}
	
}
