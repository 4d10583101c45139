/*
 * Read side of a holder: value reads, null and equality tests, and listener registration; Holder
 * adds the setters.
 */
package lorvario.util.lang;

public interface HolderView<T> extends IdAware<String> {

	void addListener(HolderListener<T> l);

	void addListener(HolderListener<T> l, boolean afterSet);

	void removeListener(HolderListener<T> l);

	Listeners<HolderListener<T>> getListeners();

	T getValue();

	T get();

	/** Content equality check via <code>LangHelper.equals</code> */
	boolean is(T t);

	boolean is(T t1, T t2);

	boolean is(T t1, T t2, T t3);

	boolean is(T t1, T t2, T t3, T t4);

	boolean isNot(T t);

	boolean isNull();

	boolean isNotNull();

}
