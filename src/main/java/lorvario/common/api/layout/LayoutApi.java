/*
 * Central entry point for building layouts: each registered factory is tried in list order until
 * one returns a non-null component. After that, LayoutCreated is fired with this API as payload,
 * and listeners read the bean and result from layoutCreateBean and layoutCreateLayout. Exceptions
 * go to handle and yield null, and timing is always recorded. getLayoutResource turns a class like
 * a.b.Foo into "layout/a/b/Foo.layout".
 */
package lorvario.common.api.layout;

import com.badlogic.gdx.utils.Array;

import lorvario.common.api.AbstractApi;
import lorvario.common.api.time.model.TimeLog;
import lorvario.common.api.view.ViewApi;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;

public final class LayoutApi extends AbstractApi {

	public static final String LAYOUT_SUFFIX = ".layout";

	public static final String LAYOUT_PREFIX = "layout/";

	@Autowired
	public GenericPayloadEventManager<LayoutEvent> events;

	@Autowired
	public ViewApi viewApi;

	public final Array<AbstractLayoutFactory> layoutFactories = LangHelper.array();

	public transient Object layoutCreateBean;
	public transient Object layoutCreateLayout;

	public final <T> T createLayout(Object bean, String resource) {

		TimeLog.Event event = TimeLog.begin(this, "createLayout", resource);
		T layout = null;
		try {
			// Earlier factories take priority, and the event still fires when none produced a
			// layout.
			for(int i = 0, size = layoutFactories.size; layout == null && i < size; i++) {
				AbstractLayoutFactory factory = layoutFactories.get(i);
				layout = (T)factory.createLayout(bean, resource);
			}
			layoutCreateBean = bean;
			layoutCreateLayout = layout;
			events.fireEvent(LayoutEvent.LayoutCreated, this);
			// Cleared after dispatch so the fields are only meaningful inside LayoutCreated
			// listeners and hold no references afterwards.
			layoutCreateBean = null;
			layoutCreateLayout = null;
		}
		catch(Exception e) {
			handle(e, "createLayout(bean=%s, location=%s) failed", StringHelper.toShortString(bean), resource);
		}
		finally {
			TimeLog.end(event);
		}
		return layout;
	}

	public final <T> T createLayout(String resource) {
		return createLayout(null, resource);
	}

	/**
	 * The created layout is discarded; the bean is expected to receive it via View or injection.
	 */
	public final void createLayout(Object bean, Class<?> cls) {
		createLayout(bean, getLayoutResource(cls));
	}

	static public String getLayoutResource(Class<?> cls) {
		return getLayoutResource(cls.getName().replace('.', '/'));
	}

	static public String getLayoutResource(String path) {
		if(!path.startsWith(LAYOUT_PREFIX))
			path = LAYOUT_PREFIX + path;

		if(!path.endsWith(LAYOUT_SUFFIX))
			path += LAYOUT_SUFFIX;

		return path;
	}

}
