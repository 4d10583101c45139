/*
 * Holds a registry of singleton beans keyed by class and creates missing ones through the
 * subclass's createBean. getBean creates under a lock and tracks nested creations on two stacks.
 * It injects the context, runs init and fires ContextEvent notifications around each step.
 * registerBean stores beans and records in the singletons tree which bean was being built when
 * each was registered, and destroy walks that tree before clearing every map. Text-to-value
 * conversion goes to TextParser instances registered per supported class, with enums always using
 * the default parser.
 */
package lorvario.context;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lorvario.common.api.time.model.TimeLog;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.tree.Tree;
import lorvario.util.text.AbstractTextParser;
import lorvario.util.text.DefaultTextParser;
import lorvario.util.text.TextParser;

public abstract class AbstractContext extends GenericBean implements IContext {

	/**
	 * True only while destroy() runs; reset in its finally block so a failing teardown does not
	 * leave it set.
	 */
	boolean destroying;

	protected String id;

	/**
	 * When set, getBean and registerBean called from any other thread fail the check in
	 * checkLockThread; null means no restriction.
	 */
	public Thread lockThread;

	/**
	 * Type key to bean; one bean may sit under several keys, such as IContext and its concrete
	 * class.
	 */
	final Map<Class, Object> beanMap = LangHelper.createMap();

	/**
	 * Each distinct bean once, compared by identity, in first-registration order; htmlReport lists
	 * rows in this order.
	 */
	final Array<Object> beanList = LangHelper.array();

	protected final GenericPayloadEventManager<ContextEvent> events = GenericPayloadEventManager.create(this);

	protected final DefaultTextParser basicConverter = DefaultTextParser.getInstance();

	final Map<Class, TextParser> textParsers = new HashMap<Class, TextParser>();

	/**
	 * Parent/child record of registrations: a bean's parent is the nearest bean on createBeanStack
	 * already in this tree, or null at top level.
	 */
	public final Tree<Object> singletons = new Tree<Object>();

	/**
	 * Types being created by nested getBean calls, outermost first; used in error messages and
	 * htmlReport.
	 */
	public final Array<Class> createBeanTypeStack = new Array<Class>();

	public final Array<Object> createBeanStack = new Array<Object>();


	/**
	 * Shared function form of getBean, handed out by getTypeFactory.
	 */
	final Callable.CRP<Object, Class> typeFactory = new Callable.CRP<Object, Class>() {
		@Override
		public Object call(Class p) {
			return AbstractContext.this.getBean(p);
		}
	};

	@Override
	public void init() {
		super.init();
		// Registers the context itself so getBean(IContext.class) returns it without calling
		// createBean.
		registerBean(IContext.class, this);
		registerValueParser(basicConverter);
	}

	/**
	 * Points AbstractTextParser instances back at this context, then maps each supported class to
	 * this parser; a later parser for the same class replaces the earlier one.
	 */
	public void registerValueParser(TextParser valueParser) {
		if (valueParser instanceof AbstractTextParser) {
			((AbstractTextParser) cast(valueParser)).context = this;
		}
		for (Class c : valueParser.getSupportedClasses()) {
			textParsers.put(c, valueParser);
		}
	}

	public String getId() {
		return id;
	}

	@Override
	public <T> T getValue(Class<T> cls, String val) {
		TextParser valueParser = getValueParser(cls);
		return valueParser.getValue(val, cls);
	}

	@Override
	public TextParser getValueParser(Class<?> cls) {
		// Enums bypass the map; any other class must be registered exactly, since superclasses and
		// interfaces are not looked up.
		if (cls.isEnum()) {
			return basicConverter;
		}
		TextParser valueParser = textParsers.get(cls);
		validate(valueParser != null, "No value parser available for %s", cls);
		return valueParser;
	}

	@Override
	public <T> Callable.CR<T> typeFactory(final Class<T> type) {
		// Defers the lookup: getBean runs on each call of the returned factory, not when the
		// factory is made.
		return new Callable.CR<T>() {
			@Override
			public T call() {
				return AbstractContext.this.getBean(type);
			}
		};
	}

