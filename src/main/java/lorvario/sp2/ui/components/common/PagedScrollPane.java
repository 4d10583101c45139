/*
 * Horizontal scroll pane whose pages sit side by side in a HorizontalGroup. Once panning, dragging
 * and flinging have all ended, it snaps to the nearest page.
 */
package lorvario.sp2.ui.components.common;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;

public class PagedScrollPane extends ScrollPane {

	/**
	 * Set while any pan, drag or fling is active, so act can catch the first frame in which all of
	 * them have stopped.
	 */
	private boolean wasPanDragFling = false;
	
	public final HorizontalGroup content = new HorizontalGroup();

	public PagedScrollPane() {
		// Field initializers run only after the super constructor returns, so content is still
		// null here and is attached on the next line.
		super(null);
		setActor(content);		
	}
		
	public void addPage(Actor page) {
		content.addActor(page);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (wasPanDragFling && !isPanning() && !isDragging() && !isFlinging()) {
			wasPanDragFling = false;
			scrollToPage();
		} else if (isPanning() || isDragging() || isFlinging()) {
			wasPanDragFling = true;
		}
	}

	private void scrollToPage() {
		final float width = getWidth();
		final float scrollX = getScrollX();
		final float maxX = getMaxX();
		// No snap at either end, so a pane resting at 0 or at maxX stays there.
		if (scrollX >= maxX || scrollX <= 0) return;

		Array<Actor> pages = content.getChildren();
		int pageCount = pages.size;

		float pageX = 0, pageWidth = 0;
		if (pageCount > 0) {
			for (Actor page : pages) {
				pageX = page.getX();
				pageWidth = page.getWidth();
				// Stops at the first page whose midpoint lies right of scrollX; with 400-wide
				// pages at x 0 and 400, scrollX 150 picks the first and 250 the second; if none
				// matches, the last page's values remain.
				if (scrollX < (pageX + pageWidth * 0.5)) break;
			}
			// Centers the chosen page by offsetting it by half the spare width, clamped to the
			// scroll range.
			setScrollX(MathUtils.clamp(pageX - (width - pageWidth) / 2, 0, maxX));
		}
	}
	
}
