/*
 * Holds one HTTP request: method, URI, headers, raw content, parameters and path segments, with
 * typed accessors over the parameters. A parameter is stored as a String, becomes a List once a
 * second value is added, and most readers return its first value. Handlers consume path through
 * pathFirst and shiftPath while pushing and popping handlerPath. A request can also inject its
 * parameters into an object by reflection, or run the command named by the cmd parameter on a
 * target.
 */
package lorvario.util.net.http;

import com.badlogic.gdx.utils.Array;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.RangeInt;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.text.DefaultTextParser;
import lorvario.util.text.TextParserRegistry;

public class HttpRequest extends AbstractEntity {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    /**
     * parameter holding command name
     */
    public static final String PARAM_CMD = "cmd";
    /**
     * parameter holding entry hashCode
     */
    public static final String PARAM_HASH_CODE = "hashCode";

    /**
     * request method, e.g. GET or POST
     */
    public String method;

    /**
     * e.g.: '/showDetails?id=42'
     */
    public String uriStr;
    public URI uri;

    /**
     * map of headers,
     * header names as is in request
     */
    public Map<String, String> headers = new HashMap<String, String>();

    /**
     * Parameters of request
     * Values are String or List<String> if several
     */
    public Map<String, Object> parameters = new HashMap<String, Object>();

    /**
     * http/1.1
     */
    public String protocol = "HTTP/1.1";

    public byte[] content;

    /**
     * Response entry in use
     */
    public HttpResponse response;
    public HandlerEntry entry;

    /**
     * sub path of request: 'details' in 'rest/users/details'
     */
    public final Array<String> path = LangHelper.array();

    /**
     * full request path: 'rest/users/details'
     */
    public final Array<String> fullPath = LangHelper.array();

    /**
     * path in use
     */
    public final Array<String> handlerPath = LangHelper.array();

    public String getHeader(String name) {
        return headers.get(name);
    }

    public boolean isAjax() {
        return getHeader("X-Requested-With") != null;
    }

    /**
     * For a primitive type, an empty or missing value falls back to defaultValue without parsing.
     * For other types only a missing value does, so an empty string is handed to the parser.
     */
    public <T> T get(Class<T> type, String paramName, T defaultValue) {
        String s = get(paramName);
        if (type.isPrimitive() && StringHelper.isEmpty(s)) {
            return defaultValue;
        } else {
            return s != null ? TextParserRegistry.getValue(s, type) : defaultValue;
        }
    }

    /**
     * @return null if no such param
     */
    public <T> T get(Class<T> type, String paramName) {
        return get(type, paramName, null);
    }

    public float getFloat(String paramName, float defaultValue) {
        return get(float.class, paramName, defaultValue);
    }

    public float getFloat(String paramName) {
        return getFloat(paramName, 0f);
    }

    public int getInt(String paramName, int defaultValue) {
        return get(Integer.TYPE, paramName, defaultValue);
    }

    public int getInt(String paramName) {
        return getInt(paramName, 0);
    }

    /**
     * Returns null for a missing parameter, where getInt gives 0. A present but empty value yields
     * 0.
     */
    public Integer getInteger(String paramName) {
        return get(paramName) == null ? null : getInt(paramName);
    }

    /**
     * If several returns first item
     *
     * @return null if no such param
     */
    public String get(String name) {
        // A List value yields its first element; getParameter differs in returning null for an
        // empty list.
        Object o = parameters.get(name);
        if (o == null) {
            return null;
        } else if (o instanceof List) {
            List list = (List) o;
            return (String) list.get(0);
        } else {
            return (String) o;
        }
    }

    /**
     * One shared instance is returned for every missing parameter, so anything added to it would
     * show up for all later lookups.
     */
    static ArrayList<String> emptyList = new ArrayList<String>();

    @SuppressWarnings("unchecked")
    public List<String> getParameterValues(String name) {
        Object o = parameters.get(name);
        if (o == null) {
            return emptyList;
        }

        // The stored List itself is returned, so changing it changes the request's parameters. A
        // single String is wrapped in a new one-element list.
        if (o instanceof List) {
            return (List) o;
        }

        List<String> result = new ArrayList<String>(1);
        result.add((String) o);
        return result;
    }

    public String getParameter(String name) {
        Object o = parameters.get(name);
        if (o instanceof String) {
            return (String) o;
        } else if (o instanceof List) {
            List l = (List) o;
            if (!l.isEmpty()) {
                return (String) l.get(0);
            }
        }
        return null;
    }

    public <T> T getParameter(String name, Class<T> type) {
        String value = getParameter(name);
        return value != null ? DefaultTextParser.getInstance().getValue(value, type) : null;
    }

