/*
 * Stores the mask as a sorted IntArray of packed cell indices, one per set cell, so membership is
 * a binary search and queries about set cells walk only the stored entries. Binding or unbinding
 * clears the entries; queries about unset cells fall back to the base class's grid scans.
 */
package lorvario.util.math.map2d;

import com.badlogic.gdx.utils.IntArray;

import java.util.Arrays;

import lorvario.common.api.math.model.Randomizer;
import lorvario.util.math.RectFloat;
import lorvario.util.math.RectInt;

public class Map2DBitMask<T extends Cell2D> extends BaseMap2DBitMask<T> {

    /**
     * x 3 and y 2 pack to 3 | 2 << 16 = 131075, so index order sorts by y, then x; coordinates
     * must be non-negative and below 0x8000 to survive the masks.
     */
    public static final int BIT_SHIFT_Y = 16;
    public static final int INDEX_MASK_X = 0x7fff;
    public static final int INDEX_MASK_Y = 0x7fff0000;
	final IntArray bits = new IntArray();

    final RectInt rc = new RectInt();

	@Override
	protected void onBind(Map2D<T> model) {
		super.onBind(model);
		setAll(false);
	}

	@Override
	protected void onUnbind(Map2D<T> model) {
		super.onUnbind(model);
		setAll(false);

		bits.shrink();

	}

	@Override
	protected boolean isSetInternal(T cell) {
		// Goes through the public isSet, so the filters run again before the binary search.
		return isSet(cell.getX(), cell.getY());
	}

	@Override
	protected boolean isSetInternal(short x, short y) {
        int index = x | y << BIT_SHIFT_Y;
        return Arrays.binarySearch(bits.items, 0, bits.size, index) >= 0;
    }

	private void set(short x, short y, boolean set) {
        set(x | y << BIT_SHIFT_Y, set);
	}

	// bits hold the sorted packed indices of set cells
	private void set(int index, boolean set) {
		// When absent, binarySearch returns -(insertion point) - 1, so -i - 1 keeps the array
		// sorted, and a present index is never inserted twice.
		int i = Arrays.binarySearch(bits.items, 0, bits.size, index);
		if (set) {
			if (i < 0) {
                bits.insert(-i - 1, index);
			}
		} else {
			if (i >= 0) {
				bits.removeIndex(i);
			}
		}
	}

	public void set(T c, boolean set) {
		set(c.getX(), c.getY(), set);
	}

	public void setAll(boolean set) {
        if (set) {
            for (short i = 0; i < model.width; i++) {
                for (short j = 0; j < model.height; j++) {
                    set(i, j, true);
                }
            }
		} else {
			bits.clear();
		}
	}

	public void set(RectInt rc, boolean set) {
		this.rc.set(rc).intersect(model.getBounds());
		for (int i = this.rc.getMaxX(); --i >= this.rc.x;) {
			for (int j = this.rc.getMaxY(); --j >= this.rc.y;) {
				set(model.get(i, j), set);
			}
		}
	}

	public void set(RectFloat rf, boolean set) {
		this.rc.set(rf).intersect(model.getBounds());
		for (int i = this.rc.getMaxX(); --i >= this.rc.x;) {
			for (int j = this.rc.getMaxY(); --j >= this.rc.y;) {
				set(model.get(i, j), set);
			}
		}
	}

    /**
     * Copies the whole backing array and adopts m's size; unlike copyFrom, the model is not
     * rebound.
     */
    public void set(Map2DBitMask<T> m) {
        int[] mbits = m.bits.items;
        bits.clear();
        bits.ensureCapacity(mbits.length);
        System.arraycopy(mbits, 0, bits.items, 0, mbits.length);
        bits.size = m.bits.size;
	}

	public void clear() {
		setAll(false);
	}

	public void copyFrom(Map2DBitMask<T> mask) {
		bind(mask.getModel());
		bits.clear();
		bits.addAll(mask.bits);
	}

	/**
	 * Merge walk over two sorted arrays: m advances until it reaches or passes k, and k is dropped
	 * if they differ. With bits 1, 5, 9 and mask 5, 9, only 1 goes; i-- revisits the shifted slot.
	 */
	public void intersect(Map2DBitMask<T> mask) {
		int j = 0;
		int m = -1;
		for (int i = 0; i < bits.size; i++) {
			int k = bits.get(i);
			// search for index
			while (m < k && j < mask.bits.size) {
				m = mask.bits.get(j++);
			}
			if (m != k) {
				// if no such key in mask
				bits.removeIndex(i--);
			}
		}
	}

	public void intersect(RectInt bounds) {
		// Walking backwards means a removal never shifts an entry still to be visited.
		for (int i = bits.size-1; i>=0; i--) {
			int index = bits.items[i];
			T c = getCellByIndex(index);
			if (bounds.contains(c.getX(), c.getY()) ) {
				continue;
			}
			set(index, false);
		}

	}

    private T getCellByIndex(int index) {
        return model.get((short) (index & INDEX_MASK_X), (short) ((index& INDEX_MASK_Y) >>> BIT_SHIFT_Y));
    }

	@Override
	public T getRandom(Randomizer r, boolean value, RectInt bounds) {
        if (value) {
			T c = null;
            int count = getCount(value, bounds);
			if (count > 0) {
				int rand = r.randomInt(count);
                // count equals bits.size only when every stored cell lies in bounds, including
                // null bounds, so the else branch always has non-null bounds.
                if (count == bits.size) {
                    c = getCellByIndex(bits.get(rand));
				} else {
                    for (int i = bits.size; --i >= 0; ) {
                        int index = bits.get(i);
                        c = getCellByIndex(index);
						if (bounds.contains(c.getX(), c.getY())) {
							if (rand-- == 0) {
								break;
							}
						}
					}
				}
			}
			return c;
		} else {
			return super.getRandom(r, value, bounds);
		}
	}

	@Override
	public int getCount(boolean value, RectInt bounds) {
		if (value) {
            int count = bits.size;
            if (bounds != null) {
                for (int i = bits.size; --i >= 0; ) {
                    int index = bits.get(i);
					T c = getCellByIndex(index);
					if (!bounds.contains(c.getX(), c.getY())) {
						count--;
					}
				}
			}
            return count;
		} else {
			return super.getCount(value, bounds);
		}
	}

	public void shrink() {
		bits.shrink();
	}

	@Override
	public T findClosest(float x, float y, RectInt bounds) {
		T closest = null;
		float closestR2 = 0;
		// Only the stored entries are checked, in reverse index order.
		for (int i = bits.size; --i >= 0;) {
            T c = getCellByIndex(bits.items[i]);
            if (bounds == null || bounds.contains(c.getX(), c.getY())) {
				float r2 = c.r2(x, y);
				if (closest == null || r2 < closestR2) {
					closest = c;
					closestR2 = r2;
				}
			}
		}
		return closest;
	}

}
