/*
 * Formats and writes log lines for one named logger and publishes each written line as an event.
 * The level methods all end in write, which filters by this logger's priority and expands
 * printf-style arguments. It builds the text from pattern in prepareLine, prints it through
 * writer, and fires a pooled LogEvent when the owning factory has an event manager.
 * LogFactory.createLog sets factory, name, simpleName, priority, pattern, writer and indentText;
 * write and prepareLine read them, so they must be set before anything is written. The debugMethod
 * helpers walk the current stack to find the calling method's name.
 */
package lorvario.util.log;

import com.badlogic.gdx.Gdx;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.time.model.TimeLog;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

/**
 * Log facade. Log may be enabled/disabled by {@link LogPriority}
 */
public class Log {

    /**
     * Placeholders that prepareLine replaces in pattern; every occurrence of a token is replaced,
     * not just the first.
     */
    public static final String TOKEN_DATE = "%date";
    public static final String TOKEN_GDX_FRAME = "%gdxFrame";
    public static final String TOKEN_INDENT = "%indent";
    public static final String TOKEN_MESSAGE = "%message";
    public static final String TOKEN_NAME = "%name";
    public static final String TOKEN_SIMPLE_NAME = "%simpleName";
    public static final String TOKEN_PRIORITY = "%priority";
    public static final String TOKEN_THREAD = "%thread";

    public static final String SEPARATOR = " - ";

    /**
     * One formatter shared by all logs; getTimestamp locks it because SimpleDateFormat is not
     * thread-safe.
     */
    protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");

    public transient LogFactory factory;

    /**
     * Reused Date so a timestamp does not allocate; it is only touched while holding the
     * dateFormat lock.
     */
    private Date date = new Date();

    /**
     * Log current priority
     */
    public LogPriority priority = LogPriority.WARN;

    /**
     * Number of indentText copies that %indent expands to; zero or negative gives an empty string.
     */
    public int indent;

    /**
     * String to output for single indent
     */
    public String indentText;

    /**
     * Logger name
     */
    public String name;

    /**
     * Logger simple name
     */
    public String simpleName;

    /**
     * format for log line
     */
    public String pattern;

    /**
     * Output target; writeLine uses only println(String).
     */
    public PrintWriter writer;

    public boolean isEnabled(LogPriority priority) {
        // Ordinals rise DEBUG, INFO, WARN, ERROR, FATAL, so a WARN logger (ordinal 2) rejects
        // DEBUG (0) and INFO (1) and accepts ERROR (3) and FATAL (4).
        return this.priority.ordinal() <= priority.ordinal();
    }

    public boolean isDebugEnabled() {
        return isEnabled(LogPriority.DEBUG);
    }

    public boolean isInfoEnabled() {
        return isEnabled(LogPriority.INFO);
    }

    public boolean isWarnEnabled() {
        return isEnabled(LogPriority.WARN);
    }

    public void log(LogPriority priority, Object format, Object... args) {
        if (isEnabled(priority)) {
            write(priority, (Throwable) null, format, args);
        }
    }

    public void log(LogPriority priority, Throwable e, Object format, Object... args) {
        if (isEnabled(priority)) {
            write(priority, e, format, args);
        }
    }

    public void debug(Throwable e, Object format, Object... args) {
        if (isDebugEnabled()) {
            write(LogPriority.DEBUG, e, format, args);
        }
    }

    public void debug(Object format, Object... args) {
        debug(null, format, args);
    }

    public void error(Throwable e, Object format, Object... args) {
        // error and fatal skip the isEnabled guard, but write repeats the ordinal check, so an
        // ERROR message is dropped only when this logger is at FATAL.
        write(LogPriority.ERROR, e, format, args);
    }

    public void error(Object format, Object... args) {
        error(null, format, args);
    }

    public void error(Object format, Throwable e, Object... args) {
        error(e, format, args);
    }

    // SHORTCUT
    public void error(Throwable e) {
        // A null format with no arguments leaves the message token empty, so only the stack trace
        // line carries content.
        error(e, (Object) null, new Object[0]);
    }

    public void fatal(Throwable e, Object format, Object... args) {
        write(LogPriority.FATAL, e, format, args);
    }

    public void fatal(Object format, Object... args) {
        fatal(null, format, args);
    }

