/*
 * Creates and caches Log instances by name and holds the settings they are built from. The static
 * getLog calls lazily create and initialise one factory. They then look up or create a log whose
 * priority comes from suffix rules in priorityMap, filled by setPriority and by a classpath
 * log.properties read during init. Each log points back to the factory so its writes can fire
 * events through eventManager with LogEvent objects reused from logEventPool. As an HttpHandler it
 * renders a table of named logs with one radio group per priority and applies posted changes.
 */
package lorvario.util.log;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import lorvario.common.api.pool.model.FastPool;
import lorvario.common.api.pool.model.Pool;
import lorvario.util.html.HtmlWriter;
import lorvario.util.io.IOHelper;
import lorvario.util.io.NullOutputStream;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.net.http.HttpHandler;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;
import lorvario.util.reflect.ReflectHelper;

/**
 * Logs factory keeps logs.
 */
public class LogFactory implements Initializing, HttpHandler {

    /**
     * System property names read by init; an empty or absent value falls back to WARN and
     * DEFAULT_PATTERN.
     */
    public static final String LOG_DEFAULT_PRIORITY = "logDefaultPriority";
    public static final String LOG_DEFAULT_PATTERN = "logDefaultPattern";
    static final String LOG_PROPERTIES = "classpath:log.properties";

    /**
     * System property naming the Log subclass that createLog instantiates when no class was set
     * through setLog.
     */
    public static final String PROPERTY_LOG_CLASS_NAME = "lorvario.util.log.class";
    public static final String PROPERTY_PROGUARD_MAPPING = "pg-mapping";
    static LogFactory instance;

    public static final String DEFAULT_PATTERN = "%date - %gdxFrame - %priority - %thread - %simpleName - %indent%message";

    public static final String DEFAULT_INDENT = "  ";

    /**
     * Writes to a null stream except println(String), which goes to System.out; that is the only
     * method Log.writeLine calls.
     */
    public static final PrintWriter SYSTEM_OUT_WRITER = new PrintWriter(NullOutputStream.INSTANCE) {
        @Override
        public final void println(String line) {
            System.out.println(line);
        }
    };

    /**
     * Returned by createLog before init has run: every level reports disabled and nothing is
     * formatted.
     */
    public static final Log NULL_LOG = new Log() {
        @Override
        public final void write(LogPriority priority, Throwable e, Object format, Object... args) {
            // error and fatal call write without checking isEnabled, so a throwable passed to them
            // is still printed to standard error.
            if (e != null) {
                e.printStackTrace();
            }
        }

        @Override
        public final boolean isEnabled(LogPriority priority) {
            return false;
        }

        @Override
        protected final void writeLine(LogPriority priority, String line) {
        }
    };

    /**
     * Reports every level disabled and discards every write, including throwables.
     */
    public static final Log SYSTEM_OUT_LOG = new Log() {
        @Override
        public final boolean isEnabled(LogPriority priority) {
            return false;
        }

        @Override
        public final void write(LogPriority priority, Throwable e, Object format, Object... args) {

        }

        @Override
        protected final void writeLine(LogPriority priority, String line) {
        }
    };

    /**
     * Cache keyed by logger name; each name gets one Log for the factory's lifetime.
     */
    public final Map<String, Log> logs = new HashMap<String, Log>();

    boolean initalized;

    public LogPriority defaultPriority = LogPriority.WARN;
    public String pattern = DEFAULT_PATTERN;

    /**
     * Supplies the LogEvent objects that Log.write borrows for each event and puts back
     * afterwards.
     */
    public final Pool<LogEvent> logEventPool = new FastPool<LogEvent>(LogEvent.class, new Callable.CR<LogEvent>() {
        @Override
        public LogEvent call() {
            return new LogEvent();
        }
    });

    public Class<? extends Log> logClass;

    /**
     * Maps a name suffix to a priority; getPriority reads it only when a log is created, so later
     * changes do not reach existing logs.
     */
    public final Map<String, LogPriority> priorityMap = LangHelper.createMap();

    public GenericPayloadEventManager<LogEventType> eventManager;

    protected LogFactory() {
    }

    public static void setFactoryClass(Class<? extends LogFactory> factoryClass) {
        // The new factory replaces the shared instance and is initialised at once; logs already
        // handed out still point to the previous factory.
        instance = (LogFactory) ReflectHelper.newInstance(factoryClass);
        instance.init();
    }

    /**
     * Synchronised so concurrent first calls create and initialise only one default factory.
     */
    public synchronized static LogFactory getInstance() {
        if (instance == null) {
            instance = new LogFactory();
            instance.init();
        }
        return instance;
    }

    public static void setLog(Class<? extends Log> logClass) {
        getInstance().logClass = logClass;
    }

    public static Log getLog(String name) {
        return getInstance().getLogByName(name);
    }

    public static Log getLog(Class<?> clazz) {
        return getInstance().getLogByType(clazz);
    }

    public static Log getLog(Object object) {
        return getInstance().getLogByInstance(object);
    }

    /**
     * The first request for a name creates and stores its log; later requests return the same
     * object.
     */
    protected Log getLogByName(String name) {
        Log log = logs.get(name);
        if (log == null) {
            log = createLog(name);
            logs.put(name, log);
        }
        return log;
    }

    protected Log getLogByType(Class<?> c) {
        return getLogByName(c.getName());
    }

    protected Log getLogByInstance(Object object) {
        return getLogByType(object.getClass());
    }

