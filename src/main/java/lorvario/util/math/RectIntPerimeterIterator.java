package lorvario.util.math;

import java.util.Iterator;

import lorvario.util.lang.LangHelper;

/**
 * Iterate points on perimeter of RectInt end-to-end
 */
public class RectIntPerimeterIterator implements Iterable<PointInt>, Iterator<PointInt> {

	public final RectInt bounds = new RectInt();

	public Iterable<PointInt> iterable(RectInt bounds) {
		this.bounds.set(bounds);
		return this;
	}
	
	/**
	 * Point counts per side, walked N, E, S, then W. A single row or column gets zeros for the
	 * later sides, so no cell is walked twice.
	 */
	final int[] steps = new int[Dir.PRIMARY.length];
	
	@Override
	public Iterator<PointInt> iterator() {
		steps[0] = bounds.h;
		steps[1] = bounds.w - 1;
		steps[2] = bounds.w > 1 ? bounds.h - 1 : 0;
		steps[3] = bounds.h > 1 ? Math.max(bounds.w - 2, 0) : 0;
		stepsIndex = 0;
		step = 0;
		point.x = bounds.x;
		point.y = bounds.y;
		hasNext = !bounds.isEmpty();
		dir = Dir.N;
		return this;
	}

	final PointInt point = new PointInt();
	int step;
	int stepsIndex;
	boolean hasNext;
	Dir dir;
	
	@Override
	public boolean hasNext() {
		return hasNext;
	}

	@Override
	public PointInt next() {
		if (!hasNext)
			throw new IllegalStateException();
		
		// Every call after the first moves the point before returning it; hasNext is cleared
		// once every side is used up. The same PointInt is returned on every call.
		if (step > 0 || stepsIndex > 0) {
			point.x += dir.vx;
			point.y += dir.vy;
		}
		step++;
		if (step >= steps[stepsIndex])
			hasNext = nextSteps();
		return point;
	}
	
	boolean nextSteps() {
		stepsIndex++;
		if (stepsIndex > 3)
			return false;
		
		step = 0;
		dir = dir.rotateCw();
		if (steps[stepsIndex] == 0)
			return nextSteps();

		return true;
	}
	
	@Override
	public void remove() {
		LangHelper.throwNotImplemented();
	}
}
