/*
 * Splits a bound RegistryView into pages of pageSize items. It keeps page filled with the current
 * page's items and publishes pageCount, pageIndex and the prev/next flags as observable holders.
 * Binding registers the pager as a listener and opens pageIndexDefault. Every add or remove
 * recomputes the page count and clamps the index, and unbinding resets everything to empty.
 */
package lorvario.common.gdx.util.pager;

import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryListener;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.lang.registry.impl.RegistryImpl;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MIntHolder;

public class Pager<T> extends BindableImpl<RegistryView<T>> implements RegistryListener<T> {

	public int pageIndexDefault;
	/**
	 * Must be above zero before binding, because validate divides by it.
	 */
	public int pageSize;

	public final MIntHolder pageCount = new MIntHolder();
	public final MIntHolder pageIndex = new MIntHolder();

	public final Registry<T> page = RegistryImpl.create();
	public final MBooleanHolder havePrevPage = new MBooleanHolder();
	public final MBooleanHolder haveNextPage = new MBooleanHolder();

	@Override
	protected void onBind(RegistryView<T> model) {
		super.onBind(model);
		model.addListener(this);
		// validate has to set pageCount first; otherwise setPage sees zero pages and rejects every
		// index.
		validate();
		// An out-of-range default is ignored and the page clamped by validate stays shown.
		setPage(pageIndexDefault);
	}

	@Override
	protected void onUnbind(RegistryView<T> model) {
		model.removeListener(this);
		pageIndex.setInt(0);
		pageCount.setInt(0);
		page.removeAll();
		havePrevPage.setFalse();
		haveNextPage.setFalse();
		super.onUnbind(model);
	}

	@Override
	public void afterAdd(RegistryView<T> sender, T obj, int idx) {
		validate();
	}

	@Override
	public void beforeAdd(RegistryView<T> sender, T obj, int idx) {
	}

	@Override
	public void afterRemove(RegistryView<T> sender, T obj, int idx) {
		validate();
	}

	@Override
	public void beforeRemove(RegistryView<T> sender, T obj, int idx) {
	}

	@Override
	public void afterUpdate(RegistryView<T> sender, T obj, int idx) {
	}

	void validate() {
		int size = model.getSize();

		// Ceiling division: with size 23 and pageSize 10 this gives 2, then 20 < 23 raises it to
		// 3.
		int pages = (size / pageSize);
		if (pages * pageSize < size) {
			pages++;
		}

		pageCount.setInt(pages);
		// An empty model has no valid page, so the state is reset by hand; otherwise the old index
		// is clamped to the new last page, e.g. index 4 becomes 2 when only 3 pages remain.
		if (pages == 0) {
			pageIndex.setInt(0);
			page.removeAll();
			havePrevPage.setFalse();
			haveNextPage.setFalse();
		} else
			setPage(Math.min(pageIndex.getInt(), pages - 1));
	}

	public boolean setPage(int pageIdx) {
		if (pageIdx < 0 || pageIdx >= pageCount.getInt())
			return false;
		pageIndex.setInt(pageIdx);
		havePrevPage.setBoolean(pageIdx > 0);
		haveNextPage.setBoolean(pageIdx < pageCount.getInt() - 1);
		// The page is cleared and refilled even when the index does not change, so page listeners
		// see every item removed and added again.
		page.removeAll();

		// The last page may be partial: page 2 of 23 items with pageSize 10 walks 20 to 29 but
		// only adds 20 to 22; null items are skipped too.
		int i = pageIdx * pageSize, e = i + pageSize, totalSize = model.size();
		for (; i < e; ++i) {
			Object obj = null;
			if (i < totalSize) {
				obj = model.get(i);
			}
			if (obj != null) {
				page.add((T) obj);
			}
		}
		return true;
	}

	public void set(RegistryView<T> models, int pageIndexDefault) {
		this.pageIndexDefault = pageIndexDefault;
		bind(models);
	}

	public boolean setNextPage() {
		return setPage(pageIndex.getInt() + 1);
	}

	public boolean setPrevPage() {
		return setPage(pageIndex.getInt() - 1);
	}

	public boolean setItemPage(T obj) {
		int itemIdx = model.indexOf(obj);
		if (itemIdx == -1) {
			return false;
		}
		// Integer division maps the item to its page, e.g. index 15 with pageSize 10 gives page 1.
		int pageIdx = itemIdx / pageSize;
		setPage(pageIdx);
		return true;
	}
}
