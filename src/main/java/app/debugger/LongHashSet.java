package app.debugger;

/**
 * Unsynchronized hash set of long keys with no support for removal.
 */
public class LongHashSet {

	/** Index of the capacity prime currently in use. */
	private int sizeIndex = 1;
	/** Hash table keys. */
	private long[] keys = new long[CAPACITIES[sizeIndex]];
	/** Keys array of the previous table, reused by the next rehash of the same size. */
	private long[] spareKeys;
	/** Number of occupied slots, including tombstones. */
	private int count = 0;
	/** Number of elements in the hash table. */
	private int size = 0;

	/** Prime table sizes. */
	private static final int[] CAPACITIES = {
		/* 0 */ 5,
		/* 1 */ 11,
		/* 2 */ 17,
		/* 3 */ 37,
		/* 4 */ 67,
		/* 5 */ 131,
		/* 6 */ 257,
		/* 7 */ 521,
		/* 8 */ 1031,
		/* 9 */ 2053,
		/* 10 */ 4099,
		/* 11 */ 8209,
		/* 12 */ 16411,
		/* 13 */ 32771,
		/* 14 */ 65537,
		/* 15 */ 131101,
		/* 16 */ 262147,
		/* 17 */ 524309,
		/* 18 */ 1048583,
		/* 19 */ 2097169,
		/* 20 */ 4194319,
		/* 21 */ 8388617,
		/* 22 */ 16777259,
		/* 23 */ 33554467,
		/* 24 */ 67108879,
		/* 25 */ 134217757,
		/* 26 */ 268435459,
		/* 27 */ 536870923,
		/* 28 */ 1073741827,
		/* 29 */ 2147383649
	};

	/** Cursor for iteration. */
	private int cursor;
	/** Element found by the last call to hasNext. */
	private long current;

	/**
	 * Constructs a new, empty set.
	 */
	public LongHashSet() {
	}

	/**
	 * Rebuilds the table without tombstones, growing it when
	 * more than half of it is filled with elements.
	 */
	private void rehash() {
		long[] newKeys;
		if (size * 2 > keys.length) {
			sizeIndex++;
			spareKeys = null;
			newKeys = new long[CAPACITIES[sizeIndex]];
		} else if (spareKeys != null && spareKeys.length == keys.length) {
			newKeys = spareKeys;
			for (int slot = 0; slot < newKeys.length; slot++) {
				newKeys[slot] = 0L;
			}
			spareKeys = keys;
		} else {
			spareKeys = keys;
			newKeys = new long[CAPACITIES[sizeIndex]];
		}
		int live = 0;
		for (int slot = 0; slot < keys.length; slot++) {
			long key = keys[slot];
			if (key != 0L && key != Long.MIN_VALUE) {
				int index = (int) ((Long.MAX_VALUE & key) % newKeys.length);
				int step = (int) ((Long.MAX_VALUE & key) % (newKeys.length - 2L)) + 1;
				while (newKeys[index] != 0L) {
					index = (index + step) % newKeys.length;
				}
				newKeys[index] = key;
				live++;
			}
		}
		keys = newKeys;
		count = live;
	}

	/** Clears this hash table of any associations. */
	public void clear() {
		if (count > 0) {
			for (int slot = 0; slot < keys.length; slot++) {
				keys[slot] = 0L;
			}
			count = 0;
			size = 0;
		}
	}

	/** Inserts a key into the set. */
	public void add(long element) {
		if (element == 0L) {
			element = Long.MAX_VALUE;
		}
		int index = (int) ((element & Long.MAX_VALUE) % keys.length);
		int step = (int) ((Long.MAX_VALUE & element) % (keys.length - 2L)) + 1;
		long key = keys[index];
		int tombstone = -1;
		for (; key != 0L; key = keys[index]) {
			if (key == element) {
				return;
			}
			if (key == Long.MIN_VALUE) {
				tombstone = index;
			}
			index = (index + step) % keys.length;
		}
		int slot = tombstone != -1 ? tombstone : index;
		keys[slot] = element;
		if (tombstone == -1) {
			count++;
		}
		size++;
		if (count * 2 > keys.length) {
			rehash();
		}
	}

	/**
	 * Adds the elements of the other set to this one.
	 */
	public void addAll(LongHashSet other) {
		for (int slot = 0; slot < other.keys.length; slot++) {
			long key = other.keys[slot];
			if (key == Long.MAX_VALUE) {
				add(0L);
			} else if (key != 0L && key != Long.MIN_VALUE) {
				add(key);
			}
		}
	}

	/**
	 * Returns number of elements in this set.
	 */
	public int count() {
		return this.size;
	}

	/**
	 * Check if this hash table contains the given object as an element.
	 * @return true if the object is an element of this hash table.
	 */
	public boolean contains(long element) {
		if (element == 0L) {
			element = Long.MAX_VALUE;
		}
		int index = (int) ((element & Long.MAX_VALUE) % keys.length);
		int step = (int) ((Long.MAX_VALUE & element) % (keys.length - 2L)) + 1;
		for (long key = keys[index]; key != element; key = keys[index]) {
			if (key == 0L) {
				return false;
			}
			index = (index + step) % keys.length;
		}
		return true;
	}

	/** Start iteration from the beginning of this hash table order. */
	public void resetCursor() {
		cursor = 0;
	}

	/**
	 * Is there an underlying table slot that is not free or
	 * a tombstone?  If so, update the <code>current</code> field
	 * to the first such slot.
	 */
	public boolean hasNext() {
		while (cursor < keys.length) {
			current = keys[cursor];
			cursor++;
			if (current == 0L || current == Long.MIN_VALUE) {
				continue;
			}
			if (current == Long.MAX_VALUE) {
				current = 0L;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the element found by the last call to <code>hasNext</code>.
	 */
	public long next() {
		return this.current;
	}

	/**
	 * Returns a string representation of this hash table.
	 */
	@Override
	public String toString() {
		String serialization = "{";
		for (int index = 0; index < keys.length; ++index) {
			long key = keys[index];
			if (key != 0L && key != Long.MIN_VALUE) {
				if (key == Long.MAX_VALUE) {
					serialization += 0 + ", ";
				} else {
					serialization += key + ", ";
				}
			}
		}
		return serialization + "}";
	}
}
