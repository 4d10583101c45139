/*
 * Ordered element registry over an ArrayList that notifies RegistryListeners before and after each
 * insertion, removal and update. It also keeps live pooled iterators consistent while the list
 * changes. Every insertion ends in add(element, index, check), and every removal except clear()
 * ends in remove(int); both validate, notify, call a subclass hook, change the list, shift tracked
 * iterators and notify again. The insertion position comes from the comparator by binary search,
 * or is the end of the list when no comparator is set. Iterators come from a pool and are tracked
 * while in use, so the hooks beforeAdded, afterAdded and removed let subclasses keep side
 * structures in step.
 */
package lorvario.util.lang.registry.impl;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import lorvario.common.api.pool.model.FastPool;
import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.pool.model.Poolable;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Filter;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.Listeners;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryListener;
import lorvario.util.lang.registry.RegistryView;

/**
 * By default comparator is null - means append any items to end of list. Object unique comparisons use equals() method.
 */
public class RegistryImpl<E> implements Registry<E> {
    /**
     * When false, beginOperation rejects an element the list already holds, using an equals scan.
     */
    boolean duplicatesAllowed = false;
    /**
     * When false, a null element is rejected with NullPointerException before any listener runs.
     */
    boolean nullsAllowed = false;
    /**
     * Null means new elements are appended. Otherwise the list is assumed sorted by it, and
     * insertion uses binary search.
     */
    Comparator<E> comparator;
    transient E operationElement;
    /**
     * Unmodifiable view created lazily by readOnlyList and dropped by clear().
     */
    transient List<E> readOnlyElements;

    Listeners<RegistryListener<E>> listeners = new Listeners<RegistryListener<E>>();

    /**
     * Changing this list directly bypasses listeners, iterator shifting and the subclass hooks.
     */
    public final List<E> elements = new ArrayList<E>();

    /**
     * Pooled iterator whose index is the position of the next element to return. The add and
     * remove paths shift it so iteration survives changes to the list.
     */
    class ElementsIterator implements Iterator<E>, Poolable {
        int index;
        /**
         * Cached hasNext answer. Null means it must be recomputed, which next, added and removed
         * force.
         */
        Boolean hasNext;

        @Override
        public boolean hasNext() {
            if (hasNext == null) {
                hasNext =  index < elements.size();
                // On exhaustion the iterator unregisters itself and goes back to the pool. The
                // literal false is returned because the field may already have been reset.
                if (!hasNext) {
                    // reset() in the pool clears hasNext
                    terminateIterator(this);
                    return false;
                }
            }
            return hasNext;
        }

        @Override
        public E next() {
            hasNext = null;
            return elements.get(index++);
        }

        @Override
        public void remove() {
            // Removes the element last returned by next. The resulting removed callback lowers
            // index by one, so the next call returns the element that slid into its place.
            RegistryImpl.this.remove(index - 1);
        }

        /**
         * Example: with index 3, removing position 1 moves the pending element to position 2, so
         * index becomes 2. Removing position 3 itself leaves index at 3, which now holds the
         * following element.
         */
        void removed(int aIndex) {
            if (aIndex < index) {
                index--;
                hasNext = null;
            }
        }

        /**
         * Inserting before index moves the pending element one place right. Inserting exactly at
         * index leaves it alone, so the new element is returned next.
         */
        void added(int aIndex) {
            if (aIndex < index) {
                index++;
                hasNext = null;
            }
        }

        @Override
        public void reset() {
            hasNext = null;
            index = 0;
        }

    }

    /**
     * Iterators handed out by iterator() that are not yet exhausted or terminated. Each add and
     * remove walks this list.
     */
    transient List<ElementsIterator> iterators = new ArrayList<ElementsIterator>();
    /**
     * Source of iterator instances; the factory creates one bound to this registry.
     */
    transient Pool<ElementsIterator> iteratorPool = new FastPool<ElementsIterator>((Class) ElementsIterator.class,
            new Callable.CR<ElementsIterator>() {
                @Override
                public ElementsIterator call() {
                    return new ElementsIterator();
                }
            });

    public RegistryImpl() {
    }

    public RegistryImpl(boolean duplicatesAllowed, boolean nullsAllowed) {
        super();
        this.duplicatesAllowed = duplicatesAllowed;
        this.nullsAllowed = nullsAllowed;
    }

    /**
     * Subclass hook run after the beforeAdd listeners and before the element enters the list.
     */
    protected void beforeAdded(int index, E element) {

    }

    @Override
    public void addListener(RegistryListener<E> listener) {
        listeners.add(listener);
    }

