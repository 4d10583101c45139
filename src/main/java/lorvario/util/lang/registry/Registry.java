package lorvario.util.lang.registry;

import java.util.Comparator;

import lorvario.common.api.pool.model.Pool;
import lorvario.util.lang.Filter;

/**
 * <p>
 * Extends registry view with modification-related methods
 * <p>
 * Fires registry modification events to subscribed listeners
 * <p>
 * Supports list operations with transparent object pooling to reduce object creation overhead
 * 
 * 
 */
public interface Registry<E> extends RegistryView<E>
{

	void updated(E element);

	void add(E obj);

	void add(E obj, int index);

	void addFirst(E obj);

	/**
	 * The notify overloads let callers choose whether listeners receive the modification events.
	 */
	void add(E obj, boolean notify);

	void add(E obj, int index, boolean notify);

	void add(E obj, Comparator<E> comparator);

	void add(E obj, Comparator<E> comparator, boolean notify);

	void addAll(Iterable<E> list);

	void addAll(Iterable<E> list, boolean notify);

	void addAll(E... list);

	void addAll(RegistryView<E> more);

	void addAll(RegistryView<E> more, Filter<E> filter);

	/**
	 * Returns the element that was at the given position.
	 */
	E remove(int index);

	/**
	 * Safely removes element from list
	 */
	int removeSafe(E element);

	boolean remove(E element);

	int removeAll(RegistryView<E> another);

	/**
	 * Removes specified records
	 */
	void removeAll(E... records);

	/**
	 * Removes all records
	 */
	void removeAll();

	/**
	 * Clears list
	 */
	void clear();

	/**
	 * Removes all records; returns them to optionally specified pool
	 */
	void removeAll(Pool<E> pool);

	/**
	 * Clears list; returns records to optionally specified pool
	 */
	void clear(Pool<E> pool);

	/*
	 * Registry Properties
	 */

	void setComparator(Comparator<E> comparator);

	Comparator<E> getComparator();

	/**
	 * Controls whether null elements may be added.
	 */
	void setNullsAllowed(boolean nullsAllowed);

	boolean isNullsAllowed();

	/**
	 * Controls whether the same element may be added more than once.
	 */
	void setDuplicatesAllowed(boolean duplicatesAllowed);

	boolean isDuplicatesAllowed();

	/**
	 * Creates modifiable copy with same comparator
	 */
	Registry<E> getCopy();

	/**
	 * The comparator given here may differ from the registry's own comparator.
	 */
	void sort(Comparator<? super E> comparator);

	int count(Filter<E> filter);
}