    /**
     * The first value is stored as a plain String. The second converts the entry to an ArrayList
     * holding both, and later values append, e.g. adding "1", "2", "3" under one name leaves
     * ["1","2","3"].
     */
    @SuppressWarnings("unchecked")
    public void addParameter(String name, String value) {
        Object o = parameters.get(name);
        if (o == null) {
            parameters.put(name, value);
            return;
        }

        if (o instanceof List) {
            ((List<String>) o).add(value);
        } else {
            List<String> list = new ArrayList<String>();
            parameters.put(name, list);
            list.add((String) o);
            list.add(value);
        }
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public boolean isPost() {
        return METHOD_POST.equalsIgnoreCase(method);
    }

    public Iterable<String> parameterNames() {
        return parameters.keySet();
    }

    public String getCmd() {
        return getParameter(PARAM_CMD);
    }

    public int getHashCode() {
        return getInt(PARAM_HASH_CODE, 0);
    }

    /**
     * Runs each processor's processRequest in array order; a null array does nothing.
     */
    public void process(HttpProcessor[] processors) {
        if (processors != null) {
            for (HttpProcessor processor : processors) {
                processor.processRequest(this);
            }
        }
    }

    /**
     * Each call wraps content in a fresh stream positioned at byte 0.
     */
    public InputStream getInputStream() {
        return new ByteArrayInputStream(content);
    }

    /**
     * Maps each value of the parameter through enumFindByName in order; a missing parameter gives
     * an empty array.
     */
    public <T extends Enum<?>> Array<T> getEnumList(String paramName, Class<T> enumType) {
        List<String> list = getParameterValues(paramName);
        int size = list.size();
        Array<T> result = new Array<T>(size);
        for (String s : list) {
            result.add(LangHelper.enumFindByName(enumType, s));
        }

        return result;
    }


    /**
     * Reads the parameters named prefix plus "min" and prefix plus "max", e.g. prefix "age" reads
     * agemin and agemax, each through getInteger.
     */
    public RangeInt getRangeInt(String paramPrefix) {
        RangeInt r = new RangeInt();
        r.min = getInteger(paramPrefix + "min");
        r.max = getInteger(paramPrefix + "max");

        return r;
    }

    public String pathFirst() {
        if (LangHelper.isEmpty(path)) {
            return null;
        }
        return path.get(0);
    }

    /**
     * Consumes the first path segment so the next pathFirst sees the following one; validate
     * checks first that path is not empty.
     */
    public void shiftPath() {
        LangHelper.validate(path.size > 0);
        path.removeIndex(0);
    }

    public void addHandlerPath(String p) {
        if (p != null) {
            handlerPath.add(p);
        }
    }

    /**
     * The argument only decides whether to pop. When it is non-null, the last entry is removed
     * whatever its value, matching a non-null addHandlerPath call.
     */
    public void popHandlerPath(String p) {
        if (p != null) {
            int size = handlerPath.size;
            LangHelper.validate(size > 0);
            handlerPath.removeIndex(size - 1);
        }
    }

    /**
     * Parameters are copied into a Properties as they are, so multi-valued entries reach
     * ReflectHelper.injectProperties as their List objects, along with the safe flag.
     */
    public void injectParameters(Object target, boolean safe) {
        Properties props = new Properties();
        props.putAll(parameters);
        ReflectHelper.injectProperties(target, props, safe);
    }

    public void injectParameters(Object target) {
        injectParameters(target, false);
    }

    public void injectParametersSafe(Object target) {
        injectParameters(target, true);
    }

    /**
     * Quite dangerous: allows to access public methods
     *
     * @return if {@link #PARAM_CMD} successfully invoked
     */
    public boolean reflectionMethodByCommandExec(Object target) {
        // If findMethod finds a method with the command's name, it is invoked and true is
        // returned. Otherwise a field of that name is flipped when it is an MBooleanHolder, a
        // boolean or a non-null Boolean, and false is returned even when a field was toggled.
        String cmd = getParameter(PARAM_CMD);
        if (StringHelper.isEmpty(cmd)) {
            return false;
        }
        if (ReflectHelper.findMethod(target, cmd) != null) {
            ReflectHelper.invokeMethod(target, cmd);
            return true;
        } else {
            // boolean
            Field f = ReflectHelper.findField(target.getClass(), cmd);
            // inverse if :MBooleanHolder
            if (f != null && f.getType() == MBooleanHolder.class) {
                MBooleanHolder b = (MBooleanHolder) ReflectHelper.getFieldValue(f, target);
                b.inverse();
            }
            // toggle if: boolean
            if (f != null && f.getType() == Boolean.TYPE) {
                boolean b = (Boolean) ReflectHelper.getFieldValue(f, target);
                ReflectHelper.setFieldValue(f, !b, target);
            }
            // toggle if: Boolean
            if (f != null && f.getType() == Boolean.class) {
                Boolean b = (Boolean) ReflectHelper.getFieldValue(f, target);
                if (b != null) {
                    ReflectHelper.setFieldValue(f, !b, target);
                }
            }
            return false;
        }
    }


    /**
     * Picks the element that findByHash matches against the hashCode parameter, which is 0 when
     * absent.
     */
    public <T> T getByHash(Iterable<T> c) {
        return LangHelper.findByHash(getHashCode(), c);
    }
}
