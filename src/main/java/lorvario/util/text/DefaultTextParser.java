/*
 * Converts text into values of a fixed set of types: primitives and wrappers, strings, enums,
 * classes, dates, properties, URLs, comma-separated geometry and range values, expressions and
 * secured ints. getValue is the main entry point. It recurses for arrays and dispatches on the
 * target class to the static number, boolean and date helpers, which setHolderValue also uses to
 * fill mutable holders. One shared instance is reached through getInstance. Date parsing shares a
 * fixed-pattern formatter and a per-instance cache of style-based formats, and each is locked
 * while in use.
 */
package lorvario.util.text;

import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import lorvario.util.io.IOHelper;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.AbstractMutableHolder;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MFloatHolder;
import lorvario.util.lang.value.MIntHolder;
import lorvario.util.lang.value.MLongHolder;
import lorvario.util.lang.value.RangeFloat;
import lorvario.util.lang.value.RangeInt;
import lorvario.util.lang.value.SecuredInt;
import lorvario.util.lang.value.SecuredIntArray;
import lorvario.util.math.DimensionFloat;
import lorvario.util.math.DimensionInt;
import lorvario.util.math.InsetsFloat;
import lorvario.util.math.PointFloat;
import lorvario.util.math.PointInt;
import lorvario.util.math.RectFloat;
import lorvario.util.math.RectInt;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.xpr.Xpr;

/**
 * Parses value from String of specified type.
 * 
 */
public class DefaultTextParser extends AbstractTextParser {

	public static final String ZERO = "0";

	public static final String ONE = "1";

	private static DefaultTextParser instance;

	/**
	 * Given to the constructor to build the supported list and aliases, and read by isSupported;
	 * getValue does not consult it.
	 */
	public static final Class<?>[] SUPPORTED_CLASSES = new Class<?>[] {
			// primitives
			boolean.class, Boolean.class, MBooleanHolder.class, byte.class,
			Byte.class, char.class, Character.class, double.class,
			Double.class, float.class, Float.class, MFloatHolder.class,
			int.class, Integer.class, MIntHolder.class, long.class,
			Long.class, MLongHolder.class, short.class, Short.class,
			// special
			String.class, Class.class, Enum.class, String.class, Date.class,
			Properties.class, URL.class, java.sql.Date.class, Timestamp.class,

			// geom
			DimensionFloat.class, DimensionInt.class, InsetsFloat.class,
			PointFloat.class, PointInt.class, RangeFloat.class, RangeInt.class,
			RectFloat.class, RectInt.class, SecuredInt.class,
			SecuredIntArray.class, Xpr.class };

	/**
	 * parseDate tries these styles in this order after the fixed pattern fails. DateFormat.DEFAULT
	 * and MEDIUM are the same constant, so they share one cached format.
	 */
	public static int[] DEFAULT_DATE_FORMATS = { DateFormat.DEFAULT,
			DateFormat.FULL, DateFormat.LONG, DateFormat.MEDIUM,
			DateFormat.SHORT };

	/**
	 * Tried first by parseDate. It is shared by every caller, so each use is synchronized on it.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	/**
	 * Backs isPrimitiveClass and getPrimitiveClass. "string" is lowercase here, so "String" is not
	 * found and goes to ReflectHelper instead.
	 */
	static Map<String, Class<?>> PRIMITIVE_CLASS_MAP = new HashMap();
	static {
		PRIMITIVE_CLASS_MAP.put("boolean", boolean.class);
		PRIMITIVE_CLASS_MAP.put("byte", byte.class);
		PRIMITIVE_CLASS_MAP.put("char", char.class);
		PRIMITIVE_CLASS_MAP.put("double", double.class);
		PRIMITIVE_CLASS_MAP.put("float", float.class);
		PRIMITIVE_CLASS_MAP.put("int", int.class);
		PRIMITIVE_CLASS_MAP.put("long", long.class);
		PRIMITIVE_CLASS_MAP.put("short", short.class);
		PRIMITIVE_CLASS_MAP.put("string", String.class);
	}

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static DefaultTextParser getInstance() {
		if (instance == null) {
			instance = new DefaultTextParser();
		}
		return instance;
	}

	private DefaultTextParser() {
		super(SUPPORTED_CLASSES);
	}

