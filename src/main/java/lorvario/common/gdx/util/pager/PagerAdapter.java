/*
 * Drives a fixed list of views from a Pager's current page. When an item enters the page at index
 * idx, the view at that index is bound to it, and before an item leaves, that view is unbound. The
 * next and prev buttons follow the pager's flags and step the page.
 */
package lorvario.common.gdx.util.pager;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Bind;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryListener;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.lang.registry.impl.RegistryImpl;

public class PagerAdapter<M, V extends ModelAwareGdxView<M>> extends BindableImpl<Pager<M>> implements
		RegistryListener<M> {

	@GdxButton
	@Bind("haveNextPage")
	@Click
	public Button nextButton;

	@GdxButton
	@Bind("havePrevPage")
	@Click
	public Button prevButton;

	/**
	 * Must hold a view for every index a page can reach, that is at least pageSize views, since
	 * lookups go by the item's page index.
	 */
	public final Registry<V> views = RegistryImpl.<V> create();

	@Override
	protected void onBind(Pager<M> m) {
		super.onBind(m);
		m.page.addListener(this, true);
	}

	@Override
	protected void onUnbind(Pager<M> m) {
		m.page.removeListener(this);
		super.onUnbind(m);
	}

	@Override
	public void afterAdd(RegistryView<M> sender, M obj, int idx) {
		V v = views.get(idx);
		v.bind(obj);
	}

	@Override
	public void beforeAdd(RegistryView<M> sender, M obj, int idx) {
	}

	@Override
	public void beforeRemove(RegistryView<M> sender, M obj, int idx) {
		V v = views.get(idx);
		// Unbinding happens before removal, while idx still refers to the departing item.
		v.unbindSafe();
	}

	@Override
	public void afterRemove(RegistryView<M> sender, M obj, int idx) {
	}

	@Override
	public void afterUpdate(RegistryView<M> sender, M obj, int idx) {
	}

	/**
	 * setNextPage returns false on the last page and leaves the page unchanged.
	 */
	public void nextButtonClick() {
		model.setNextPage();
	}

	public void prevButtonClick() {
		model.setPrevPage();
	}
}
