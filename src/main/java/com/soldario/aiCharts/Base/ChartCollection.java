package com.soldario.aiCharts.Base;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implementation of collection that throws event when items are added/removed
 * 
 * @param <E>
 *            the item type
 */
public class ChartCollection<E> extends ArrayList<E> {
	private static final long serialVersionUID = 8939892499583059207L;

	/**
	 * Listener interface for the collection events
	 * 
	 * @param <E>
	 *            the item type
	 */
	public interface IChangeListener<E> {

		/**
		 * The collection has been changed
		 * 
		 * @param newItem
		 *            the new item Когда NULL - удаление
		 * @param oldItem
		 *            the old item Когда NULL - вставка
		 * @param index
		 *            the index of item
		 */
		void onChanged(E newItem, E oldItem, int index);
	}

	/** The m_collection listener. */
	private transient IChangeListener<E> m_collectionListener;

	/**
	 * Validates item.
	 * Override this method to do something after add or insert. If this method throws an exception then add will fail.
	 * 
	 * @param item
	 *            the item
	 */
	protected void validate(final E item) {
	}

	/**
	 * Called when collection changed (item added, removed, replaced)
	 * 
	 * @param newItem
	 *            the item being placed into collection
	 * @param oldItem
	 *            the item being removed from collection
	 * @param index
	 *            index of the item
	 */
	protected void onChanged(final E newItem, final E oldItem, final int index) {
		if (m_collectionListener != null) {
			m_collectionListener.onChanged(newItem, oldItem, index);
		}
	}

	/**
	 * Instantiates a new collection.
	 * 
	 * @param listener
	 *            the listener
	 */
	public ChartCollection(IChangeListener<E> listener) {
		m_collectionListener = listener;
	}

	@Override
	public final boolean add(final E item) {
		// Validation runs before insertion, so an exception leaves the list unchanged.
		validate(item);

		if (super.add(item)) {
			onChanged(item, null, this.size() - 1);
			return true;
		}

		return false;
	}

	@Override
	public void add(final int index, final E item) {
		validate(item);

		super.add(index, item);
		onChanged(item, null, index);
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		return addAll(size(), collection);
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> collection) {
		// Every item is validated before any is inserted, so a single failure inserts nothing.
		for (E item : collection) {
			validate(item);
		}

		if (super.addAll(index, collection)) {
			for (E item : collection) {
				// Each inserted item is reported at its own consecutive index.
				onChanged(item, null, index);
				index++;
			}

			return true;
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void clear() {
		// A snapshot is taken before clearing, so the listener receives every removed item with
		// its former index while the list is already empty.
		E[] actual = (E[]) toArray();

		super.clear();

		int i = 0;
		for (E item : actual) {
			onChanged(null, item, i);
			i++;
		}
	}

	@Override
	public E remove(final int index) {
		E item = super.remove(index);

		// The listener is called after removal, so it sees the list without the item.
		onChanged(null, item, index);
		return item;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean remove(final Object object) {
		// check position of the object, because it will be deleted after call super.remove
		int index = indexOf(object);

		if (super.remove(object)) {
			onChanged(null, (E) object, index);
			return true;
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean removeAll(Collection<?> collection) {
		// As in clear, a snapshot is taken first, so each removed item is reported with its former
		// index after the removal.
		E[] actual = (E[]) toArray();

		if (super.removeAll(collection)) {
			int i = 0;
			for (E item : actual) {
				if (collection.contains(item)) {
					onChanged(null, item, i);
				}
				i++;
			}

			return true;
		}

		return false;
	}

	@Override
	public E set(int location, E object) {
		validate(object);

		E item = super.set(location, object);
		// The replaced element is reported as oldItem at the same location.
		onChanged(object, item, location);
		return item;
	}
}