	/**
	 * Null or empty text gives null. Whole numbers parse exactly; other text goes through double,
	 * so fractions truncate toward zero ("12.7" gives 12). Suffixed decimals like "10d" also parse
	 * as 10, not as hex. Only text double rejects falls back to hex, with or without a "0x" or "#"
	 * prefix: "ff" and "#ff" give 255.
	 */
	public static Long parseLong(String s) {
		Long n = null;
		if (!StringHelper.isEmpty(s)) {
			try {
				n = parseExactLong(s);
				if (n == null) {
					n = (long) Double.parseDouble(s);
				}

			} catch (NumberFormatException e) {
				// support for hex values
				if (s.startsWith("0x")) {
					// Double.parseDouble rejects "0x1F" because a hex float needs a 'p' exponent,
					// so such text lands here and gives 31.
					n = Long.parseLong(s.substring(2), 16);
				} else if (s.startsWith("#")) {
					n = Long.parseLong(s.substring(1), 16);
				} else {
					n = Long.parseLong(s, 16);
				}
			}
		}
		return n;
	}

	private static Long parseExactLong(String s) {
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Goes through double first, so "12.7" gives 12 and "1e3" gives 1000. Whole values beyond int
	 * range clamp to Integer.MAX_VALUE or MIN_VALUE. Only text that double rejects reaches the hex
	 * branches.
	 */
	public static Integer parseInteger(String s) {
		Integer n = null;
		if (!StringHelper.isEmpty(s)) {
			try {
				// support for 123. numbers
				n = (int) Double.parseDouble(s);

			} catch (NumberFormatException e) {
				// support for hex values
				if (s.startsWith("0x")) {
					// Prefixed hex is read as a long and then cast, so eight digits wrap:
					// "#ffffffff" gives -1. Unprefixed hex below goes through Integer.parseInt and
					// must fit a positive int.
					n = (int) Long.parseLong(s.substring(2), 16);
				} else if (s.startsWith("#")) {
					n = (int) Long.parseLong(s.substring(1), 16);
				} else {
					n = Integer.parseInt(s, 16);
				}
			}
		}
		return n;
	}

	public static int parseInt(String s) {
		return parseInteger(s);
	}

	/**
	 * Tries decimal first, so digit-only text such as "10" gives 10, never hex 16. Text with
	 * letters such as "7fff" falls through to hex and gives 32767. A fraction like "1.5" fails
	 * both, and the NumberFormatException propagates.
	 */
	public Short parseShort(String s) {
		Short n = null;
		if (!StringHelper.isEmpty(s)) {
			try {
				n = Short.valueOf(s);

			} catch (NumberFormatException e) {
				// support for hex values
				if (s.startsWith("0x")) {
					n = Short.parseShort(s.substring(2), 16);
				} else if (s.startsWith("#")) {
					n = Short.parseShort(s.substring(1), 16);
				} else {
					n = Short.parseShort(s, 16);
				}
			}
		}
		return n;
	}

	public static Byte parseByte(String s) {
		Byte n = null;
		if (!StringHelper.isEmpty(s)) {
			try {
				n = Byte.valueOf(s);

			} catch (NumberFormatException e) {
				int i = s.indexOf('.');
				// Drops the fraction by recursing on the part before the dot: "2.1" gives 2 and
				// "0x7f.5" gives 127. Hex above 7f is outside byte range and throws.
				if (i != -1) {
					// 2.1
					n = parseByte(s.substring(0, i));
				} else {
					// support for hex values
					if (s.startsWith("0x")) {
						n = Byte.parseByte(s.substring(2), 16);
					} else if (s.startsWith("#")) {
						n = Byte.parseByte(s.substring(1), 16);
					} else {
						n = Byte.parseByte(s, 16);
					}
				}
			}
		}
		return n;
	}

	public static float parseFloat(String s) {
		return Float.parseFloat(s);
	}

	/**
	 * "0" gives false, while "1", "1.0" and "on" in any case give true. Everything else goes to
	 * Boolean.valueOf, which is true only for "true" ignoring case, so "yes" or null gives false.
	 */
	public static boolean parseBoolean(String s) {
		if (ZERO.equals(s)) {
			return Boolean.FALSE;
		} else if (ONE.equals(s)) {
			return Boolean.TRUE;
		} else if ("1.0".equals(s)) {
			return Boolean.TRUE;
		} else if ("on".equalsIgnoreCase(s)) {
			return Boolean.TRUE;
		}
		return Boolean.valueOf(s);
	}

	/**
	 * Uses preset {@link DateFormat}s to parse the date.
	 */
	public Date parseDate(String s) {
		if (StringHelper.isEmpty(s)) {
			return null;
		}
		Date d = null;
		int i = 0;

		// A successful parse returns at once; a ParseException falls through to the style-based
		// formats below.
		synchronized (DATE_FORMAT) {
			try {
				d = DATE_FORMAT.parse(s);
				return d;
			} catch (ParseException e) {
			}
		}

		// Each cached format is shared by every caller of this instance, so it is locked while
		// parsing. A failure just moves on to the next style.
		while (d == null && i < DEFAULT_DATE_FORMATS.length) {
			int df = DEFAULT_DATE_FORMATS[i];
			DateFormat dateFormat = getDateFormat(df);
			try {
				synchronized (dateFormat) {
					d = dateFormat.parse(s);
				}
			} catch (ParseException e) {
			}
			i++;
		}
		// Reached only when every format has failed; the text is passed to LangHelper.throwRuntime
		// as the format argument.
		if (d == null) {
			LangHelper.throwRuntime("Unable to parse date from text: %s", s);
		}
		return d;
	}

	public Properties parseProperties(String s) {
		return s != null ? IOHelper.loadProperties(s) : null;
	}

	/**
	 * Cache for {@link DateFormat}.
	 */
	private final Map<Object, Object> cache = new HashMap();

	/**
	 * @param format
	 *            One of the <code>DateFormat</code> style constants.
	 * @return Instance of <code>DateFormat</code> created from the given
	 *         <code>format</code>.
	 */
	public DateFormat getDateFormat(final int format) {
		// The key is built from the style constant, so DateFormat.SHORT (3) gives "dateFormat3".
		// Each format parses dates only, uses the default locale current at its first request, and
		// stays cached for this instance's lifetime.
		String key = "dateFormat" + format;
		synchronized (cache) {
			DateFormat dateFormat = (DateFormat) cache.get(key);
			if (dateFormat == null) {
				dateFormat = DateFormat.getDateInstance(format);
				cache.put(key, dateFormat);
			}
			return dateFormat;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see lorvario.util.text.TextParser#getValue(java.lang.String,
	 * java.lang.Class)
	 */
	public <T> T getValue(String s, Class<T> cls) {
		T v = null;
		// Null text gives null for any class. A String target returns the text unchanged, before
		// any parsing or exception handling.
		if (s != null) {
			if (cls == String.class) {
				return (T) s;
			}
			try {
				if (cls.isArray()) {
					Class<T> componentType = (Class<T>) cls.getComponentType();
					// Each token is converted by a recursive call for the component type.
					// Array.set unwraps the boxed results into primitive arrays, so an int[] is
					// filled with ints from parseInteger, and nested arrays recurse further.
					String[] tokens = StringHelper.tokens(s);
					int length = tokens.length;
					v = (T) Array.newInstance(componentType, length);
					for (int i = 0; i < length; i++) {
						Array.set(v, i,
								getValue(tokens[i], componentType));
					}
				} else {

					// Enums come first and need the exact, case-sensitive constant name; empty
					// text leaves null. After that comes an ordered chain of supertype tests, and
					// the first class that cls can hold wins. So Number.class matches the byte
					// branch and Object.class matches the boolean one.
					if (cls.isEnum()) {
						if (!StringHelper.isEmpty(s)) {
							v = (T) Enum.valueOf((Class) cls, s);
						}
					} else

					if (isAssignableFrom(cls, boolean.class, Boolean.class)
							|| MBooleanHolder.class == cls) {
						// An MBooleanHolder target still receives a plain Boolean here.
						v = (T) Boolean.valueOf(parseBoolean(s));
					} else if (isAssignableFrom(cls, byte.class, Byte.class)) {
						v = (T) parseByte(s);
					} else if (isAssignableFrom(cls, char.class,
							Character.class)) {
						// Keeps only the first character; empty text throws inside the try and
						// goes to the outer catch.
						v = (T) Character.valueOf(s.charAt(0));
					} else if (isAssignableFrom(cls, double.class, Double.class)) {
						v = (T) Double.valueOf(s);
					} else if (isAssignableFrom(cls, float.class, Float.class)) {
						v = (T) Float.valueOf(s);
					} else if (isAssignableFrom(cls, int.class, Integer.class)) {
						v = (T) parseInteger(s);
					} else if (isAssignableFrom(cls, long.class, Long.class)) {
						v = (T) parseLong(s);
					} else if (isAssignableFrom(cls, short.class, Short.class)) {
						v = (T) parseShort(s);
					} else if (isAssignableFrom(cls, String.class)) {
						v = (T) s;
					} else if (isAssignableFrom(cls, Class.class)) {
						// Primitive names such as "int" resolve through PRIMITIVE_CLASS_MAP; any
						// other name goes to ReflectHelper.getClass.
						if (isPrimitiveClass(s)) {
							v = (T) getPrimitiveClass(s);
						} else {
							v = (T) ReflectHelper.getClass(s);
						}
					} else if (isAssignableFrom(cls, Date.class)) {
						v = (T) parseDate(s);
					} else if (isAssignableFrom(cls, Properties.class)) {
						v = (T) parseProperties(s);
					} else if (isAssignableFrom(cls, URL.class)) {
						try {
							URL url = new URL(s);
							v = (T) url;
						} catch (MalformedURLException e) {
							// Any exception escaping here also reaches the outer catch below.
							handle("Failed to create URL: " + s, e);
						}
					} else if (isAssignableFrom(cls, java.sql.Date.class)) {
						// java.sql.Date and Timestamp are subclasses of java.util.Date, not
						// supertypes, so they skip the Date branch above. Each is built from the
						// milliseconds of a parseDate result.
						v = (T) new java.sql.Date(parseDate(s).getTime());
					} else if (isAssignableFrom(cls, Timestamp.class)) {
						v = (T) new Timestamp(parseDate(s).getTime());
					}

					// geom
					else if (isAssignableFrom(cls, DimensionFloat.class)) {
						DimensionFloat dimension = new DimensionFloat();
						v = (T) dimension;
						// Values are comma-separated and filled in order. StringTokenizer skips
						// empty tokens, so "1,,2" sets width 1 and height 2. Missing trailing
						// values keep what the no-arg constructor set. The number parsers accept
						// spaces around a token.
						StringTokenizer tokens = createArrayTokenizer(s);
						if (tokens.hasMoreTokens()) {
							dimension.width = nextFloat(tokens);
						}
						if (tokens.hasMoreTokens()) {
							dimension.height = nextFloat(tokens);
						}
					} else if (isAssignableFrom(cls, DimensionInt.class)) {
						DimensionInt dimension = new DimensionInt();
						v = (T) dimension;
						StringTokenizer tokens = createArrayTokenizer(s);
						if (tokens.hasMoreTokens()) {
							dimension.width = nextInt(tokens);
						}
						if (tokens.hasMoreTokens()) {
							dimension.height = nextInt(tokens);
						}
					} else if (isAssignableFrom(cls, InsetsFloat.class)) {
						InsetsFloat insets = new InsetsFloat();
						v = (T) insets;
						StringTokenizer tokens = createArrayTokenizer(s);
						// Each value cascades into the sides not yet given. "1" sets all four
						// sides to 1, and "1,2" gives top 1 with left, bottom and right 2. "1,2,3"
						// gives top 1, left 2, bottom and right 3, and "1,2,3,4" sets top, left,
						// bottom and right in that order.
						if (tokens.hasMoreTokens()) {
							float val = nextFloat(tokens);
							insets.top = insets.bottom = insets.right = insets.left = val;
						}
						if (tokens.hasMoreTokens()) {
							float val = nextFloat(tokens);
							insets.bottom = insets.right = insets.left = val;
						}
						if (tokens.hasMoreTokens()) {
							insets.bottom = insets.right = nextFloat(tokens);
						}
						if (tokens.hasMoreTokens()) {
							insets.right = nextFloat(tokens);
						}
					} else if (isAssignableFrom(cls, PointFloat.class)) {
						PointFloat pointFloat = new PointFloat();
						v = (T) pointFloat;
						StringTokenizer tokens = createArrayTokenizer(s);
						if (tokens.hasMoreTokens()) {
							pointFloat.x = nextFloat(tokens);
						}
						if (tokens.hasMoreTokens()) {
							pointFloat.y = nextFloat(tokens);
						}
					} else if (isAssignableFrom(cls, PointInt.class)) {
						PointInt pointFloat = new PointInt();
						v = (T) pointFloat;
						StringTokenizer tokens = createArrayTokenizer(s);
						if (tokens.hasMoreTokens()) {
							pointFloat.x = nextInt(tokens);
						}
						if (tokens.hasMoreTokens()) {
							pointFloat.y = nextInt(tokens);
						}
					} else if (isAssignableFrom(cls, RangeFloat.class)) {
						RangeFloat range = new RangeFloat();
						v = (T) range;
						StringTokenizer tokens = createArrayTokenizer(s);
						// The order is min, max, def, step: "0,10,5,1" gives min 0, max 10, def 5
						// and step 1.
						if (tokens.hasMoreTokens()) {
							range.min = nextFloat(tokens);
						}
						if (tokens.hasMoreTokens()) {
							range.max = nextFloat(tokens);
						}
						if (tokens.hasMoreTokens()) {
							range.def = nextFloat(tokens);
						}
						if (tokens.hasMoreTokens()) {
							range.step = nextFloat(tokens);
						}
					} else if (isAssignableFrom(cls, RangeInt.class)) {
						RangeInt range = new RangeInt();
						v = (T) range;
						StringTokenizer tokens = createArrayTokenizer(s);
						if (tokens.hasMoreTokens()) {
							range.min = nextInt(tokens);
						}
						if (tokens.hasMoreTokens()) {
							range.max = nextInt(tokens);
						}
						if (tokens.hasMoreTokens()) {
							range.def = nextInt(tokens);
						}
						if (tokens.hasMoreTokens()) {
							range.step = nextInt(tokens);
						}
					} else if (isAssignableFrom(cls, RectFloat.class)) {
						RectFloat RectFloat = new RectFloat();
						v = (T) RectFloat;
						StringTokenizer tokens = createArrayTokenizer(s);
						if (tokens.hasMoreTokens()) {
							RectFloat.x = nextFloat(tokens);
						}
						if (tokens.hasMoreTokens()) {
							RectFloat.y = nextFloat(tokens);
						}
						if (tokens.hasMoreTokens()) {
							RectFloat.w = nextFloat(tokens);
						}
						if (tokens.hasMoreTokens()) {
							RectFloat.h = nextFloat(tokens);
						}
					} else if (isAssignableFrom(cls, RectInt.class)) {
						RectInt rect = new RectInt();
						v = (T) rect;
						StringTokenizer tokens = createArrayTokenizer(s);
						if (tokens.hasMoreTokens()) {
							rect.x = nextInt(tokens);
						}
						if (tokens.hasMoreTokens()) {
							rect.y = nextInt(tokens);
						}
						if (tokens.hasMoreTokens()) {
							rect.w = nextInt(tokens);
						}
						if (tokens.hasMoreTokens()) {
							rect.h = nextInt(tokens);
						}
					}

					else if (isAssignableFrom(cls, Xpr.class)) {
						Xpr xpr = new Xpr(s);
						v = (T) xpr;
					} else if (isAssignableFrom(cls, SecuredInt.class)) {
						// Returns directly rather than through v. The text goes through
						// parseInteger, so "0x10" gives 16.
						int anInt = parseInt(s);
						return (T) new SecuredInt(anInt);
					} else if (isAssignableFrom(cls, SecuredIntArray.class)) {
						// Reuses the array path above with int[].class, so StringHelper.tokens
						// splits the text and parseInteger reads each token before wrapping.
						int[] b = getValue(s, int[].class);
						return (T) new SecuredIntArray(b);
					} else {
						// Unmatched classes throw here, and the outer catch passes this to handle
						// too, together with the class name and text.
						throw new RuntimeException(
								"Invalid property class: " + cls);
					}
				}
			} catch (Exception e) {
				// Every exception from the branches above ends here. If handle returns, v may
				// still hold a partly filled geometry object created before its tokens failed.
				handle(e, "Failed get value of type %s from text '%s'",
						cls.getName(), s);
			}
		}
		return v;
	}

	protected float nextFloat(StringTokenizer tokens) {
		return parseFloat(tokens.nextToken());
	}

	protected int nextInt(StringTokenizer tokens) {
		return parseInt(tokens.nextToken());
	}

	protected StringTokenizer createArrayTokenizer(String s) {
		return new StringTokenizer(s, ",");
	}

	public static final boolean isPrimitiveClass(String className) {
		return PRIMITIVE_CLASS_MAP.containsKey(className);
	}

	public static final Class<?> getPrimitiveClass(String className) {
		return PRIMITIVE_CLASS_MAP.get(className);
	}

	/**
	 * Parses the text with the helper for the holder's concrete type and stores the result; a
	 * holder of any other type is left unchanged.
	 */
	public static void setHolderValue(AbstractMutableHolder holder, String text) {

		if (holder instanceof MBooleanHolder) {
			boolean f = parseBoolean(text);
			((MBooleanHolder) holder).setBoolean(f);
		}

		else if (holder instanceof MFloatHolder) {
			float f = parseFloat(text);
			((MFloatHolder) holder).setFloat(f);
		}

		else if (holder instanceof MIntHolder) {
			int i = parseInt(text);
			((MIntHolder) holder).setInt(i);
		}

		else if (holder instanceof MLongHolder) {
			Long l = parseLong(text);
			((MLongHolder) holder).setLong(l);
		}

	}

	/**
	 * Checks cls against SUPPORTED_CLASSES through LangHelper.contains rather than the supertype
	 * tests getValue uses.
	 */
	public static boolean isSupported(Class cls) {
		return LangHelper.contains(SUPPORTED_CLASSES, cls);
	}
}
