package jdbase;

/**
 * First in, first out queue on a ring array that doubles when full.
 */
public class JDLinkedList<T> {
	private Object[] items;
	private int first;
	private int count;

	public JDLinkedList(int initialCapacity) {
		// At least one slot, so doubling always grows the array.
		items = new Object[Math.max(1, initialCapacity)];
	}

	public synchronized void put(T item) {
		if (count == items.length) {
			// The copy puts the oldest item at index 0, keeping the order, so first is reset.
			Object[] bigger = new Object[items.length * 2];
			for (int i = 0; i < count; i++) {
				bigger[i] = items[(first + i) % items.length];
			}
			items = bigger;
			first = 0;
		}
		items[(first + count) % items.length] = item;
		count++;
	}

	/** Takes the oldest item out; null when empty. */
	@SuppressWarnings("unchecked")
	public synchronized T get() {
		if (count == 0) {
			return null;
		}
		T item = (T) items[first];
		// Cleared so the queue keeps no reference to a taken item.
		items[first] = null;
		first = (first + 1) % items.length;
		count--;
		return item;
	}

	public synchronized void clear() {
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
		first = 0;
		count = 0;
	}
}
