package app.debugger;

/** Unsynchronized multimap from long keys to long values with no
 * support for removal.
 */
public class LongHashMap {

	/** Index of the prime currently in use as an array size. */
	private int sizeIndex = 0;
	/** Hash table keys. */
	private long[] keys = new long[CAPACITIES[sizeIndex]];
	/** Table values. */
	private long[] values = new long[CAPACITIES[sizeIndex]];
	/** Arrays of the previous table, reused by the next rehash of the same size. */
	private long[] spareKeys;
	private long[] spareValues;
	/** Number of occupied slots, including tombstones. */
	private int count = 0;
	/** Number of key-value pairs in the table. */
	private int size = 0;

	/**
	 * Location of the current key slot,
	 * for iteration control.
	 */
	private int index;
	/** The step size of the current key, or 0 when iterating over all entries. */
	private int step;
	/** The key of the current entry. */
	private long currentKey;
	/** The value of the current entry. */
	private long currentValue;
	/** The seek key. */
	private long lookupKey;
	/** Values found in a round of visitKeys that are not yet in the set. */
	private LongHashSet pending = new LongHashSet();

	/** Size prime selection. */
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

	public LongHashMap() {
	}

	/** Performs a table maintenance round of reallocation
	 * and/or removal of holes.
	 */
	private void rehash() {
		long[] newKeys;
		long[] newValues;
		if (size * 2 > keys.length) {
			sizeIndex++;
			spareKeys = null;
			spareValues = null;
			newKeys = new long[CAPACITIES[sizeIndex]];
			newValues = new long[CAPACITIES[sizeIndex]];
		} else if (spareKeys != null && spareKeys.length == keys.length) {
			newKeys = spareKeys;
			for (int slot = 0; slot < newKeys.length; slot++) {
				newKeys[slot] = 0L;
			}
			newValues = spareValues;
			spareKeys = keys;
			spareValues = values;
		} else {
			spareKeys = keys;
			spareValues = values;
			newKeys = new long[CAPACITIES[sizeIndex]];
			newValues = new long[CAPACITIES[sizeIndex]];
		}
		int live = 0;
		for (int slot = 0; slot < keys.length; slot++) {
			long key = keys[slot];
			if (key != 0L && key != Long.MIN_VALUE) {
				int newIndex = (int) ((Long.MAX_VALUE & key) % newKeys.length);
				int newStep = (int) ((Long.MAX_VALUE & key) % (newKeys.length - 2L)) + 1;
				while (newKeys[newIndex] != 0L) {
					newIndex = (newIndex + newStep) % newKeys.length;
				}
				newKeys[newIndex] = key;
				newValues[newIndex] = values[slot];
				live++;
			}
		}
		keys = newKeys;
		values = newValues;
		count = live;
	}

	/** Begins a lookup of the entries with the given key.
	 * The key 0 is stored as Long.MAX_VALUE.
	 */
	public void startLookup(long key) {
		if (key == 0L) {
			key = Long.MAX_VALUE;
		}
		this.lookupKey = key;
		index = (int) ((key & Long.MAX_VALUE) % keys.length);
		step = (int) ((Long.MAX_VALUE & key) % (keys.length - 2L)) + 1;
	}

	/**
	 * Conditionally add the given key-value pair into the hash table.
	 * <p>If a correspondence from the key to the value is already present, do nothing: don't consume
	 * or refresh a slot, replace a deleted slot, update the value, or increase the size counter.
	 */
	public void put(long key, long value) {
		if (key == 0L) {
			key = Long.MAX_VALUE;
		}
		int slot = (int) ((Long.MAX_VALUE & key) % keys.length);
		int keyStep = (int) ((Long.MAX_VALUE & key) % (keys.length - 2L)) + 1;
		long existing = keys[slot];
		int tombstone = -1;
		for (; existing != 0L; existing = keys[slot]) {
			if (existing == key) {
				if (values[slot] == value) {
					return;
				}
			} else if (existing == Long.MIN_VALUE) {
				tombstone = slot;
			}
			slot = (slot + keyStep) % keys.length;
		}
		if (tombstone != -1) {
			slot = tombstone;
		}
		keys[slot] = key;
		values[slot] = value;
		size++;
		if (tombstone == -1) {
			count++;
		}
		if (count * 2 > keys.length) {
			rehash();
		}
	}

	/** Extends the given set with every value reachable from its
	 * members through the entries of this map.
	 */
	public void visitKeys(LongHashSet countedKeys) {
		LongHashSet pending = this.pending;
		while (true) {
			pending.clear();
			countedKeys.resetCursor();
			while (countedKeys.hasNext()) {
				startLookup(countedKeys.next());
				while (advance()) {
					long value = currentValue();
					if (!countedKeys.contains(value)) {
						pending.add(value);
					}
				}
			}
			if (pending.count() == 0) {
				return;
			}
			countedKeys.addAll(pending);
		}
	}

	/** Advance to the next key-value pair matching the seek key,
	 * or to the next entry if no lookup was started; return true if any.
	 */
	public boolean advance() {
		boolean found = false;
		if (step == 0) {
			while (index < keys.length) {
				currentKey = keys[index];
				if (currentKey != 0L && currentKey != Long.MIN_VALUE) {
					if (currentKey == Long.MAX_VALUE) {
						currentKey = 0L;
					}
					currentValue = values[index];
					index++;
					return true;
				}
				index++;
			}
			return found;
		}
		while (true) {
			currentKey = keys[index];
			if (currentKey == 0L) {
				break;
			}
			if (currentKey == lookupKey) {
				if (currentKey == Long.MAX_VALUE) {
					currentKey = 0L;
				}
				currentValue = values[index];
				index = (index + step) % keys.length;
				found = true;
				break;
			}
			index = (index + step) % keys.length;
		}
		return found;
	}

	/** Return the value of the current key-value pair, if any. */
	public long currentValue() {
		return this.currentValue;
	}

	/**
	 * Returns a string representation of this LongHashMap.
	 */
	@Override
	public String toString() {
		return this.getClass().getName() + "[Size="
				+ this.size + "]";
	}
}
