/*
 * Base bean holding a context, a per-instance log and shortcuts that route validation, formatting
 * and throwing through LangHelper. destroy() tells the context set by setContext() that this bean
 * is being destroyed. init(), processRequest() and processResponse() are empty hooks for
 * subclasses.
 */
package lorvario.util.lang;

import java.util.Locale;

import lorvario.common.api.time.model.SystemTime;
import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.context.annotations.Bean;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;
import lorvario.util.log.LogPriority;
import lorvario.util.net.http.HttpProcessor;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

/**
 * Provides common methods of the application to access to the commonly used code snippets. This class keeps the
 * following type of the methods:
 * <p>
 * <ol>
 * <li>basic assertions</li>
 * <li>{@link Throwable} processing</li>
 * <li>logging</li>
 * </ol>
 * </p>
 * 
 */
@Bean
public class GenericBean extends AbstractEntity implements IContextAware, ErrorHandler, Initializing, HttpProcessor {
	
	/**
	 * Shared by all instances; when it is null, handleOOM rethrows every error.
	 */
	public static OutOfMemoryErrorHandler outOfMemoryErrorHandler;
	
	public transient IContext context;
	public transient boolean destroyed;

	public transient Log log = LogFactory.getLog(this);
	
	/**
	 * Builds c repeated hmRepeat times and passes it to out(); e.g. ('-', 3) gives "---".
	 */
	public static final void out(char c, int hmRepeat) {
		StringBuilder sb = new StringBuilder(hmRepeat);
		for (int i = 0; i < hmRepeat; i++) {
			sb.append(c);
		}
		out(sb);
	}

	protected void throwRuntime(String m) {
		LangHelper.throwRuntime(m);
	}

	protected void throwRuntime(String m, Object... args) {
		LangHelper.throwRuntime(fmt(m, args));
	}

	protected void throwNPE(String m, Object... args) {
		String fmt = fmt(m, args);
		throw new NullPointerException(fmt);
	}

	public void validate(boolean statement, String m, Object... args) {
		LangHelper.validate(statement, m, args);
	}
	
	public void validate(boolean statement, String m) {
		LangHelper.validate(statement, m);
	}
	
	public void validate(boolean statement, String m, Object arg) {
		LangHelper.validate(statement, m, arg);
	}

	public void validate(boolean statement, String m, Object arg, Object arg1) {
		LangHelper.validate(statement, m, arg, arg1);
	}

	public void validate(boolean statement, String m, Object arg, Object arg1, Object arg2) {
		LangHelper.validate(statement, m, arg, arg1, arg2);
	}

	public void validate(boolean statement) {
		LangHelper.validate(statement);
	}

	protected <T> T cast(Object o) {
		return LangHelper.cast(o);
	}

	protected <T> T cast(Object o, Class<T> type) {
		// type is not used; it only fixes T for the caller.
		return cast(o);
	}

	@Override
	public void destroy() {
		// Read the field once so the null check and the call use the same reference.
		final IContext context0 = context;
		if(context0 != null) {
			context0.onDestroy(this);
		}
		destroyed = true;
	}
	
	public static long systime() {
		return SystemTime.systime();
	}

    public static boolean handleOOM (OutOfMemoryError e){
        // Returns true only when the handler reports it dealt with the error; otherwise the error
        // is rethrown, so false is never returned.
        if (outOfMemoryErrorHandler != null && outOfMemoryErrorHandler.handleOutOfMemoryError(e)) return true;
        throw e;
    }
	
	@Override
	public void handle(Throwable e) {
		LangHelper.handleRuntime(e);
	}

	public void handle(Throwable e, String m, Object... args) {
		// Delegates to LangHelper.throwRuntime with e as well as the message and its arguments.
		LangHelper.throwRuntime(e, m, args);
	}

	/**
	 * Formats string using provided format message and arguments
	 */
	public String fmt(String m, Object... args) {
		// Locale.ROOT keeps output independent of the default locale; e.g. fmt("%.1f", 1.5) gives
		// "1.5" rather than "1,5".
		return String.format(Locale.ROOT, m, args);
	}

	/**
	 * Short alias for class.getClass().getSimpleName()
	 */
	public String getSimpleName() {
		return getClass().getSimpleName();
	}

	public boolean isMe(PayloadEvent event) {
		// Identity comparison: an equal but distinct payload does not count.
		return event.getPayload() == this;
	}

	@Override
	public void setContext(IContext context) {
		this.context = context;
	}

	public void debug() {
		log.priority = LogPriority.DEBUG;
	}

	public static <T extends Initializing> T destroySafe(T b) {
		if (b != null) {
			b.destroy();
		}
		// Always returns null, so callers can write field = destroySafe(field) to destroy and
		// clear in one step.
		return null;
	}

	@Override
	public void init() {
	}

	@Override
	public void processRequest(HttpRequest request) {
	}

	@Override
	public void processResponse(HttpResponse response, HtmlWriter displayContext) {
	}
}