    /**
     * Called by getLog().
     */
    protected Log createLog(String name) {
        // Before init this returns NULL_LOG, and getLogByName caches it under the requested name.
        if (!initalized) {
            return NULL_LOG;
        }

        Log l;
        // The log class is resolved once, from the system property or defaulting to Log, and
        // reused for every later log.
        if (logClass == null) {
            String className = System.getProperty(PROPERTY_LOG_CLASS_NAME);
            if (className != null) {
                logClass = ReflectHelper.getClass(className);
            }
            else {
                logClass = Log.class;
            }
        }

        l = (Log) ReflectHelper.newInstance(logClass);
        l.factory = this;
        l.name = name;
        if (name != null) {
            // Keeps the text after the last dot, for example "a.b.Foo" gives "Foo"; a name with no
            // dot is kept whole.
            l.simpleName = name.substring(name.lastIndexOf('.') + 1);
        }
        l.priority = getPriority(name);
        l.pattern = pattern;
        l.writer = SYSTEM_OUT_WRITER;
        l.indentText = DEFAULT_INDENT;
        return l;

    }

    public LogPriority getPriority(String loggerName) {
        if (priorityMap.size() > 0) {
            Set<Entry<String, LogPriority>> entrySet = priorityMap.entrySet();
            for (Entry<String, LogPriority> e : entrySet) {
                // Matching is by suffix, so key "Foo" applies to "a.b.Foo" and also to
                // "a.b.BarFoo"; the first matching entry found wins.
                if (loggerName.endsWith(e.getKey())) {
                    return e.getValue();
                }
            }
        }

        return defaultPriority;
    }

    /**
     * @param loggerKey - logger name or class name
     * @param priority  - priority
     */
    public void setPriority(String loggerKey, LogPriority priority) {
        priorityMap.put(loggerKey, priority);
    }

    public void setPriority(Class<?> loggerClass, LogPriority priority) {
        // Uses the simple class name as the suffix key, so it also matches names in other packages
        // that end the same way.
        setPriority(loggerClass.getSimpleName(), priority);
    }

    @Override
    public void init() {
        eventManager = GenericPayloadEventManager.create();

        String defaultPriorityString = System.getProperty(LOG_DEFAULT_PRIORITY);
        String defaultPatternString = System.getProperty(LOG_DEFAULT_PATTERN);

        // LogPriority.valueOf throws IllegalArgumentException for a value that is not an exact
        // constant name.
        defaultPriority = StringHelper.isEmpty(defaultPriorityString) ? LogPriority.WARN : LogPriority.valueOf(defaultPriorityString);
        pattern = StringHelper.isEmpty(defaultPatternString) ? DEFAULT_PATTERN : defaultPatternString;

        // The flag is set before properties load, so logs created from here on are real logs
        // rather than NULL_LOG.
        initalized = true;

        loadLogProperties();
    }

    void loadLogProperties() {
        try {
            Properties props = IOHelper.getResourceProperties(LOG_PROPERTIES);
            for (Entry<Object, Object> e : props.entrySet()) {
                // Each key is a priority name and its value lists name suffixes, for example
                // DEBUG=Foo,Bar maps both Foo and Bar to DEBUG; keys that are not priority names
                // are skipped.
                LogPriority priority = LangHelper.valueOf(LogPriority.class, (String) e.getKey());
                if (priority != null) {
                    String keysStr = (String) e.getValue();
                    String[] keys = StringHelper.split(keysStr, ',').toArray(new String[0]);
                    for (String k : keys) {
                        priorityMap.put(k, priority);
                    }
                }
            }

        }
        catch (IOException ex) {
            // do nothing
        }
    }

    @Override
    public void destroy() {
        eventManager.destroy();
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response) throws IOException {
        // On POST, each parameter named after a cached log sets that log's priority to the posted
        // ordinal; parameters with no matching log are ignored.
        if (request.isPost()) {
            Map<String, Object> parameters = request.getParameters();
            for (Entry<String, Object> e : parameters.entrySet()) {
                String key = e.getKey();
                Log log = logs.get(key);
                if (log != null) {
                    int p = request.getInt(key);
                    log.priority = LogPriority.values()[p];
                }
            }
            save();
        }
        HtmlWriter html = response.getHtml();
        html.h3(getClass().getSimpleName());
        html.commandsForm("refresh");

        // Only logs with non-empty names are listed, sorted without regard to case.
        Array<String> keys = new Array<String>();
        for (Log log : logs.values()) {
            if (!StringHelper.isEmpty(log.name)) {
                keys.add(log.name);
            }
        }
        keys.sort(StringHelper.CASE_INSENSITIVE_STRING_COMPARATOR);

        html.formPost();
        html.submit();
        html.tableHeader("#", "name", LogPriority.DEBUG, LogPriority.INFO, LogPriority.WARN, LogPriority.ERROR, LogPriority.FATAL);
        int n = 0;
        for (String key : keys) {
            Log log = logs.get(key);
            html.tr();
            n++;
            html.tdNum(n).td(key);
            for (LogPriority p : LogPriority.values()) {
                html.td();
                // The radio group is named after the logger and each option's value is the
                // priority ordinal, so a submitted form maps straight back to the POST handling
                // above.
                html.inputRadio(key, p.ordinal() + "", p == log.priority);
                html.endTd();
            }
            html.endTr();

        }
        html.endTable();
        html.endForm();

    }

    public void save() {
    }

}
