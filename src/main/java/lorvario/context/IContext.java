package lorvario.context;

import lorvario.util.html.HtmlReportWriter;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.text.TextParser;

public interface IContext extends HtmlReportWriter, Initializing {

	GenericPayloadEventManager<ContextEvent> getEvents();

	String getId();

	<T> T getValue(Class<T> type, String textValue);

	/**
	 * Convenient method to get a factory that returns the bean of given type from this context
	 */
	<T> Callable.CR<T> typeFactory(Class<T> type);

	TextParser getValueParser(Class<?> cls);

	void registerValueParser(TextParser valueParser);

	<T> T getBean(Class<T> type);

	/**
	 * True when the object is registered under any type.
	 */
	boolean isSingleton(Object bean);

	<T, V extends T> V registerBean(Class<T> type, Class<V> value);

	void registerBean(Class<?> type, Object bean);

	void registerBean(Object bean);

	<T> T findBean(Class<T> type);

	/**
	 * True only for types registered as keys. Types that can be created but were never fetched
	 * give false.
	 */
	boolean containsBean(Class<?> type);

	boolean isDestroyed();

	/**
	 * True only while destroy is running.
	 */
	boolean isDestroying();

	Callable.CRP<Object, Class> getTypeFactory();

	/**
	 * In AbstractContext, getBean and registerBean then fail validation on any other thread until
	 * unlockThread is called.
	 */
	void lockThread();

	void unlockThread();

	/**
	 * Sent from bean before destruction. It is up to bean to do something useful with this information, or do nothing
	 */
	void onDestroy(Object bean);

	void debug();

}