    @Override
    public void addListener(RegistryListener<E> listener, boolean sync) {
        // With sync set, only the new listener receives a beforeAdd and afterAdd pair for each
        // existing element at its current index. This puts it in step with the current content.
        listeners.add(listener);
        if (sync) {

            // sync listener with content

            for (int i = 0, c = size(); i < c; i++) {
                E element = get(i);
                listener.beforeAdd(this, element, i);
                listener.afterAdd(this, element, i);
            }

        }
    }

    @Override
    public void removeListener(RegistryListener<E> listener) {
        listeners.remove(listener);
    }

    /**
     * With check set, nulls and duplicates are rejected unless the matching flag allows them. The
     * duplicate test is a linear equals scan of the whole list.
     */
    private boolean beginOperation(E e, boolean check) {
        if (check) {
            if (!nullsAllowed && e == null) {
                throw new NullPointerException("Cant add null value into registry");
            }
            if (!duplicatesAllowed && elements.contains(e)) {
                throw new IllegalArgumentException("Element already in registry: " + e);
            }
        }

        operationElement = e;

        return true;
    }

    private boolean endOperation(E e) {
        operationElement = null;
        return true;
    }

    @Override
    public void add(E element, int index, boolean pCheckDuplicate) {
        // With pCheckDuplicate, an element already present is skipped silently before any
        // validation, even when duplicates are allowed.
        if (pCheckDuplicate && elements.contains(element)) {
            return;
        }
        // Otherwise a null or a duplicate throws, unless the registry allows it.
        beginOperation(element, true);

        // A listener failure here stops the add before the list changes; end still runs because it
        // sits in finally.
        try {
            listeners.begin();
            while (listeners.hasNext()) {
                listeners.getNext().beforeAdd(this, element, index);
            }
        } finally {
            listeners.end();
        }

        beforeAdded(index, element);

        // Shifts later elements right. The index must lie between 0 and size inclusive, or
        // ArrayList throws after the before-notifications have already run.
        elements.add(index, element);

        // Runs before iterators shift and before the afterAdd listeners, so subclass state is
        // current when listeners see the element.
        afterAdded(element, index);

        if (!iterators.isEmpty()) {
            for (int i = 0, c = iterators.size(); i < c; ++i) {
                iterators.get(i).added(index);
            }
        }

        try {
            listeners.begin();
            while (listeners.hasNext()) {
                listeners.getNext().afterAdd(this, element, index);
            }
        } finally {
            listeners.end();
        }
        endOperation(element);
    }

    @Override
    public void add(E t, int index) {
        add(t, index, false);
    }

    @Override
    public void add(E element, boolean pCheckDuplicate) {
        add(element, comparator, pCheckDuplicate);
    }

    @Override
    public void add(E element) {
        add(element, comparator);
    }

    @Override
    public void addAll(E... elements) {
        for (E element : elements) {
            add(element);
        }
    }

    @Override
    public void add(E newElement, Comparator<E> comparator, boolean pCheckDuplicate) {
        // Example with elements 1, 3, 5: inserting 4 gets -3 from binarySearch, so it goes to
        // index 2. Inserting 3 finds position 1 and goes to index 2, after the equal element.
        int index;
        if (comparator == null) {
            index = elements.size();
        } else {
            // The list must already be sorted by this comparator. With several equal elements,
            // binarySearch may match any of them, so the new one lands right after that match.
            index = Collections.binarySearch(elements, newElement, comparator);
            // -(insertion point) - 1
            if (index < 0) {
                index = -index - 1;
            } else {
                // for equals elements - add on next position
                index++;
            }
        }
        add(newElement, index, pCheckDuplicate);
    }

    @Override
    public void add(E element, Comparator<E> comparator) {
        add(element, comparator, false);
    }

    /**
     * Dont use in comparator mode - this elem already in comparator - use only in user ordered mode
     */
    @Override
    public void addFirst(E element) {
        add(element, 0);
    }

    @Override
    public void addAll(Iterable<E> elements, boolean pCheckDuplicate) {
        for (E element : elements) {
            add(element, pCheckDuplicate);
        }
    }

    @Override
    public void addAll(Iterable<E> elements) {
        addAll(elements, false);
    }

    @Override
    public void addAll(RegistryView<E> registry) {
        // Walks the source with its own tracked iterator, and each element is placed using this
        // registry's comparator.
        for (E e : registry) {
            add(e);
        }
    }

    @Override
    public void addAll(RegistryView<E> registry, Filter<E> filter) {
        for (E e : registry) {
            // A null filter adds nothing.
            if (filter != null && filter.accept(e)) {
                add(e);
            }
        }
    }

    /**
     * @return is element removed
     */
    @Override
    public boolean remove(E element) {
        // For an absent element, indexOf gives -1 and get(-1) throws IndexOutOfBoundsException;
        // removeSafe tests for this first. A removed null element makes this return false.
        return remove(elements.indexOf(element)) != null;
    }