    public void info(Throwable e, Object format, Object... args) {
        if (isInfoEnabled())
            write(LogPriority.INFO, e, format, args);
    }

    public void info(Object format, Object... args) {
        info(null, format, args);
    }

    public void warn(Throwable e, Object format, Object... args) {
        if (isWarnEnabled()) {
            write(LogPriority.WARN, e, format, args);
        }
    }

    public void warn(Object format, Object... args) {
        warn(null, format, args);
    }

    /**
     * @return current date, string representation
     */
    protected String getTimestamp() {
        // date is set and formatted inside the lock so two threads cannot interleave setTime and
        // format on the shared formatter.
        synchronized (dateFormat) {
            date.setTime(System.currentTimeMillis());
            return dateFormat.format(date);
        }
    }

    public void write(LogPriority priority, Throwable e, Object format, Object... args) {
        if (this.priority.ordinal() <= priority.ordinal()) {
            // With no arguments, format is used as-is, so a literal '%' in a plain message is
            // never read as a format specifier.
            if (!LangHelper.isEmpty(args)) {
                format = String.format(format.toString(), args);
            }

            String line = prepareLine(format, priority);
            // writeLine receives this logger's priority, not the message priority, so an
            // overriding writeLine cannot tell levels apart from that argument.
            writeLine(this.priority, line);

            String errorLine = null;
            if (e != null) {
                // The stack trace goes through the same pattern, so it gets its own date, thread
                // and name prefix as a second line.
                errorLine = prepareLine(StringHelper.getStackTrace(e), priority);
                writeLine(this.priority, errorLine);
            }

            if (factory.eventManager != null) {
                boolean pooled = ((factory.logEventPool != null));
                // logEventPool is a final field initialised in LogFactory, so in practice events
                // are borrowed from the pool rather than allocated.
                LogEvent event = pooled ? factory.logEventPool.get() : new LogEvent();

                try {
                    event.log = this;
                    event.message = String.valueOf(format);
                    event.line = line;
                    event.error = e;
                    event.errorLine = errorLine;

                    factory.eventManager.fireEvent(LogEventType.log, event);
                }
                finally {
                    // The event goes back to the pool as soon as fireEvent returns, so listeners
                    // must copy any fields they need instead of keeping the LogEvent.
                    if (pooled) {
                        factory.logEventPool.put(event);
                    }
                }
            }
        }
    }

    public final void write(LogPriority priority, Object format, Object... args) {
        write(priority, (Throwable) null, format, args);
    }

    /**
     * Hook for subclasses; the base version prints one line per call.
     */
    protected void writeLine(LogPriority priority, String line) {
        writer.println(line);
    }

    /**
     * @return prepared log line
     */
    protected String prepareLine(Object message, LogPriority priority) {
        String s = pattern;

        // Indent is expanded first; for example indent 2 with indentText "  " turns %indent into
        // four spaces.
        if (s.contains(TOKEN_INDENT)) {
            if (this.indent > 0) {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < indent; i++) {
                    b.append(indentText);
                }
                s = s.replace(TOKEN_INDENT, b.toString());
            }
            else {
                s = s.replace(TOKEN_INDENT, "");
            }
        }

        // Without a libGDX graphics instance, %gdxFrame becomes an empty string instead of a frame
        // number.
        String frameId = Gdx.graphics != null ? "" + Gdx.graphics.getFrameId() : "";

        s = s.replace(Log.TOKEN_NAME, name);
        s = s.replace(Log.TOKEN_SIMPLE_NAME, simpleName);
        s = s.replace(Log.TOKEN_DATE, getTimestamp());
        s = s.replace(Log.TOKEN_GDX_FRAME, frameId);
        s = s.replace(Log.TOKEN_THREAD, LangHelper.threadName());
        s = s.replace(Log.TOKEN_PRIORITY, priority.name());

        // The message is inserted last, so tokens such as %date that appear inside the message
        // text are left unexpanded.
        if (s.contains(Log.TOKEN_MESSAGE)) {
            s = s.replace(Log.TOKEN_MESSAGE, message != null ? message.toString() : "");
        }

