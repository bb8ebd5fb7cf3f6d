package wellerix.data;

import java.util.HashMap;

/**
 * Base of every model element: an id, given on construction from a counter kept per concrete
 * class, and the element's view.
 *
 * @param <V> the type of the view that shows this element
 */
public abstract class DataObject<V> {

	/** The next id to give, per concrete class; a missing entry means 1. */
	protected static HashMap<java.lang.Class<?>, Integer> nextIds = new HashMap<java.lang.Class<?>, Integer>();

	protected int id;

	protected V view;

	/**
	 * Gives this object the next id of its concrete class.
	 */
	public DataObject() {
		// getClass() is the concrete subclass, so two different subclasses each count from 1 on
		// their own.
		Integer next = nextIds.get(getClass());
		id = (next == null) ? 1 : next;
		nextIds.put(getClass(), id + 1);
	}

	/**
	 * Restarts the id counters of all types, as for a new domain.
	 */
	public static void resetIds() {
		nextIds.clear();
	}

	/**
	 * Makes later ids of the given type follow a loaded id; the counter is never lowered, so no
	 * new object gets an id that a loaded one has.
	 * @param type the concrete class of the loaded objects.
	 * @param max the highest loaded id, or Integer.MIN_VALUE when none was loaded.
	 */
	public static void setId(java.lang.Class<?> type, int max) {
		Integer next = nextIds.get(type);
		// With the counter at 4 and max 9, the counter becomes 10. With the counter at 12 and max
		// 9, it stays at 12.
		if (max != Integer.MIN_VALUE && (next == null || next <= max)) {
			nextIds.put(type, max + 1);
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int i) {
		// Does not move the counter, so a later new object may get this id.
		id = i;
	}

	public V getView() {
		return view;
	}

	public void setView(V v) {
		view = v;
	}
}