    @Override
    public int removeSafe(E e) {
        // Returns the former position, or -1 when the element was absent and nothing was removed.
        int index = elements.indexOf(e);
        if (index != -1) {
            remove(index);
        }
        return index;
    }

    @Override
    public void removeAll(E... elements) {
        for (E element : elements) {
            remove(element);
        }
    }

    @Override
    public int removeAll(RegistryView<E> r) {
        int count = 0;
        for (E e : r) {
            // Counts only elements present when checked. With duplicates allowed, each call
            // removes only the first equal occurrence.
            if (contains(e)) {
                remove(e);
                ++count;
            }
        }
        return count;
    }

    /**
     * @return removed entity
     */
    @Override
    public E remove(int index) {
        // An out-of-range index throws here, before any listener is notified.
        E element = get(index);

        try {
            listeners.begin();
            while (listeners.hasNext()) {
                listeners.getNext().beforeRemove(this, element, index);
            }
        } finally {
            listeners.end();
        }

        // Removes by position, so the element at index is the one dropped.
        elements.remove(index);

        // Subclass hook that runs after the list change and before iterators shift and afterRemove
        // listeners fire.
        removed(element, index);

        if (!iterators.isEmpty()) {
            for (int i = 0, c = iterators.size(); i < c; ++i) {
                iterators.get(i).removed(index);
            }
        }

        try {
            listeners.begin();
            while (listeners.hasNext()) {
                listeners.getNext().afterRemove(this, element, index);
            }
        } finally {
            listeners.end();
        }

        return element;
    }

    protected void removed(E element, int index) {

    }

    @Override
    public void removeAll() {
        removeAll((Pool<E>) null);
    }

    @Override
    public void removeAll(Pool<E> pool) {
        // Walking from the end means each removal takes the last element, so no remaining element
        // moves position.
        for (int i = size() - 1; i >= 0; --i) {
            E e = remove(i);
            if (pool != null) {
                pool.put(e);
            }
        }
    }

    @Override
    public void clear() {
        // Listeners are dropped first, so no removal events fire and later changes reach no
        // listener. Elements also leave without the removed hook.
        listeners.clear();
        elements.clear();
        readOnlyElements = null;
        // Returns every still-tracked iterator to the pool.
        while (!iterators.isEmpty()) {
            ElementsIterator it = iterators.get(0);
            iterators.remove(0);
            iteratorPool.put(it);
        }
    }

    @Override
    public boolean contains(E element) {
        return elements.contains(element);
    }