        return s;
    }

    @Override
    public String toString() {
        return StringHelper.format("Log@%d, name=%s, priority=%s", hashCode(), name, priority);
    }

    /**
     * Start time for getTimer; until resetTimer is called it is 0, so getTimer returns
     * milliseconds since the epoch.
     */
    private long timerResetTime;

    public void resetTimer() {
        timerResetTime = System.currentTimeMillis();
    }

    public long getTimer() {
        return System.currentTimeMillis() - timerResetTime;
    }

    /**
     * Switch log to DEBUG priority
     */
    public void debug() {
        // Takes no arguments, so it changes the level instead of logging; debug(format, args...)
        // is the logging call.
        priority = LogPriority.DEBUG;
    }

    public void errorClasspath() {
        String[] classpath = LangHelper.getClasspathArray();
        error("classpath:");
        for (String s : classpath) {
            error(s);
        }
    }

    class MethodCall {
        String className;
        String classSimpleName;
        String methodName;
    }

    /**
     * The level is checked first so a disabled level never pays for the stack walk in
     * getMethodCall.
     */
    void writeMethodCall(LogPriority priority, String message) {
        if (!isEnabled(priority))
            return;

        MethodCall methodCall = getMethodCall();

        write(priority, "%s.%s() %s",
                methodCall.classSimpleName,
                methodCall.methodName,
                message);
    }

    /**
     * Finds the first stack frame outside Log, so the reported method is the caller of the logging
     * helper.
     */
    public MethodCall getMethodCall() {
        MethodCall call = new MethodCall();

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        StackTraceElement caller = null;
        // Frames run from the current method outward toward callers, so the last frame whose class
        // is Log is the outermost Log method, and i + 1 is its caller.
        for (int i = 0; i < stackTrace.length; i++) {
            if (stackTrace[i].getClassName().equals(Log.class.getName())) {
                caller = stackTrace[i + 1];
            }
        }

        String className = caller.getClassName();
        call.className = className;

        // Strips the package, for example "a.b.Foo" gives "Foo"; a name with no dot is used
        // unchanged.
        int p = className.lastIndexOf('.');
        if (p == -1) {
            call.classSimpleName = className;
        }
        else {
            call.classSimpleName = className.substring(p + 1);
        }

        call.methodName = caller.getMethodName();
        return call;
    }

    public void debugMethodBegin() {
        writeMethodCall(LogPriority.DEBUG, "begin");
    }

    public void debugMethodEnd() {
        writeMethodCall(LogPriority.DEBUG, "end");
    }

    public void debugMethod() {
        if (!isDebugEnabled())
            return;

        MethodCall methodCall = getMethodCall();
        write(LogPriority.DEBUG, "%s()", methodCall.methodName);
    }

    /**
     * Each debugMethod overload writes the calling method with name=value pairs, for example
     * load(id=7).
     */
    public void debugMethod(String p1Name, Object p1Val) {
        if (!isDebugEnabled())
            return;

        MethodCall methodCall = getMethodCall();
        write(LogPriority.DEBUG, "%s(%s=%s)", methodCall.methodName, p1Name, p1Val);
    }

    public void debugMethod(String p1Name, Object p1Val, String p2Name, Object p2Val) {
        if (!isDebugEnabled())
            return;

        MethodCall methodCall = getMethodCall();
        write(LogPriority.DEBUG, "%s(%s=%s, %s=%s)", methodCall.methodName, p1Name, p1Val, p2Name, p2Val);
    }

    public void debugMethod(String p1Name, Object p1Val, String p2Name, Object p2Val, String p3Name, Object p3Val) {
        if (!isDebugEnabled())
            return;

        MethodCall methodCall = getMethodCall();
        write(LogPriority.DEBUG, "%s(%s=%s, %s=%s, %s=%s)", methodCall.methodName, p1Name, p1Val, p2Name, p2Val, p3Name, p3Val);
    }

    public void debugMethod(String p1Name, Object p1Val, String p2Name, Object p2Val, String p3Name, Object p3Val, String p4Name, Object p4Val) {
        if (!isDebugEnabled())
            return;

        MethodCall methodCall = getMethodCall();
        write(LogPriority.DEBUG, "%s(%s=%s, %s=%s, %s=%s, %s=%s)", methodCall.methodName, p1Name, p1Val, p2Name, p2Val, p3Name, p3Val, p4Name, p4Val);
    }

    public void debugEvent(TimeLog.Event event) {
        if (!isDebugEnabled())
            return;

        debug("event, id=%s, data=%s", event.id, event.data);
    }

}