	@Override
	public GenericPayloadEventManager<ContextEvent> getEvents() {
		return events;
	}

	@Override
	public void lockThread() {
		lockThread = Thread.currentThread();
	}

	@Override
	public void unlockThread() {
		lockThread = null;
	}

	@Override
	public final <T> T getBean(Class<T> type) {
		Object bean;

		checkLockThread(type);

		// prevent bean being created from another thread
		synchronized (this) {
			// getBean itself never writes beanMap, so a created bean is found here later only
			// after registerBean has stored it under this type.
			bean = beanMap.get(type);
			if (bean != null) {
				return cast(bean);
			}

			String shortName = type.getSimpleName();
			if (log.isDebugEnabled()) {
				log.debug("createBean: %s", shortName);
				log.indent++;
			}
			TimeLog.Event timeEvent = TimeLog.begin(this, "createBean", shortName);
			try {
				// Pushed before createBean so nested getBean calls see this as the outer type;
				// e.g. creating A that needs B gives [A, B] while B is built. The matching pop is
				// in finally.
				createBeanTypeStack.add(type);
				events.fireEvent(ContextEvent.beforeBeanCreate, type);
				bean = createBean(type);
				// Pushed only after createBean returns, so beans registered during this bean's
				// setContext or init can take it as their singletons parent, while those
				// registered inside createBean cannot.
				createBeanStack.add(bean);
				if (bean instanceof IContextAware) {
					IContextAware contextAware = (IContextAware) bean;
					contextAware.setContext(this);
				}
				events.fireEvent(ContextEvent.afterCreateBean, bean);
				if (bean instanceof Initializing) {
					Initializing initializingBean = (Initializing) bean;
					// init runs after setContext, so a bean can already use its context while
					// initializing.
					initializingBean.init();
				}
				events.fireEvent(ContextEvent.afterInitBean, bean);
			} catch (Throwable e) {
				// Builds the creation path, e.g. "App > Renderer > Font" when Font fails while
				// Renderer is being built for App.
				StringBuilder dot = new StringBuilder();
				for (Class cls : createBeanTypeStack) {
					if (dot.length() > 0) {
						dot.append(" > ");
					}
					dot.append(cls.getSimpleName());
				}
				String msg = fmt("Failed to create bean of type %s, stack=%s", type, dot);
				log.error(e, msg);
				handle(e, msg);
			} finally {
				createBeanTypeStack.pop();
				// If createBean threw, bean is still null and nothing was pushed to
				// createBeanStack, so only the type stack is popped.
				if (bean != null) {
					createBeanStack.pop();
				}
				TimeLog.end(timeEvent);
				if (log.isDebugEnabled()) {
					log.indent--;
				}
			}
			return cast(bean);
		}
	}

	void checkLockThread(Class<?> type) {
		Thread tlock = lockThread;
		if (tlock != null && tlock != Thread.currentThread()) {
			validate(false, "Thread '%s' is trying to get bean of type '%s', lockThread: '%s'", Thread.currentThread().getName(), type.getSimpleName(), lockThread.getName());
		}
	}

	@Override
	public boolean isSingleton(Object bean) {
		return beanMap.containsValue(bean);
	}

	@Override
	public final <T, V extends T> V registerBean(Class<T> type, Class<V> bean) {
		V beanInstance = getBean(bean);
		registerBean(type, beanInstance);
		return beanInstance;
	}

	@Override
	public void registerBean(Class<?> type, Object bean) {
		checkLockThread(type);

		synchronized (this) {
			// check bean is already registered
			if (beanMap.get(type) == bean) {
				return;
			}

			if (log.isDebugEnabled()) {
				StringBuilder dot = new StringBuilder();
				boolean first = true;
				for (Class cls : createBeanTypeStack) {
					if (first) {
						first = false;
					} else {
						dot.append(':');
					}
					dot.append(cls.getSimpleName());
				}
				log.debug("registerBean, type=%s, bean=%s, stack=%s", type.getSimpleName(), StringHelper.toShortString(bean), dot);
			}
			beanMap.put(type, bean);
			// Only an instance's first registration adds it to beanList and the singletons tree;
			// extra type keys just add map entries.
			if (!beanList.contains(bean, true)) {
				beanList.add(bean);
				Object parent = null;
				// Searches from the innermost bean outward; e.g. with stack [A, B] where only A is
				// registered, the new bean becomes A's child.
				for (int i = createBeanStack.size - 1; i >= 0; i--) {
					Object b = createBeanStack.get(i);
					if (singletons.contains(b)) {
						parent = b;
						break;
					}
				}
				singletons.add(bean, parent);
			}
		}
	}