    @Override
    public boolean containsAll(E... elements) {
        for (E element : elements) {
            if (!contains(element)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean containsAny(E... elements) {
        for (E element : elements) {
            if (contains(element)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator<E> iterator() {
        // The iterator stays registered until hasNext returns false or terminateIterator is
        // called. Until then, iterating() reports true.
        ElementsIterator iterator = iteratorPool.get();
        iterators.add(iterator);
        return iterator;
    }

    @Override
    public void terminateIterator(Iterator<E> it) {
        // Accepts only iterators produced by this registry; anything else fails the cast.
        ElementsIterator iterator = (ElementsIterator) it;
        iterators.remove(iterator);
        iteratorPool.put(iterator);
    }

    @Override
    public void forEach(Callable.CP<E> a) {
        // The for-each loop runs hasNext to false, which returns the iterator to the pool. If the
        // callback throws, the iterator stays tracked.
        for (E e : this) {
            a.call(e);
        }
    }

    @Override
    public boolean iterating() {
        return !iterators.isEmpty();
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public int getSize() {
        return elements.size();
    }

    @Override
    public E get(int index) {
        return elements.get(index);
    }

    @Override
    public int indexOf(E element) {
        return elements.indexOf(element);
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    @Override
    public E findPrev(E element) {
        int index = indexOf(element);
        if (index > 0) {
            return get(index - 1);
        }

        return null;
    }

    @Override
    public E findNext(E element) {
        int index = indexOf(element);
        if (index == -1 || index == size() - 1) {
            return null;
        }

        return get(index + 1);
    }

    @Override
    public void sort(Comparator<? super E> comparator) {
        // Reorders in place without listener events and without adjusting tracked iterators.
        Collections.sort(elements, comparator);
    }

    @Override
    public E[] toArray(Class<E> type) {
        return LangHelper.toArray(type, elements);
    }

    @Override
    public <T> T[] toArray(Class<T> type, Callable.CRP<T, E> transformer) {
        // Array.newInstance builds an array of the runtime element type, because a generic T[]
        // cannot be created directly.
        int size = size();
        @SuppressWarnings("unchecked")
        T[] array = (T[]) Array.newInstance(type, size);
        for (int i = 0; i < size; i++) {
            array[i] = transformer.call(get(i));
        }
        return array;
    }

    @Override
    public List<E> toList() {
        return new ArrayList<E>(elements);
    }

    @Override
    public <T> List<T> toList(Callable.CRP<T, E> transformer) {
        int size = size();
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < size; i++) {
            result.add(transformer.call(get(i)));
        }
        return result;
    }

    @Override
    public List<E> toList(Filter<E> f) {
        int c = elements.size();
        List<E> dst = new ArrayList<E>(c);

        for (int i = 0; i < c; ++i) {
            E src = elements.get(i);
            if (f.accept(src)) {
                dst.add(src);
            }
        }

        return dst;
    }

    @Override
    public Comparator<E> getComparator() {
        return comparator;
    }

    @Override
    public void setComparator(Comparator<E> comparator) {
        this.comparator = comparator;
    }

    @Override
    public List<E> readOnlyList() {
        // The view is created once and reused afterwards; it reflects later changes to the
        // elements.
        List<E> c = readOnlyElements;
        if (c == null) {
            c = Collections.unmodifiableList(elements);
            readOnlyElements = c;
        }
        return c;
    }

    protected void afterAdded(E element, int index) {

    }

    @Override
    public E getLast() {
        // Throws IndexOutOfBoundsException on an empty registry.
        List<E> elements = this.elements;
        return elements.get(elements.size() - 1);
    }

    @Override
    public String toString() {
        return elements.toString();
    }

    @Override
    public E randomElement() {
        // Math.random lies in [0, 1), so the product truncates to an index from 0 to size minus
        // one. With size 4, a draw of 0.99 gives 3.96 and index 3.
        return isEmpty() ? null : elements.get((int) (Math.random() * elements.size()));
    }

    @Override
    public boolean isDuplicatesAllowed() {
        return duplicatesAllowed;
    }

    @Override
    public void setDuplicatesAllowed(boolean duplicatesAllowed) {
        this.duplicatesAllowed = duplicatesAllowed;
    }

    @Override
    public boolean isNullsAllowed() {
        return nullsAllowed;
    }

    @Override
    public void setNullsAllowed(boolean nullsAllowed) {
        this.nullsAllowed = nullsAllowed;
    }

    @Override
    public void updated(E element) {
        // Only afterUpdate fires, at the element's first position; an absent element is rejected.
        int index = indexOf(element);
        if (index < 0) {
            throw new IllegalArgumentException("Invalid element: " + element);
        }

        try {
            listeners.begin();
            while (listeners.hasNext()) {
                listeners.getNext().afterUpdate(this, element, index);
            }
        } finally {
            listeners.end();
        }
    }

    @Override
    public E findFirst(Filter<E> filter) {
        // A null filter returns the first element. An empty registry or no match gives null.
        for (int i = 0, c = size(); i < c; ++i) {
            E element = get(i);
            if (filter == null) {
                return element;
            }
            if (filter.accept(element)) {
                return element;
            }

        }

        return null;
    }

    public static <T> Registry<T> create() {
        return new RegistryImpl<T>();
    }

    public static <T> Registry<T> create(Comparator<T> comparator) {
        RegistryImpl<T> r = new RegistryImpl<T>();
        r.setComparator(comparator);
        return r;
    }

    public static <T> Registry<T> createDuplicatesAllowed() {
        Registry<T> r = create();
        r.setDuplicatesAllowed(true);
        return r;
    }

    @Override
    public int count(Filter<E> itemFilterSection) {
        int c = 0;
        for (int i = size() - 1; i >= 0; --i) {
            if (itemFilterSection.accept(get(i))) {
                ++c;
            }
        }
        return c;
    }

    @Override
    public void clear(Pool<E> objectPool) {
        // Unlike clear(), listeners stay attached and see each removal. Removing from the end
        // keeps the remaining positions unchanged.
        for (int i = size() - 1; i >= 0; --i) {
            objectPool.put(remove(i));
        }
    }

    @Override
    public E findByHash(int id) {
        // Searches from the end, while findByHashCode searches from the start. With equal hash
        // codes, the two may return different elements.
        for (int i = size() - 1; i >= 0; --i) {
            E next = get(i);
            if (next.hashCode() == id) {
                return next;
            }
        }
        return null;
    }

    @Override
    public Registry<E> getCopy() {
        // The copy is a plain registry with default flags and no comparator or listeners. A source
        // holding nulls or duplicates therefore makes add throw.
        Registry<E> r = create();
        for (E e : this) {
            r.add(e);
        }
        return r;
    }

    @Override
    public E findByHashCode(int hashCode) {
        int size = size();
        for (int i = 0; i < size; ++i) {
            E t = get(i);
            if (t.hashCode() == hashCode) {
                return t;
            }
        }

        return null;
    }
}
