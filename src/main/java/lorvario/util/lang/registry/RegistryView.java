package lorvario.util.lang.registry;

import java.util.Iterator;
import java.util.List;

import lorvario.util.lang.Callable;
import lorvario.util.lang.Filter;

/**
 * <p>
 * Allows to access list of objects.
 * <p>
 * Fires registry modification events to subscribed listeners
 * <p>
 * RegistryView maintains provided list of objects and permits updates via {@link Registry} interface
 * 
 * 
 */
public interface RegistryView<E> extends Iterable<E>
{

	/**
	 * The listener receives before and after callbacks for additions, updates and removals.
	 */
	void addListener(RegistryListener<E> listener);

	void addListener(RegistryListener<E> listener, boolean sync);

	void removeListener(RegistryListener<E> listener);

	int size();

	int getSize();

	boolean isEmpty();

	/**
	 * @return object at specified list position
	 */
	E get(int index);

	/**
	 * Returns index of element or -1 if not found
	 */
	int indexOf(E element);

	/**
	 * @return scans existing list of objects to find one that passes specified filter
	 */
	E findFirst(Filter<E> filter);

	E getLast();

	boolean contains(E obj);

	boolean containsAny(E... list);

	boolean containsAll(E... list);

	/**
	 * @return list containing all object or empty list if registry is empty. Return value is internal collection
	 *         of registry and must NOT be modified by listener
	 */
	List<E> readOnlyList();

	void terminateIterator(Iterator<E> it);

	boolean iterating();

	/**
	 * @return object with specified {@link Object#hashCode()} or null
	 */
	E findByHashCode(int hashCode);

	/**
	 * @return object with specified unique hash code or null
	 */
	E findByHash(int hash);

	/**
	 * The registry must hold elements to draw from.
	 */
	E randomElement();

	/*
	 * Converters
	 */

	/**
	 * @return copy of all elements in this registry
	 */
	List<E> toList();

	/**
	 * @return copy of subset of elements that pass the specified filter
	 */
	List<E> toList(Filter<E> filter);

	/**
	 * @return converted collection
	 */
	<T> List<T> toList(Callable.CRP<T, E> transformer);

	/**
	 * Sequentially iterates over elements of registry and applies action to each element
	 */
	void forEach(Callable.CP<E> action);

	/**
	 * The class is needed to create a typed array, because E is erased at runtime.
	 */
	E[] toArray(Class<E> klass);

	<T> T[] toArray(Class<T> klass, Callable.CRP<T, E> transformer);

	/**
	 * Finds element next in list after specified element
	 */
	E findNext(E element);

	/**
	 * Finds element prior in list before specified element
	 */
	E findPrev(E element);
}