	@Override
	public void registerBean(Object bean) {
		registerBean(bean.getClass(), bean);
	}

	@Override
	public <T> T findBean(Class<T> type) {
		return cast(beanMap.get(type));
	}

	@Override
	public boolean containsBean(Class<?> type) {
		return beanMap.containsKey(type);
	}

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * Destroys a bean before its children, and children in reverse registration order; null stands
	 * for the top level, the parent registerBean gives beans with no enclosing singleton.
	 */
	void destroyBeanAndChildren(Object bean) {
		if (bean != null) {
			destroyBean(bean);
		}
		Array<Object> children = singletons.getChildren(bean);
		if (children != null && children.size > 0) {
			for (int i = children.size - 1; i >= 0; i--) {
				Object object = children.get(i);
				destroyBeanAndChildren(object);
			}
		}
	}

	@Override
	public void destroy() {
		destroying = true;
		try {

			// Starting at null reaches every top-level bean and its descendants before the maps
			// are cleared.
			destroyBeanAndChildren(null);
			singletons.clear();
			beanMap.clear();
			beanList.clear();
			textParsers.clear();

			super.destroy();
		} finally {
			destroying = false;
		}
	}

	void destroyBean(Object bean) {
		// The context is itself in the tree under IContext; skipping it keeps destroy from calling
		// its own destroy again.
		if (bean == this) {
			return;
		} else if (bean instanceof Initializing && bean != this) {
			if (log.isDebugEnabled()) {
				log.debug("destroyBean: %s", StringHelper.toShortString(bean));
			}
			Initializing initBean = cast(bean);
			try {
				initBean.destroy();
			} catch (Exception e) {
				// Failures are only logged, so teardown continues with the remaining beans.
				log.error("Failed to destroy bean %s", e, bean);
			}
		}
	}

	public boolean isDestroying() {
		return destroying;
	}


	@Override
	public void htmlReport(HtmlWriter html) throws IOException {
		html.h1(getClass().getSimpleName());
		html.h3("stack");
		Array<Class> stack = createBeanTypeStack;
		html.ul();
		for (Class cls : stack) {
			html.li(cls.getSimpleName());
		}
		html.endUl();
		html.h3("beans");
		html.tableHeader("#", "type", "keys");
		// Rows are numbered from 1; each lists every type key mapped to that bean, interfaces in
		// italics.
		int i = 1;

		for (Object bean : beanList) {
			html.tr();
			html.td(i++);
			html.td(bean.getClass().getSimpleName());

			html.td();
			for (Map.Entry<Class, Object> entry : beanMap.entrySet()) {
				if (entry.getValue() == bean) {
					Class key = entry.getKey();
					boolean isInterface = key.isInterface();
					if (isInterface) {
						html.tag("i");
					}
					html.text(key.getSimpleName());
					if (isInterface) {
						html.end("i");
					}
					html.text(", ");
				}
			}
			html.endTd();
			html.endTr();
		}
		html.endTable();
		html.h3("singletons");
		html.pre(singletons);
	}

	protected abstract <T> T createBean(Class<T> type) throws Exception;

	@Override
	public Callable.CRP<Object, Class> getTypeFactory() {
		return typeFactory;
	}

	@Override
	public synchronized void onDestroy(Object bean) {
		if (log.isDebugEnabled()) {
			log.indent++;
			log.debug("onDestroy: %s", StringHelper.toShortString(bean));
		}
		events.fireEvent(ContextEvent.beforeDestroyBean, bean);
		if (log.isDebugEnabled()) {
			log.indent--;
		}
	}
}
