/*
 * Lays out a registry's elements as pages inside a PagedScrollPane, with one led per page. Each
 * page is a grid of scaled element views, cols wide and as many rows as fit. Binding hands the
 * registry to the RegistryAdapter, which supplies one element view per element, then builds the
 * pages; any resize of the pane rebuilds them. cols and elementViewType must be set before
 * binding. Every frame each led's alpha follows how close its page is to the scroll position.
 */
package lorvario.sp2.ui.components.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import lorvario.common.api.pool.PoolApi;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.registry.RegistryAdapter;
import lorvario.util.lang.registry.RegistryView;

public class PagesView<E, EV extends ModelAwareGdxView<E>> extends ModelAwareGdxView<RegistryView<E>> {
	
	public final PagedScrollPane scroll = new PagedScrollPane() {
		
		@Override
        protected void sizeChanged() {
			// Rebuilding on every resize keeps rows matched to the current pane height; buildPages
			// returns early while unbound.
			buildPages();
        }
		
	};
	
	public final Table leds = new Table() {
		
		@Override
		public void act(float delta) {
			super.act(delta);
			
			float scrollX = scroll.getScrollX();
			
			for (int i = 0; i < pages.size; i++) {
				Page page = pages.get(i);
				// Alpha is 1 when the page's left edge equals scrollX and falls linearly to 0 one
				// page width away; a 400-wide page 100 away gives 0.75 on and 0.25 off.
				float alpha = Math.max(0, 1 - Math.abs(page.content.getX() - scrollX) / page.content.getWidth());
				page.led.on.getColor().a = alpha;
				page.led.off.getColor().a = 1 - alpha;
			}
			
		}
		
	};
	
	@Override
	public void init() {
		super.init();
		// Keeps scrolling inside the content and allows it only horizontally.
		scroll.setClamp(true);
		scroll.setScrollingDisabled(false, true);		
	}
	
	/**
	 * Also used to borrow a sample view in buildPages for measuring element size.
	 */
	public Class<EV> elementViewType;	
	
	@Autowired
	PoolApi poolApi;
	
	public final RegistryAdapter<E, EV> adapter = new RegistryAdapter<E, EV>();
	
	/**
	 * Set by the caller; rows is recomputed on each build.
	 */
	public int cols;

	public int rows;
		
	@Override
	protected void onBind(RegistryView<E> model) {
		super.onBind(model);
		// The view pool is used only when no element factory is set.
		if (elementViewType != null && adapter.elementAwareClientFactory == null) {
			adapter.clientPool = poolApi.getPool(elementViewType);
		}
		adapter.bind(model);
		buildPages();
	}
		
	@Override
	protected void onUnbind(RegistryView<E> model) {
		adapter.unbind();
		super.onUnbind(model);
	}

	final Array<Page> pages = new Array<Page>();
	
	public Runnable afterBuildPagesCallback;
	
	/**
	 * rebuild pages with each level
	 */
	public void buildPages() {
		if (!isBound()) return;
		// Returns the previous pages to the Page pool before clearing the groups that held their
		// content and leds.
		poolApi.getPool(Page.class).putAll(pages);
		leds.clearChildren();
		scroll.content.clearChildren();
		
		// A pooled element view is borrowed only to read its unscaled size, and is put back right
		// after.
		EV dummyElementView = poolApi.get(elementViewType);		
		Actor dummyActor = dummyElementView.getView();		
		
		// dependent on scroll size, fill rows
		float width = scroll.getWidth();
		float height = scroll.getHeight();
		float levelWidth = dummyActor.getWidth();
		float levelHeight = dummyActor.getHeight();
		
		// The scale fits exactly cols element widths across the pane, and rows is how many scaled
		// heights fit, at least 1; width 800, element 100x120, cols 4 gives scale 2, scaled height
		// 240, and rows 2 for height 500.
		float scale = width / levelWidth / cols;
		
		rows = Math.max(1, (int) Math.floor(height / (levelHeight * scale)));
		
		poolApi.put(dummyElementView);
		
		RegistryView<E> registry = getModel();
		int perPage = cols * rows;
		// One page per perPage elements, so 10 elements with perPage 8 give pages starting at 0
		// and 8.
		for (int i = 0, size = registry.size(); i < size; i += perPage) {
			Page page = createPage(i, perPage, registry, scale);
			pages.add(page);				
			scroll.addPage(page.content);
			leds.add(page.led.getView());
		}
		scroll.layout();
		leds.layout();
		
		// Runs after both layouts, so the callback sees final page positions.
		if (afterBuildPagesCallback != null) afterBuildPagesCallback.run();
		
	}
	
	Page createPage(int firstElement, int perPage, RegistryView<E> registry, float scale) {
		Page page = poolApi.get(Page.class);
		
		Group group = new Group();
		page.content = group;
		group.setName("page." + firstElement);
		// Each page takes the full pane size, so one page fills the viewport.
		group.setSize(scroll.getWidth(), scroll.getHeight());

		Group tableGroup = new Group();
		tableGroup.setScale(scale);
		// Transform must be on for the group's scale to apply to its children.
		tableGroup.setTransform(true);
		tableGroup.setName("table."+ firstElement);
		group.addActor(tableGroup);		
		
		int col = 0, row = 0;		
		// Exclusive end index clamped to the registry size, so the last page may be partial.
		int elementCount = Math.min(registry.size(), firstElement + perPage);			

		
		for (int i = firstElement; i < elementCount; i++) {
			
			E element = registry.get(i);
			
			// The view comes from the clients the adapter created for each element on bind.
			ModelAwareGdxView<E> elementView = adapter.clients.getByKey(element);
			elementView.bind(element);
			Actor elementActor = elementView.getView();	
			// set position manually
			float height = elementActor.getHeight();
			// Fills columns top-down and moves right after rows entries; with rows 2 and height
			// 120, row 0 sits at y 120 and row 1 at y 0.
			float y = height * rows - row * height - height;
			elementActor.setPosition(col * elementActor.getWidth(), y);
			elementActor.setName("level."+ i);
			tableGroup.addActor(elementActor);
			row++;
			if (row == rows) {
				col++;
				row = 0;
			}
		}
		
		return page;
	}
		
	public void scrollToElement(int index) {
		// Page index from element index; with cols 4 and rows 2, element 9 is on page 1.
		Page page = pages.get(index / (cols * rows));
		Actor content = page.content;
		scroll.scrollTo(content.getX(), content.getY(), content.getWidth(), content.getHeight());
	}
	
	
}
