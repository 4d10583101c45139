/*
 * Static string helpers used across the program: null-tolerant comparison and emptiness checks,
 * several splitting and joining rules, HTML, CSV and JSON text shaping, number, size, time and
 * date formatting, and polynomial hashing. Most methods are independent pure functions, but a few
 * share state. The DecimalFormat fields are guarded by the StringHelper class monitor, and the
 * shared Date and SimpleDateFormat by a lock on DATE. clearSB hands out the builder held in
 * sbLocal, and every later clearSB call erases its contents. The hash helpers chain through an
 * init value, so several strings fold into one 31-based polynomial.
 */
package lorvario.util.lang;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import lorvario.util.io.IOHelper;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MFloatHolder;
import lorvario.util.lang.value.MIntHolder;
import lorvario.util.lang.value.MLongHolder;
import lorvario.util.reflect.ReflectHelper;

public class StringHelper {

    public static final String BYTE_SYMBOL = "B";
    /**
     * Separator used by join(StringBuilder, Object[]) and by the one-argument csvEntry.
     */
    public static final char CSV_DELIMITER = ',';
    /**
     * Pattern behind DATE_FORMAT, used by formatDate: local time with milliseconds and a numeric
     * zone offset.
     */
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String DATE_TIME_FORMAT_PATTERN = "dd.MM.yyyy HH:mm:ss";
    public static final String DEFAULT_DELIM = ",";
    public static final String EMPTY_STRING = "";
    /**
     * Characters {@code \ / : ; < > * ? | "} are illegal and cannot be used in file names. Let's replace them with some
     * safe char, e.g. '_'
     */
    public static final char FILENAME_ILLEGAL_CHARACTER_REPLACE_CHAR = '_';
    public static final String GIGABYTE_SYMBOL = "GB";
    public static final String ISO_8859_1 = "ISO-8859-1";
    public static final String KILOBYTE_SYMBOL = "KB";
    public static final String MEGABYTE_SYMBOL = "MB";
    /**
     * The no-break space U+00A0. Character.isWhitespace does not treat it as whitespace, so
     * isEmpty counts it as content; replaceNBSP turns it into a plain space.
     */
    public static final char NBSP = 160;
    /**
     * environment-independent \n value
     */
    public static final char NEW_LINE = '\n';
    public static final String NULL = "null";
    /**
     * percent format pattern for DecimalFormat
     */
    public static final String PERCENT_FORMAT_PATTERN = "0.00";
    public static final String SEPARATOR = ";";
    public static final String SPACE = " ";
    public static final char SPC = ' ';
    public static final String TERABYTE_SYMBOL = "TB";
    public static final String UTF_8 = "UTF-8";

    /**
     * One builder instance shared by every user of this field. Nothing in this class reads or
     * clears it; clearSB works on the builder from sbLocal instead.
     */
    public static final StringBuilder SB = new StringBuilder();
    /**
     * Source of the scratch builder returned by clearSB. firstCharUpperCase relies on it and
     * copies its text out with toString before returning.
     */
    static final ThreadLocalFactory<StringBuilder> sbLocal = ThreadLocalFactory.create(StringBuilder.class);

    /**
     * environment-dependent line separator
     */
    public static final String EOL = System.getProperty("line.separator");
    /**
     * Scanned in full by makeValidFileName for every input character, so the order of entries does
     * not matter.
     */
    public static final char[] FILENAME_ILLEGAL_CHARACTERS = new char[] { '\\', '/', ':', ';',
    '<', '>', '*', '?', '|', '"' };

    public static final Charset CHARSET_UTF_8 = Charset.forName(UTF_8);

    /**
     * Returned by tokens for null or empty input, so callers get a zero-length array instead of
     * null.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Orders strings shortest first and breaks ties alphabetically through STRING_COMPARATOR. That
     * field is declared further down, but it is read only when compare runs, after class
     * initialization has assigned it.
     */
    public static final Comparator<String> BY_LENGTH_COMPARATOR = new Comparator<String>() {
        @Override
        public final int compare(String o1, String o2) {
            // Mapping null to length -1 puts null before even the empty string. For example, "bb"
            // vs "a" gives 2-1 = 1, and two nulls give 0 and reach STRING_COMPARATOR, which also
            // returns 0.
            int nullFactor  = (o1 == null ? -1 : o1.length()) - (o2 == null ? -1 : o2.length());
            if (nullFactor == 0) {
                return StringHelper.STRING_COMPARATOR.compare(o1, o2);
            }
            return nullFactor;
        }
    };

    /**
     * Swaps the arguments instead of negating the result. Longest strings come first,
     * alphabetically later ones win ties, and null sorts last.
     */
    public static final Comparator<String> BY_LENGTH_REVERSE_COMPARATOR = new Comparator<String>() {
        @Override
        public final int compare(String o1, String o2) {
            return StringHelper.BY_LENGTH_COMPARATOR.compare(o2, o1);
        }
    };

    /**
     * Two nulls are equal and null sorts before any string; non-null pairs use
     * String.compareToIgnoreCase.
     */
    public static final Comparator<String> CASE_INSENSITIVE_STRING_COMPARATOR = new Comparator<String>() {
        @Override
        public final int compare(String s1, String s2) {
            if (s1 == null && s2 == null) {
                return 0;
            }
            if (s1 != null && s2 == null) {
                return 1;
            }
            if (s1 == null && s2 != null) {
                return -1;
            }
            return s1.compareToIgnoreCase(s2);
        }
    };

    /**
     * Same null handling as CASE_INSENSITIVE_STRING_COMPARATOR, with case-sensitive
     * String.compareTo for non-null pairs. BY_LENGTH_COMPARATOR uses it as its tie-breaker.
     */
    public static final Comparator<String> STRING_COMPARATOR = new Comparator<String>() {
        @Override
        public final int compare(String s1, String s2) {
            if (s1 == null && s2 == null) {
                return 0;
            }
            if (s1 != null && s2 == null) {
                return 1;
            }
            if (s1 == null && s2 != null) {
                return -1;
            }
            return s1.compareTo(s2);
        }
    };

    /**
     * Indicates, that String is empty (null,'',' ',tab-er,\n,\r etc)
     *
     * @param s
     *            -
     * @return -
     */
    public static boolean isEmpty(CharSequence s) {
        // The scan returns false at the first character Character.isWhitespace rejects. So "
        // \t\n" counts as empty, while a lone no-break space (NBSP) does not.
        if (s == null) {
            return true;
        } else {
            int l = s.length();
            if (l == 0) {
                return true;
            } else {
                for (int i = 0; i < l; i++) {
                    if (!Character.isWhitespace(s.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    /**
     * Replaces the literal text, not a regex, scanning left to right and resuming after each
     * match, so matches never overlap: replace("aaa", "aa", "b") gives "ba". Any null argument, or
     * an empty find, returns target unchanged; an empty find would otherwise match at the same
     * index forever.
     */
    public static String replace(String target, String find, String replace) {
        if (target == null || find == null || replace == null || find.length() == 0) {
            return target;
        }
        StringBuilder result = new StringBuilder();
        int startInd = 0;
        int i = -1;
        while ((i = target.indexOf(find, startInd)) != -1) {
            result.append(target.substring(startInd, i) + replace);
            startInd = i + find.length();
        }
        result.append(target.substring(startInd));
        target = result.toString();
        return target;
    }

    /**
     * Pads s with c up to length l, on the right when pr is true and on the left otherwise. Null
     * is treated as "", and longer strings come back unchanged, never truncated. Example: pad("7",
     * 3, '0', false) inserts '0' twice at index 0 to give "007".
     */
    public static String pad(String s, int l, char c, boolean pr) {
        if (s == null) {
            s = "";
        }
        if (s.length() >= l) {
            return s;
        }
        StringBuilder t = new StringBuilder(l);
        t.append(s);
        while (t.length() < l) {
            if (pr) {
                t.append(c);
            } else {
                t.insert(0, c);
            }
        }
        return t.toString();
    }

    public static String padLeft(String s, int l, char c) {
        return pad(s, l, c, false);
    }

    public static String padRight(String s, int l, char c) {
        return pad(s, l, c, true);
    }

    /**
     * Encodes s as bytes in charset from (the platform default when from is null) and decodes
     * those bytes as charset to. For example, UTF-8 bytes read as ISO-8859-1 turn one accented
     * letter into two characters. A charset name the runtime does not know throws
     * UnsupportedEncodingException.
     */
    public static String encode(String s, String from, String to) throws UnsupportedEncodingException {
        if (s == null) {
            return null;
        }
        byte[] buf = from == null ? s.getBytes() : s.getBytes(from);
        return new String(buf, to);

    }

    public static String toString(Object[] array) {
        return toString(array, DEFAULT_DELIM);
    }

    /**
     * Elements are separated by a fixed ", ", and action writes each element's text into the
     * builder itself. The separator is skipped while the builder is still empty, so leading
     * elements for which action appends nothing leave no separator. A null iterable yields "".
     */
    public static <T> String toString(Iterable<T> c, Callable.CP2<T, StringBuilder> action) {
        StringBuilder sb = new StringBuilder();
        if (c != null) {
            for (T aC : c) {
                if (sb.length() > 0) {
                    sb.append(", ");

                }
                action.call(aC, sb);
            }
        }
        return sb.toString();
    }

    /**
     * A null separator joins the elements with no gap. Null elements print as "null", and a null
     * array yields "" rather than null.
     */
    public static String toString(Object[] array, String separator) {
        if (array != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, l = array.length; i < l; i++) {
                if (i > 0 && separator != null) {
                    sb.append(separator);
                }
                sb.append(array[i]);
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * List counterpart of toString(Object[], String) with the same null rules. It reads elements
     * with indexed get.
     */
    public static String toString(List<?> list, String separator) {
        if (list != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, l = list.size(); i < l; i++) {
                if (i > 0 && separator != null) {
                    sb.append(separator);
                }
                sb.append(list.get(i));
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Splits on the whole delim taken literally through Pattern.quote. Empty pieces between
     * delimiters are kept, but String.split drops trailing ones: "a,,b," gives [a, "", b]. A null
     * text returns null.
     */
    public static String[] toArray(String text, String delim) {
        return text == null ? null : text.split(Pattern.quote(delim));
    }

    public static String[] toArray(String text) {
        return toArray(text, DEFAULT_DELIM);
    }

    /**
     * StringTokenizer treats every character of delim as a separator and skips empty tokens, so
     * "a,,b;c" with ",;" gives [a, b, c]. countTokens sizes the array exactly before the tokens
     * are read. Null text returns null.
     */
    public static String[] toStringArray(String text, String delim) {
        String[] result = null;
        if (text != null) {
            StringTokenizer st = new StringTokenizer(text, delim);
            result = new String[st.countTokens()];
            for (int i = 0; i < result.length; i++) {
                result[i] = st.nextToken();
            }
        }
        return result;
    }

    /**
     * Null maps to "" so no "null" literal ends up in markup.
     */
    public static String toHtmlAttribute(Long longValue) {
        if (longValue == null) {
            return "";
        } else {
            return Long.toString(longValue);
        }
    }

    /**
     * Escapes >, <, & and the double quote, the characters that can end or break a double-quoted
     * attribute; single quotes are left as they are. Characters undefined in Unicode are copied
     * unchanged here, whereas toHtmlText replaces them with '?'. Null yields "".
     */
    public static String toHtmlAttribute(String attrValue) {
        StringBuilder sb = null;
        if (attrValue != null) {
            int length = attrValue.length();
            // The ten extra slots absorb a couple of entity expansions before the builder has to
            // grow.
            sb = new StringBuilder(length + 10);
            for (int i = 0; i < length; i++) {
                char c = attrValue.charAt(i);
                if (!Character.isDefined(c)) {
                    sb.append(c);
                    continue;
                }
                if (c == '>') {
                    sb.append("&gt;"); //$NON-NLS-1$
                } else if (c == '<') {
                    sb.append("&lt;"); //$NON-NLS-1$
                } else if (c == '&') {
                    sb.append("&amp;"); //$NON-NLS-1$
                } else if (c == '"') {
                    sb.append("&quot;"); //$NON-NLS-1$
                } else {
                    sb.append(c);
                }
            }
        }
        if (attrValue == null) {
            return ""; //$NON-NLS-1$
        } else {
            return sb.toString();
        }
    }

    /**
     * Escapes <, > and & for element content, leaving double quotes as they are. A '\n' becomes
     * "<br>" unless keepNewLines is set, and characters undefined in Unicode become '?'. Example:
     * "a<b\nc" gives "a&lt;b<br>c". Null yields "".
     */
    public static String toHtmlText(String text, boolean keepNewLines) {
        if (text != null) {
            int length = text.length();
            StringBuilder sb = new StringBuilder(length + 10);
            for (int i = 0; i < length; i++) {
                char c = text.charAt(i);
                if (!Character.isDefined(c)) {
                    sb.append('?');
                } else {
                    switch (c) {
                    case '<':
                        sb.append("&lt;"); //$NON-NLS-1$
                        break;
                    case '>':
                        sb.append("&gt;"); //$NON-NLS-1$
                        break;
                    case '&':
                        sb.append("&amp;"); //$NON-NLS-1$
                        break;
                    case '\n':
                        if (keepNewLines) {
                            sb.append(c);
                        } else {
                            sb.append("<br>"); //$NON-NLS-1$
                        }
                        break;
                    default:
                        sb.append(c);
                    }
                }
            }
            return sb.toString();
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    public static String toHtmlText(String text) {
        return toHtmlText(text, false);
    }

    /**
     * Unlike STRING_COMPARATOR, null versus non-null returns Integer.MIN_VALUE, and non-null
     * versus null returns Integer.MAX_VALUE, instead of -1 or 1. Two nulls compare equal.
     */
    public static int compare(String s1, String s2) {
        return s1 == null && s2 == null ? 0 : s1 == null ? Integer.MIN_VALUE : s2 == null ? Integer.MAX_VALUE : s1
                .compareTo(s2);
    }

    /**
     * Case-insensitive twin of compare, with the same extreme values for null.
     */
    public static int compareIgnoreCase(String s1, String s2) {
        return s1 == null && s2 == null ? 0 : s1 == null ? Integer.MIN_VALUE : s2 == null ? Integer.MAX_VALUE : s1
                .compareToIgnoreCase(s2);
    }

    /**
     * With null, a fresh Exception is created, so the text shows the current call stack, including
     * this method's own frame. Closing the PrintWriter flushes it into the StringWriter before the
     * buffer is read.
     */
    public static String getStackTrace(Throwable t) {
        if (t == null) {
            t = new Exception();
        }
        StringWriter w = new StringWriter();
        PrintWriter pw = new PrintWriter(w);
        t.printStackTrace(pw);
        pw.close();
        return w.getBuffer().toString();
    }

    public static String getStackTrace() {
        return getStackTrace(null);
    }

    /**
     * DecimalFormat instances are not thread-safe. getLengthFormatted locks StringHelper.class,
     * and getPercentFormatted is static synchronized on that same monitor, so all uses of these
     * three fields are serialized together.
     */
    protected static DecimalFormat fileLengthFormat1 = new DecimalFormat("0.0");
    protected static DecimalFormat fileLengthFormat2 = new DecimalFormat("0.00");
    protected static DecimalFormat percentFormat = new DecimalFormat(PERCENT_FORMAT_PATTERN);

    /**
     * Values below 1000 print as bytes. Each larger unit uses two decimals under 10 units, one
     * decimal under 100, and a truncated whole number under 1000 units, after which the next unit
     * takes over. Units are powers of 1024 while the switch points use 1000, so 1000 bytes already
     * prints as "0.98 KB". Examples: 999 gives "999 B", 50000 gives "48.8 KB" and 500000 gives
     * "488 KB".
     */
    public static String getLengthFormatted(long length) {
        synchronized (StringHelper.class) {
            // The sign is set aside, the magnitude is formatted, and "-" is prepended at the end,
            // so -1500 reads "-1.46 KB".
            boolean neg = length < 0;
            if (neg) {
                length = -length;
            }
            String lengthFormatted;
            if (length < 1000) {
                lengthFormatted = length + " B";
            } else if (length < 10 * 1024) {
                lengthFormatted = fileLengthFormat2.format(length / 1024.0) + " KB";
            } else if (length < 100 * 1024) {
                lengthFormatted = fileLengthFormat1.format(length / 1024.0) + " KB";
            } else if (length < 1024 * 1000) {
                lengthFormatted = length / 1024 + " KB";
            } else if (length < 10 * 1024 * 1024) {
                lengthFormatted = fileLengthFormat2.format(length / (1024.0 * 1024)) + " MB";
            } else if (length < 100 * 1024 * 1024) {
                lengthFormatted = fileLengthFormat1.format(length / (1024.0 * 1024)) + " MB";
            } else if (length < 1024 * 1024 * 1000) {
                lengthFormatted = length / (1024 * 1024) + " MB";
            } else if (length < 10 * 1024 * 1024 * 1024L) {
                lengthFormatted = fileLengthFormat2.format(length / (1024.0 * 1024 * 1024)) + " GB";
            } else if (length < 100 * 1024 * 1024 * 1024L) {
                lengthFormatted = fileLengthFormat1.format(length / (1024.0 * 1024 * 1024)) + " GB";
            } else {
                // From 100 GB upward the value stays in whole GB by integer division, so 2^40
                // bytes prints as "1024 GB".
                lengthFormatted = length / (1024 * 1024 * 1024) + " GB";
            }
            if (neg) {
                lengthFormatted = "-" + lengthFormatted;
            }
            return lengthFormatted;
        }
    }

    /**
     * A null file reports "0 B"; File.length also returns 0 for a missing file, so both print the
     * same.
     */
    public static String getLengthFormatted(File f) {
        long length = 0;
        if (f != null) {
            length = f.length();
        }
        return getLengthFormatted(length);
    }

    /**
     * Suffix for each division by 1000 in formatInt: index 0 after one division, 1 after two, 2
     * after three.
     */
    static final String INT_SUFFIXES = "kmb";

    /**
     * Divides by 1000 while the value exceeds 1000, at most three times, then prints no decimals
     * from 100 up, one decimal from 10 up and two below that. Example: 1234567 becomes 1234.567,
     * then 1.234567 with suffix 'm', printed as "1.23m". Exactly 1000 is not divided and prints
     * "1000", 5 prints "5.00", and negative values are never divided.
     */
    public static String formatInt(int n) {
        float v = n;
        char suffix = 0;
        for (int i = 0; v > 1000 && i < 3;) {
            v /= 1000;
            suffix = INT_SUFFIXES.charAt(i);
            i++;
        }
        String str;
        if (v >= 100) {
            str = format("%.0f", v);
        } else if (v >= 10) {
            str = format("%.1f", v);
        } else {
            str = format("%.2f", v);
        }
        return suffix != 0 ? str + suffix : str;
    }

    /**
     * Scales a fraction to percent with two decimals, so 0.1234 gives 12.34 followed by '%', using
     * the default locale's decimal mark. The method is synchronized because percentFormat is
     * shared.
     */
    public static synchronized String getPercentFormatted(double value) {
        return percentFormat.format(value * 100) + "%";
    }

    /* Time */

    public static final long MS_IN_SECOND = 1000;
    /**
     * Built up from MS_IN_SECOND: a minute is 60000 ms, an hour 3600000 ms and a day 86400000 ms.
     */
    public static final long MS_IN_MINUTE = 60 * MS_IN_SECOND;
    public static final long MS_IN_HOUR = 60 * MS_IN_MINUTE;
    public static final long MS_IN_DAY = 24 * MS_IN_HOUR;

    /**
     * Shorthand for the HH:MM:SS form without milliseconds; -1 still prints "N/A".
     */
    public static String getTimeFormatted(long ms) {
        return getTimeFormatted(ms, false);
    }

    /**
     * 00:00
     */
    public static String getTimeFormattedMMSS(long ms) {
        // Minutes are not wrapped at 60, so long spans keep growing in the first field: 3725000 ms
        // gives 62 minutes and 5 seconds, "62:05". Negative input gets a leading '-' and is
        // formatted by magnitude. This form has no "N/A" case for -1.
        StringBuilder s = new StringBuilder();
        if (ms < 0) {
            ms = -ms;
            s.append('-');
        }
        long min = ms / MS_IN_MINUTE;
        if (min < 10) {
            s.append('0');
        }
        s.append(min).append(':');
        long sec = ms / MS_IN_SECOND % 60L;
        if (sec < 10) {
            s.append('0');
        }
        s.append(sec);
        return s.toString();
    }

    /**
     * Appends to the caller's builder, so several values can share one buffer. -1 is reserved for
     * "N/A", and other negative values print by magnitude behind '-'. Hours are unbounded, minutes
     * and seconds wrap at 60, and milliseconds are zero-padded to three digits: 3723045 ms with
     * withMS gives "01:02:03.045".
     */
    public static StringBuilder getTimeFormattedHHMMSS(StringBuilder s, long ms, boolean withMS) {
        if (ms == -1L) {
            s.append("N/A");
        } else {
            if (ms < 0) {
                ms = -ms;
                s.append('-');
            }
            long hour = ms / MS_IN_HOUR;
            if (hour < 10) {
                s.append('0');
            }
            s.append(hour).append(':');
            long min = ms / MS_IN_MINUTE % 60;
            if (min < 10) {
                s.append('0');
            }
            s.append(min).append(':');
            long sec = ms / MS_IN_SECOND % 60;
            if (sec < 10) {
                s.append('0');
            }
            s.append(sec);
            if (withMS) {
                long msValue = ms % MS_IN_SECOND;
                s.append('.');
                if (msValue < 100) {
                    s.append('0');
                }
                if (msValue < 10) {
                    s.append('0');
                }
                s.append(msValue);
            }
        }
        return s;
    }

    /**
     * 00:00.000
     */
    public static StringBuilder getTimeFormattedMMSSMS(StringBuilder s, long ms) {
        // Minutes wrap at 60 here and hours are dropped, so 3723045 ms prints "02:03.045". Spans
        // over an hour need getTimeFormattedHHMMSS to keep the hour. -1 prints "N/A".
        if (ms == -1L) {
            s.append("N/A");
        } else {
            if (ms < 0) {
                ms = -ms;
                s.append('-');
            }
            long min = ms / MS_IN_MINUTE % 60;
            if (min < 10) {
                s.append('0');
            }
            s.append(min).append(':');
            long sec = ms / MS_IN_SECOND % 60;
            if (sec < 10) {
                s.append('0');
            }
            s.append(sec);
            long msValue = ms % MS_IN_SECOND;
            s.append('.');
            if (msValue < 100) {
                s.append('0');
            }
            if (msValue < 10) {
                s.append('0');
            }
            s.append(msValue);
        }
        return s;
    }

    /**
     * 00:00:00
     */
    public static String getTimeFormatted(long ms, boolean withMS) {
        // Returns "N/A" early, so no builder is allocated for that case.
        if (ms == -1L) {
            return "N/A";
        } else {
            StringBuilder s = new StringBuilder();
            return getTimeFormattedHHMMSS(s, ms, withMS).toString();
        }
    }

    /**
     * Prints whole seconds without wrapping, plus three zero-padded millisecond digits when withMS
     * is set. For example, 1234 ms gives "1.234", 5 ms gives "0.005", and 65000 ms without withMS
     * gives "65".
     */
    public static String getTimeFormattedInSeconds(long ms, boolean withMS) {
        StringBuilder s = new StringBuilder();
        if (ms < 0) {
            ms = -ms;
            s.append('-');
        }
        s.append(ms / MS_IN_SECOND);
        if (withMS) {
            long msValue = ms % MS_IN_SECOND;
            s.append('.');
            if (msValue < 100) {
                s.append('0');
            }
            if (msValue < 10) {
                s.append('0');
            }
            s.append(msValue);
        }
        return s.toString();
    }

    /**
     * Byte thresholds in powers of 1024 with decimal steps: KB100 is 102400, KB1000 is 1024000, MB
     * is 1048576, MB1000 is 1048576000 and GB is 1073741824. GB10 and above exceed the int range,
     * which is why these are longs.
     */
    public static final long KB = 1024;
    public static final long KB10 = 10 * KB;
    public static final long KB100 = 10 * KB10;
    public static final long KB1000 = 10 * KB100;
    public static final long MB = KB * KB;
    public static final long MB10 = 10 * MB;
    public static final long MB100 = 10 * MB10;
    public static final long MB1000 = 10 * MB100;
    public static final long GB = KB * MB;
    public static final long GB10 = 10 * GB;
    public static final long GB100 = 10 * GB10;

    /**
     * Tries decimal first and falls back to hex only on failure, with an optional "0x" or "#"
     * prefix: "10" is ten, "ff" is 255 and "#FF00" is 65280. Input is trimmed first, so null
     * throws NullPointerException. Text that is neither decimal nor hex ends with the
     * NumberFormatException from the hex attempt.
     */
    public static long parseLong(String s) {
        s = s.trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            if (s.startsWith("0x")) {
                return Long.parseLong(s.substring(2), 16);
            } else if (s.startsWith("#")) {
                return Long.parseLong(s.substring(1), 16);
            } else {
                return Long.parseLong(s, 16);
            }
        }
    }

    /**
     * Narrows by cast, so out-of-range values wrap instead of failing: "0xFFFFFFFF" parses to
     * 4294967295 and becomes -1.
     */
    public static int parseInt(String s) {
        return (int) parseLong(s);
    }

    /**
     * Accepts only plain decimal through Integer.valueOf, with no trimming or hex support, so " 5"
     * or "0x5" return def. Null also returns def.
     */
    public static int parseInt(String s, int def) {
        if (s != null) {
            try {
                return Integer.valueOf(s);
            } catch (NumberFormatException e) {
                return def;
            }
        } else {
            return def;
        }
    }

    /**
     * Null or unparsable text yields def instead of throwing.
     */
    public static float parseFloat(String s, float def) {
        if (s != null) {
            try {
                return Float.parseFloat(s);
            } catch (NumberFormatException e) {
                return def;
            }
        } else {
            return def;
        }
    }

    /**
     * Null in, null out. Other text goes through parseInt, so hex forms are accepted and bad text
     * throws.
     */
    public static Integer parseIntObject(String s) {
        return s != null ? Integer.valueOf(parseInt(s)) : null;
    }

    /**
     * Same cast narrowing as parseInt: "0x8000" parses to 32768 and becomes -32768.
     */
    public static short parseShort(String s) {
        return (short) parseLong(s);
    }

    /**
     * "0xFF" parses to 255 and the cast turns it into -1.
     */
    public static byte parseByte(String s) {
        return (byte) parseLong(s);
    }

    /**
     * Trimmed before parsing, so null throws NullPointerException; there is no hex fallback.
     */
    public static double parseDouble(String s) {
        return Double.parseDouble(s.trim());
    }

    /**
     * Null passes through as null instead of throwing.
     */
    public static Double parseDoubleObject(String s) {
        return s != null ? Double.valueOf(parseDouble(s)) : null;
    }

    /**
     * Parses at float precision and widens the result to double, so "0.1" yields the float value
     * 0.1f (about 0.10000000149), not the double 0.1.
     */
    public static double parseFloat(String s) {
        return Float.parseFloat(s.trim());
    }

    /**
     * Only "true" and "yes", in any letter case, are true. Every other value, including null and
     * "1", is false.
     */
    public static boolean parseBoolean(String s) {
        return "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
    }

    /**
     * Blank text, whitespace-only included, selects defaultValue. Otherwise the strict rules of
     * parseBoolean apply, so "no" or "x" give false even with a true default.
     */
    public static boolean parseBoolean(String s, boolean defaultValue) {
        if (isEmpty(s)) {
            return defaultValue;
        } else {
            return parseBoolean(s);
        }
    }

    public static String[] parseStringArray(String value) {
        return parseStringArray(value, DEFAULT_DELIM);
    }

    /**
     * Each character of separator splits the text and empty tokens vanish. A null value yields
     * null, not an empty array.
     */
    public static String[] parseStringArray(String value, String separator) {
        String[] result = null;
        if (value != null) {
            StringTokenizer st = new StringTokenizer(value, separator);
            int l = st.countTokens();
            result = new String[l];
            for (int i = 0; i < l; i++) {
                result[i] = st.nextToken();
            }
        }
        return result;
    }

    public static String toJavaString(String s) {
        int l = s.length();
        StringBuilder sb = new StringBuilder(l * 6);
        for (int i = 0; i < l; i++) {
            char c = s.charAt(i);
            sb.append("\\u");
            String hex = Integer.toHexString(c);
            for (int j = hex.length(); j < 4; j++) {
                sb.append('0');
            }
            sb.append(hex);
            if ('\\' == c) {
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Compiles the pattern on every call and requires the whole of s to match, not just a part of
     * it.
     */
    public static boolean match(String rexexp, String s) {
        return Pattern.compile(rexexp).matcher(s).matches();
    }

    /**
     * Converts a shell-style wildcard to an anchored regex: '*' becomes ".*", '?' becomes '.', and
     * the listed regex metacharacters get a backslash. Example: "*.txt" becomes ^.*\.txt$, which
     * matches whole names only.
     */
    public static String wildcardToRegex(String wildcard) {
        int l = wildcard.length();
        StringBuilder s = new StringBuilder(l);
        s.append('^');
        for (int i = 0; i < l; i++) {
            char ch = wildcard.charAt(i);
            switch (ch) {
            case '*':
                s.append(".*");
                break;
            case '?':
                s.append('.');
                break;
            case '.':
            case '$':
                // escape special characters...
            case '{':
            case '}':
            case '[':
            case ']':
            case '\\':
            case '(':
            case ')':
            case '|':
            case '^':
                // Falls through into default, so the metacharacter itself follows the backslash
                // just added.
                s.append('\\');
            default:
                s.append(ch);
            }
        }
        s.append('$');
        return s.toString();
    }

    /**
     * Any failure, including null or non-numeric text, leaves i null. No trimming or hex handling
     * is done.
     */
    public static Integer safeParseInteger(String s) {
        Integer i = null;
        try {
            i = Integer.valueOf(s);
        } catch (Exception e) {

        }
        return i;
    }

    /**
     * BufferedReader.readLine accepts \n, \r and \r\n as line ends and adds no empty entry for a
     * final terminator, so "a\r\nb\n" gives [a, b]. Null data returns null rather than an empty
     * list.
     */
    public static List<String> splitLines(String data) {
        List<String> result = null;
        if (data != null) {
            result = new ArrayList<String>();
            BufferedReader r = new BufferedReader(new StringReader(data));
            try {
                String line;
                while ((line = r.readLine()) != null) {
                    result.add(line);
                }
            } catch (Exception e) {
                // readLine declares IOException, so the checked exception has to be caught here;
                // it is passed to LangHelper.handleRuntime.
                LangHelper.handleRuntime(e);
            }
        }
        return result;
    }

    /**
     * Splits on a single character, keeping empty pieces at the start and between separators. A
     * trailing separator adds no empty last piece, and "" yields nothing: "a,,b," gives [a, "",
     * b]. Results are appended to list, which is created when null, so repeated calls can
     * accumulate into one list. A null value throws.
     */
    public static List<String> split(String value, char separator, List<String> list) {
        if (list == null) {
            list = new ArrayList<String>();
        }
        int i = 0;
        int l = value.length();
        while (i < l) {
            int n = value.indexOf(separator, i);
            if (n == -1) {
                list.add(value.substring(i));
                break;
            }
            list.add(value.substring(i, n));
            i = n + 1;
        }
        return list;
    }

    public static List<String> split(String value, char separator) {
        return split(value, separator, null);
    }

    public static String getToken(String value, char separator, int ind) {
        return getToken(value, separator, ind, true);
    }

    /**
     * Walks from separator to separator, decrementing ind at each closed token, and returns token
     * number ind (zero-based), trimmed when trim is set. Example: "a, b,c" with ',' and ind 1
     * gives "b". The text after the last separator counts only once a separator has been passed,
     * so a value without any separator gives null even for index 0. An index past the end also
     * gives null.
     */
    public static String getToken(String value, char separator, int ind, boolean trim) {
        int i = 0;
        int l = value.length();
        while (i < l) {
            int n = value.indexOf(separator, i);
            if (n == -1) {
                // Here i == 0 means no separator was found at all, and ind > 0 means the requested
                // token lies beyond the last one.
                if (ind > 0 || i == 0) {
                    return null;
                } else {
                    if (trim) {
                        return getTrimSubstring(value, i, -1);
                    } else {
                        return value.substring(i);
                    }
                }
            }
            if (ind-- <= 0) {
                if (trim) {
                    return getTrimSubstring(value, i, n);
                } else {
                    return value.substring(i, n);
                }
            }
            i = n + 1;

        }
        return null;
    }

    /**
     * A negative or too-large i1 stands for the end of value. Whitespace is then skipped from both
     * ends before a single substring is taken, so no intermediate copy is made.
     */
    private static String getTrimSubstring(String value, int i0, int i1) {
        if (i1 < 0 || i1 > value.length()) {
            i1 = value.length();
        }
        while (i0 < i1 && Character.isWhitespace(value.charAt(i0))) {
            i0++;
        }

        while (i1 > i0 && Character.isWhitespace(value.charAt(i1 - 1))) {
            i1--;
        }

        return value.substring(i0, i1);
    }

    /**
     * Make name valid cross-platform file name.
     */
    public static String makeValidFileName(String fileName) {
        // Each character is compared against FILENAME_ILLEGAL_CHARACTERS and replaced by '_' on a
        // match; the inner loop stops as soon as c equals the replacement. Example: "a:b?.txt"
        // becomes "a_b_.txt". A null name throws.
        int len = fileName.length();
        if (len == 0) {
            return EMPTY_STRING;
        }
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = fileName.charAt(i);
            for (int j = FILENAME_ILLEGAL_CHARACTERS.length - 1; c != FILENAME_ILLEGAL_CHARACTER_REPLACE_CHAR
                    && j >= 0; j--) {
                if (c == FILENAME_ILLEGAL_CHARACTERS[j]) {
                    c = FILENAME_ILLEGAL_CHARACTER_REPLACE_CHAR;
                }
            }
            sb.append(c);
        }
        return sb.toString();

    }

    /**
     * Unlike getStackTrace, null returns null instead of capturing the current stack.
     */
    public static String stackTrace(Throwable t) {
        if (t == null) {
            return null;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }

    public static String serialize(List<String> list) {
        return serialize(list, SEPARATOR);
    }

    /**
     * Joins with delim. A null or empty list yields null rather than "", and null elements appear
     * as "null". deserialize splits with StringTokenizer, so empty elements, and elements
     * containing any delimiter character, do not come back unchanged.
     */
    public static String serialize(List<String> list, String delim) {
        String result = null;
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {

                String value = list.get(i);
                if (i > 0) {
                    sb.append(delim);
                }
                sb.append(value);
            }
            result = sb.toString();
        }
        return result;
    }

    public static List<String> deserialize(String s) {
        return deserialize(s, SEPARATOR);
    }

    /**
     * Null input, or text with no tokens, returns null rather than an empty list. Every character
     * of delim separates tokens and empty tokens are skipped, so "a;;b" gives [a, b].
     */
    public static List<String> deserialize(String s, String delim) {
        List<String> result = null;

        if (s != null) {
            StringTokenizer tokens = new StringTokenizer(s, delim);
            int n = tokens.countTokens();
            if (n > 0) {
                result = new ArrayList<String>(n);
                for (int i = 0; i < n; i++) {
                    result.add(tokens.nextToken());
                }
            }
        }
        return result;
    }

    /**
     * Appends prefix and then s only when s is not blank by isEmpty; a blank prefix is skipped on
     * its own. Returns sb for chaining.
     */
    public static StringBuilder appendIfNotEmpty(StringBuilder sb, String s, String prefix) {
        if (!isEmpty(s)) {
            if (!isEmpty(prefix)) {
                sb.append(prefix);
            }
            sb.append(s);
        }
        return sb;
    }

    /**
     * Fixes Locale.ENGLISH, so the decimal mark is always '.' whatever the default locale.
     * formatInt and formatArray depend on this.
     */
    public static String format(String s, Object... args) {
        return String.format(Locale.ENGLISH, s, args);
    }

    /**
     * An unknown charset name raises UnsupportedEncodingException, which is passed to
     * LangHelper.throwRuntime with the input and charset in the message.
     */
    public static String urlEncode(String s, String charset) {
        try {
            return URLEncoder.encode(s, charset);
        } catch (UnsupportedEncodingException e) {
            LangHelper.throwRuntime("Failed to encode string \"" + s + "\" using encoding " + charset, e);
        }
        return null;
    }

    /**
     * StringTokenizer splits on each character of delim and drops empty tokens, then each token is
     * optionally trimmed. A token of spaces only survives as "" after trimming: " a, ,b" gives [a,
     * "", b]. Null or "" yields the shared EMPTY_STRING_ARRAY.
     */
    public static String[] tokens(String s, boolean trim, String delim) {
        if (s == null || s.length() == 0) {
            return EMPTY_STRING_ARRAY;
        }
        StringTokenizer tokenizer = new StringTokenizer(s, delim);

        int countTokens = tokenizer.countTokens();
        String[] tokens = new String[countTokens];
        for (int i = 0; i < countTokens; i++) {
            String token = tokenizer.nextToken();
            if (trim) {
                token = token.trim();
            }
            tokens[i] = token;
        }
        return tokens;
    }

    public static String[] tokens(String s, boolean trim) {
        return tokens(s, trim, DEFAULT_DELIM);
    }

    /**
     * Comma-separated and trimmed by default.
     */
    public static String[] tokens(String s) {
        return tokens(s, true);
    }

    /**
     * Returns exactly len values. Extra strings are ignored, and when strs is shorter the last
     * parsed value fills the rest, so ["1","2"] with len 4 gives [1, 2, 2, 2]. Parsing is plain
     * decimal. An empty strs with len above 0 throws ArrayIndexOutOfBoundsException at strs.length
     * - 1.
     */
    public static int[] parseInts(String[] strs, int len) {
        int[] result = new int[len];

        // missing trailing values repeat the last parsed one
        for (int r = 0; r < len; r++) {
            result[r] = r < strs.length ? Integer.parseInt(strs[r]) : result[strs.length - 1];
        }

        return result;

    }

    /**
     * Treats each argument as one line such as key=value and loads all of them at once through
     * IOHelper.loadProperties. Backslashes are doubled, and each run of line breaks becomes the
     * two characters \n. Read as properties text, a Windows path then keeps its backslashes and a
     * multi-line argument stays on one line.
     */
    public static Properties parseCommandLineArgs(String[] args) {
        StringBuilder sb = new StringBuilder();
        for (String arg : args) {
            sb.append(arg.replace("\\", "\\\\").replaceAll("[\\n\\r]+", "\\\\n"));
            sb.append(EOL);
        }
        return IOHelper.loadProperties(sb.toString());
    }

    /**
     * Null gives null. UTF-8 is a charset every Java runtime must support, so the catch exists
     * only for the checked exception of getBytes(String).
     */
    public static byte[] getBytesUtf8(String string) {
        if (string == null) {
            return null;
        }
        try {
            return string.getBytes(UTF_8);
        } catch (final UnsupportedEncodingException e) {
            LangHelper.handleRuntime(e);
            return null;
        }
    }

    /**
     * Decodes as UTF-8. As with the String constructor, malformed sequences become replacement
     * characters rather than errors.
     */
    public static String getStringUtf8(final byte[] bytes) {
        try {
            return new String(bytes, UTF_8);
        } catch (final UnsupportedEncodingException e) {
            LangHelper.handleRuntime(e);
            return null;
        }
    }

    /**
     * Appends the elements to sb separated by CSV_DELIMITER with no space. Nothing is appended
     * when LangHelper.isEmpty reports the array empty.
     */
    public static StringBuilder join(StringBuilder sb, Object[] a) {
        if (!LangHelper.isEmpty(a)) {
            boolean first = true;
            for (Object v : a) {
                if (first) {
                    first = false;
                } else {
                    sb.append(CSV_DELIMITER);
                }
                sb.append(v);
            }
        }
        return sb;
    }

    /**
     * A null array gives null, unlike toString(Object[]), which returns "". Otherwise the array is
     * wrapped in a list view and joined.
     */
    public static String join(Object[] a, String delimiter) {
        if (a == null) {
            return null;
        }
        return join(Arrays.asList(a), delimiter);
    }

    public static String join(Object[] a) {
        if (a == null) {
            return null;
        }
        return join(Arrays.asList(a), DEFAULT_DELIM);
    }

    /**
     * Elements go through StringBuilder.append(Object), so null elements print as "null". An empty
     * list gives "", while a null list gives null.
     */
    public static String join(List list, String delimiter) {
        if (list == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object v : list) {
            if (first) {
                first = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(v);
        }
        return sb.toString();
    }

    /**
     * Comma-joins the ids of items; the cast to Object lets append(Object) handle any id type. The
     * comma depends on the builder's length, so ids that print as "" before the first non-empty
     * one leave no comma.
     */
    public static <T extends IdAware<?>> String csvIds(Iterable<T> items) {
        if (items == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (T item : items) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append((Object) item.getId());
        }
        return sb.toString();
    }

    /**
     * Sequence characters \\ is translated to single \; sequence \u2122 is translated to single char by it's hex code.
     */
    public static String unescape(String str) {
        int length = str.length();
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length;) {
            char c = str.charAt(i++);

            // i has already moved past c, so i >= length means the backslash is the last
            // character, and it is kept as is.
            if (c != '\\' || i >= length) {
                sb.append(c);
                continue;
            }

            c = str.charAt(i++);
            if (c == 'u') {
                // substring(i, i += 4) uses the old i as the start and advances i past the four
                // digits in the same expression.
                c = (char) Integer.parseInt(str.substring(i, i += 4), 16);
            }

            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * @param sort
     *            sort properties in alphabetical order (to get the same list every time)
     */
    public static CharSequence toString(Properties properties, boolean sort) {
        // Sorted output writes key=value lines ended by EOL, with no escaping, and needs String
        // keys because each key is cast. Unsorted output delegates to Properties.store, which
        // escapes special characters, writes a timestamp comment line first and lists entries in
        // hash-table order.
        if (sort) {
            List<String> list = new ArrayList<String>(properties.size());
            for (Map.Entry<Object, Object> e : properties.entrySet()) {
                list.add((String) e.getKey());
            }
            Collections.sort(list);
            StringBuilder sb = new StringBuilder();
            for (String key : list) {
                sb.append(key);
                sb.append('=');
                sb.append(properties.get(key));
                sb.append(EOL);
            }
            return sb.toString();
        } else {
            StringWriter writer = new StringWriter();
            try {
                properties.store(writer, null);
            } catch (IOException e) {
                LangHelper.handleRuntime(e);
            }
            return writer.getBuffer().toString();
        }
    }

    /**
     * Builds a format string that holds pattern once per argument, joined by separator, then
     * formats it with the args in Locale.ENGLISH. For example, args [1, 2] with "%s" and "," give
     * "%s,%s" and then "1,2". A '%' in separator is read as a format directive. Null args give
     * null.
     */
    public static String formatArray(Object[] args, String pattern, String separator) {
        if (args == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int l = args.length;
        for (int i = 0; i < l; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(pattern);
        }
        return format(sb.toString(), args);
    }

    public static String formatArray(Object[] args) {
        return formatArray(args, "%s", DEFAULT_DELIM);
    }

    /**
     * Deletes the content but keeps the builder's capacity, so reusing it for text of similar size
     * needs no reallocation.
     */
    public static StringBuilder clear(StringBuilder sb) {
        int l = sb.length();
        if (l > 0) {
            sb.delete(0, l);
        }
        return sb;
    }

    /**
     * Joins with ", ". Null gives null and an empty array gives "". The initial capacity assumes
     * about four characters per element.
     */
    public static String toString(int[] a) {
        if (a == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder(a.length * 4);
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(a[i]);
            }
            return sb.toString();
        }
    }

    /**
     * Each value is formatted with "%.<decimalPlaces>f" through String.format without an explicit
     * locale. Unlike format(), the decimal mark therefore follows the default locale. Null gives
     * null.
     */
    public static String toString(float[] a, int decimalPlaces) {
        if (a == null) {
            return null;
        } else {
            String format = "%." + decimalPlaces + "f";
            StringBuilder sb = new StringBuilder(a.length * 4);
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(String.format(format, a[i]));
            }
            return sb.toString();
        }
    }

    /**
     * Removes one trailing occurrence only: trimSuffix("a.txt.txt", ".txt") gives "a.txt". A null
     * s is returned as is.
     */
    public static String trimSuffix(String s, String suffix) {
        if (s != null && s.endsWith(suffix)) {
            return s.substring(0, s.length() - suffix.length());
        } else {
            return s;
        }
    }

    /**
     * Removes one leading occurrence of prefix; a null s passes through.
     */
    public static String trimPrefix(String s, String prefix) {
        if (s != null && s.startsWith(prefix)) {
            return s.substring(prefix.length());
        } else {
            return s;
        }
    }

    /**
     * Extends a 31-based polynomial, the same formula as String.hashCode, over s starting from
     * init. With init 0 and a String, String.hashCode is returned directly. Otherwise, when init
     * and delim are both non-zero, delim is folded in first, so chaining ("ab","c") differs from
     * ("a","bc"). A null s leaves init unchanged.
     */
    public static int hash(CharSequence s, char delim, int init) {
        if (s == null) {
            return init;
        }
        if (init == 0 && s instanceof String) {
            return ((String) s).hashCode();
        }
        // Example hash(':', "a", "b"): the first call returns 97. The second folds ':' in as
        // 97*31+58 = 3065, then computes 3065*31+98 = 95113. With delim 0 the same chain gives
        // 3105, which equals "ab".hashCode().
        if (init != 0) {
            if (delim != 0) {
                init = init * 31 + delim;
            }
        }
        int l = s.length();
        for (int i = 0; i < l; i++) {
            char c = s.charAt(i);
            init = init * 31 + c;
        }
        return init;
    }

    /**
     * Hashes s[from, to) with the same formula, giving s.substring(from, to).hashCode() without
     * creating the substring. from >= to gives 0.
     */
    public static int hashSub(String s, int from, int to) {
        int h = 0;
        for (int i = from; i < to; i++) {
            h = h * 31 + s.charAt(i);
        }
        return h;
    }

    /**
     * With init 0 the ':' is never used, so this equals String.hashCode for a String and gives 0
     * for null.
     */
    public static int hash(CharSequence s) {
        return hash(s, ':', 0);
    }

    /**
     * Chains a and then b. If a hashes to 0, for example when a is empty, the delimiter is
     * skipped, because it is folded in only for a non-zero init.
     */
    public static int hash(char delim, CharSequence a, CharSequence b) {
        return hash(b, delim, hash(a, delim, 0));
    }

    public static int hash(char delim, CharSequence a, CharSequence b, CharSequence c) {
        return hash(c, delim, hash(b, delim, hash(a, delim, 0)));
    }

    /**
     * Delimiter 0 disables separation, so the result is the hash of the concatenation a+b.
     */
    public static int hash(CharSequence a, CharSequence b) {
        return hash((char) 0, a, b);
    }

    public static int hash(CharSequence s, int init) {
        return hash(s, (char) 0, init);
    }

    /**
     * Compares element by element through LangHelper.equals; two null arrays are equal.
     */
    public static boolean equals(String[] i1, String[] i2) {
        if (i1 == null && i2 == null) {
            return true;
        }
        // == binds tighter than ^, so the test is (exactly one is null) || (lengths differ). When
        // one array is null, || short-circuits before any length is read.
        if (i1 == null ^ i2 == null || i1.length != i2.length) {
            return false;
        }
        for (int i = 0, l = i1.length; i < l; i++) {
            if (!LangHelper.equals(i1[i], i2[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Upper-case hex digits indexed by a nibble value from 0 to 15.
     */
    final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Produces two hex characters per byte, high nibble first. Masking with 0xFF removes sign
     * extension, so byte -1 becomes 255 and prints "FF". Example: {0x0A, (byte) 0xFF} gives
     * "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Clears and returns the builder obtained from sbLocal, erasing whatever a previous caller
     * left in it. Its text must be copied out before the next clearSB call, as firstCharUpperCase
     * does with toString.
     */
    public static StringBuilder clearSB() {
        return clear(sbLocal.get());
    }

    /**
     * Appends '+' when plusSign is set and f > 0, or '-' and the magnitude when f is negative.
     * Then comes the integer part and fracDigits digits taken by truncation, not rounding: -2.5f
     * with one digit gives "-2.5", and 1.29f with one digit gives "1.2". NaN appends nothing, and
     * zero never gets a sign.
     */
    public static StringBuilder formatFloat(float f, boolean plusSign, int fracDigits, StringBuilder sb) {
        if (!Float.isNaN(f)) {
            if (plusSign && f > 0) {
                sb.append('+');
            } else if (f < 0) {
                sb.append('-');
                f = -f;
            }
            sb.append((int) f);
            if (fracDigits > 0) {
                sb.append('.');
                f %= 1f;
                for (int i = 0; i < fracDigits; i++) {
                    f *= 10f;
                    sb.append((int) f);
                }
            }
        }
        return sb;
    }

    /**
     * SimpleDateFormat is not thread-safe, so formatDate uses it only while holding the DATE lock.
     * Output is in the default time zone with a numeric offset such as +0100.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_PATTERN);

    /**
     * Reused Date whose time is overwritten on each formatDate call; it also serves as the lock
     * object.
     */
    static final Date DATE = new Date();

    /**
     * 0 is treated as "no date" and yields null instead of the epoch.
     */
    public static String formatDate(long date) {
        if (date == 0) {
            return null;
        } else {
            synchronized (DATE) {
                DATE.setTime(date);
                return DATE_FORMAT.format(DATE);
            }
        }
    }

    public static String getClassName(Object object) {
        return object == null ? null : object.getClass().getName();
    }

    public static String getClassSimpleName(Object object) {
        return object == null ? null : object.getClass().getSimpleName();
    }

    /**
     * Cuts to at most max characters. Shorter strings come back whole, and null stays null.
     */
    public static String substring(String object, int max) {
        return object == null ? null : object.substring(0, Math.min(max, object.length()));
    }

    /**
     * Returns the text before the first '\n'. A preceding '\r' is kept, so "a\r\nb" gives "a\r". A
     * null s throws.
     */
    public static String firstLine(String s) {
        int i = s.indexOf('\n');
        if (i == -1) {
            return s;
        } else {
            return s.substring(0, i);
        }
    }

    /**
     * Non-zero seed for hashLong, so empty input hashes to this value while null hashes to 0.
     */
    public static final long HASH_LONG_PRIME = 1125899906842597L;

    /**
     * 64-bit version of the 31-based polynomial over the chars, starting from HASH_LONG_PRIME;
     * overflow simply wraps.
     */
    public static long hashLong(CharSequence s) {
        if (s == null) {
            return 0;
        }
        long h = HASH_LONG_PRIME;
        int l = s.length();
        for (int i = 0; i < l; i++) {
            h = h * 31 + s.charAt(i);
        }
        return h;
    }

    /**
     * Bytes are signed, so 0xFF contributes -1 rather than 255.
     */
    public static long hashLong(byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        long h = HASH_LONG_PRIME;
        int l = bytes.length;
        for (int i = 0; i < l; i++) {
            h = h * 31 + bytes[i];
        }
        return h;
    }

    /**
     * Continues a caller-supplied hash over the first size elements using raw float bits. As a
     * result 0.0f and -0.0f hash differently, and distinct NaN bit patterns stay distinct. Null
     * leaves hash unchanged.
     */
    public static long hashLong(long hash, FloatArray floatArray) {
        if (floatArray == null) {
            return hash;
        }
        int l = floatArray.size;
        for (int i = 0; i < l; i++) {
            hash = hash * 31 + Float.floatToRawIntBits(floatArray.get(i));
        }
        return hash;
    }

    /**
     * Same chaining for an IntArray, using only the first size entries rather than the whole
     * backing array.
     */
    public static long hashLong(long hash, IntArray intArray) {
        if (intArray == null) {
            return hash;
        }
        int l = intArray.size;
        for (int i = 0; i < l; i++) {
            hash = hash * 31 + intArray.get(i);
        }
        return hash;
    }

    /**
     * CharSequence inputs are returned as they are; anything else is converted with
     * String.valueOf.
     */
    public static CharSequence toCharSequence(Object value) {
        return value == null ? null : value instanceof CharSequence ? (CharSequence) value : String.valueOf(value);
    }

    /**
     * Used memory is total minus free heap, and max is the limit the heap may grow to; each figure
     * goes through getLengthFormatted.
     */
    public static String getSystemMemory() {
        Runtime r = Runtime.getRuntime();
        return format("used=%s, free=%s, total=%s, max=%s", getLengthFormatted(r.totalMemory() - r.freeMemory()),
                getLengthFormatted(r.freeMemory()), getLengthFormatted(r.totalMemory()),
                getLengthFormatted(r.maxMemory()));
    }

    public static String getMemUsed() {
        Runtime r = Runtime.getRuntime();
        return getLengthFormatted(r.totalMemory() - r.freeMemory());
    }

    public static long getMemUsedBytes() {
        Runtime r = Runtime.getRuntime();
        return r.totalMemory() - r.freeMemory();
    }

    /**
     * Replaces each NBSP with a plain space. When none is present, the same instance is returned
     * without copying.
     */
    public static String replaceNBSP(String value) {
        if (value == null) {
            return null;
        }
        if (value.indexOf(NBSP) == -1) {
            return value;
        } else {

            int l = value.length();
            StringBuilder sb = new StringBuilder(l);
            for (int i = 0; i < l; i++) {
                char c = value.charAt(i);
                if (c == NBSP) {
                    sb.append(' ');
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

    }

    /**
     * Each entry goes through hash(CharSequence), so non-null strings get String.hashCode and null
     * entries get 0. A null array gives null.
     */
    public static int[] hashes(String[] strings) {

        int[] result = null;
        if (strings != null) {
            int l = strings.length;
            result = new int[l];
            for (int i = 0; i < l; i++) {
                result[i] = StringHelper.hash(strings[i]);
            }
        }
        return result;
    }

    /**
     * Reverses getVersionCode, three decimal digits per part after the first: 1002003 gives
     * "1.2.3".
     */
    public static String getVersionName(int versionCode) {
        int v1 = versionCode / 1000000;
        int v2 = versionCode / 1000 % 1000;
        int v3 = versionCode % 1000;
        return new StringBuilder(10).append(v1).append('.').append(v2).append('.').append(v3).toString();
    }

    /**
     * Drops everything from the first '-' on, then packs the parts as major*1000000 + minor*1000 +
     * patch: "1.2.3-beta" gives 1002003. Parts are expected to be below 1000. Fewer than three
     * parts make nextToken throw NoSuchElementException, and null returns 0.
     */
    public static int getVersionCode(String name) {
        if (name == null) {
            return 0;
        }
        int minusInd = name.indexOf('-');
        if (minusInd != -1) {
            name = name.substring(0, minusInd);
        }
        StringTokenizer t = new StringTokenizer(name, ".");
        int v1 = Integer.parseInt(t.nextToken());
        int v2 = Integer.parseInt(t.nextToken());
        int v3 = Integer.parseInt(t.nextToken());
        return v1 * 1000 * 1000 + v2 * 1000 + v3;
    }

    /**
     * Compares char by char, so it works across String, StringBuilder and other CharSequence
     * types. Null on either side gives false, and an empty start gives true.
     */
    public static boolean startsWith(CharSequence value, CharSequence start) {
        if (value == null || start == null) {
            return false;
        }
        int l = start.length();
        if (value.length() < l) {
            return false;
        }
        for (int i = 0; i < l; i++) {
            if (value.charAt(i) == start.charAt(i)) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * True when s starts with any of the prefixes, checked in order; an empty prefix list gives
     * false.
     */
    public static boolean startsWith(String s, String... prefixes) {
        for (String prefix : prefixes) {
            if (s.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when s contains at least one of the given strings.
     */
    public static boolean isSubstringOf(String s, String... strings) {
        for (String s2 : strings) {
            if (s.contains(s2)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSubstringOf(String s, List<String> strings) {
        for (String s2 : strings) {
            if (s.contains(s2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Index of the first candidate that s contains, or -1.
     */
    public static int indexOfSubStringOf(String s, String[] strings) {
        int i = 0;
        for (String s2 : strings) {
            if (s.contains(s2)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public static int indexOfSubStringOf(String s, List<String> strings) {
        int i = 0;
        for (String s2 : strings) {
            if (s.contains(s2)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * The direction is the reverse of isSubstringOf: true when s occurs inside one of the
     * elements. For example, s "ab" with elements ["xaby"] gives true.
     */
    public static boolean containsSubString(String s, String[] substrings) {
        for (String s2 : substrings) {
            if (s2.contains(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsSubString(String s, List<String> substrings) {
        for (String s2 : substrings) {
            if (s2.contains(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Index of the first element that contains s, or -1.
     */
    public static int indexOfSubString(String s, String[] substrings) {
        int i = 0;
        for (String s2 : substrings) {
            if (s2.contains(s)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public static int indexOfSubString(String s, List<String> substrings) {
        int i = 0;
        for (String s2 : substrings) {
            if (s2.contains(s)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Any exception, whether from a null s or an invalid range, returns def instead of
     * propagating.
     */
    public static String subSequenceString(CharSequence s, int fromIndex, int toIndex, String def) {
        try {
            return String.valueOf(s.subSequence(fromIndex, toIndex));
        } catch (Exception e) {
            return def;
        }
    }

    public static CharSequence subSequence(CharSequence s, int fromIndex, int toIndex, CharSequence def) {
        try {
            return s.subSequence(fromIndex, toIndex);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * XStream is created by class name through ReflectHelper, so the library is needed only at run
     * time when this method is called. A new instance is built on each call.
     */
    public static String toXml(Object o) {
        Object xstream = ReflectHelper.newInstance("com.thoughtworks.xstream.XStream");
        return (String) ReflectHelper.invokeMethod(xstream.getClass(), xstream, "toXML",
                new Class[] { Object.class }, new Object[] { o });
    }

    /**
     * The stream is closed in finally, even when reading fails. The result is cast unchecked to
     * the caller's T, so a wrong type shows up only where the result is used.
     */
    public static <T> T fromXml(InputStream inputStream) {
        try {
            Object xstream = ReflectHelper.newInstance("com.thoughtworks.xstream.XStream");
            return (T) ReflectHelper.invokeMethod(xstream.getClass(), xstream, "fromXML",
                    new Class[] { InputStream.class }, new Object[] { inputStream });
        } finally {
            IOHelper.safeClose(inputStream);
        }
    }

    /**
     * Text before the first separator, or the whole string when the separator is absent: "a.b.c"
     * with '.' gives "a".
     */
    public static String getPrefix(String s, char separator) {
        int ind = s.indexOf(separator);
        return ind >= 0 ? s.substring(0, ind) : s;
    }

    public static String getPrefix(String s, String separator) {
        int ind = s.indexOf(separator);
        return ind >= 0 ? s.substring(0, ind) : s;
    }

    public static String getSuffix(String s, char separator) {
        return getSuffix(s, separator, null);
    }

    /**
     * Text after the first separator, or def when the separator is absent or s is null: "a.b.c"
     * with '.' gives "b.c".
     */
    public static String getSuffix(String s, char separator, String def) {
        if (s == null) {
            return def;
        }
        int ind = s.indexOf(separator);
        return ind >= 0 ? s.substring(ind + 1) : def;
    }

    /**
     * Skips the full length of separator, so "k==v" with "==" gives "v".
     */
    public static String getSuffix(String s, String separator, String def) {
        if (s == null) {
            return def;
        }
        int ind = s.indexOf(separator);
        return ind >= 0 ? s.substring(ind + separator.length()) : def;
    }

    /**
     *
     * @param withHash add hash code of entity if description is null
     * @return short human-friendly string description of given object, e.g. entity short description, etc.
     */

    public static String toShortString(Object o, boolean withHash) {
        // The checks run in a fixed order and the first matching kind wins: AbstractEntity, simple
        // values, arrays, the M*Holder types, Holder, proxies, IdAware, then the hash fallback.
        // When no case applies and withHash is false, the result is null.
        String descr = null;
        if (o == null) {
            return NULL;
        } else if (o instanceof AbstractEntity) {
            descr = ((AbstractEntity) o).toShortString();
        } else {
            Class<?> cls = o.getClass();
            if (cls.isPrimitive() || cls.isEnum() || o instanceof CharSequence || o instanceof Class<?>
                    || o instanceof Number || o instanceof Boolean) {
                descr = o.toString();
            } else if (cls.isArray()) {
                int l = Array.getLength(o);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < l; i++) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    // Elements are rendered with the one-argument overload, which always passes
                    // withHash true, whatever this call received.
                    sb.append(toShortString(Array.get(o, i)));
                }
                descr = sb.toString();
            } else if (o instanceof MBooleanHolder) {
                descr = "" + ((MBooleanHolder) o).getBoolean();
            } else if (o instanceof MIntHolder) {
                descr = "" + ((MIntHolder) o).getInt();
            } else if (o instanceof MFloatHolder) {
                descr = "" + ((MFloatHolder) o).getFloat();
            } else if (o instanceof MLongHolder) {
                descr = "" + ((MLongHolder) o).getLong();
            } else if (o instanceof Holder) {
                // Unwraps the holder's value and keeps this call's withHash.
                descr = toShortString(((Holder) o).get(), withHash);
            } else if (o instanceof Proxy) {
                // Proxy instances get a fixed tag, because calling toString on a proxy would go
                // through its invocation handler.
                descr = "[proxy]";
            } else if (o instanceof IdAware) {
                IdAware<?> idAware = (IdAware<?>) o;
                // For example, an IdAware of class Item with id 7 prints "Item:7".
                descr = cls.getSimpleName() + ":" + toShortString(idAware.getId());
            } else if (withHash) {
                descr = o.getClass().getSimpleName() + ":" + o.hashCode();
            }
        }
        return descr;
    }

    public static String toShortString(Object o) {
        return toShortString(o, true);
    }

    /**
     * Quotes s only when it contains the separator, escaping quotes and backslashes with a
     * backslash: a,"b becomes "a,\"b" with the outer quotes included. Text without the separator
     * is returned untouched, even if it holds quotes or line breaks. Null gives "".
     */
    public static String csvEntry(String s, char separator) {
        if (s == null) {
            return "";
        }
        if (s.indexOf(separator) != -1) {
            int l = s.length();
            StringBuilder sb = new StringBuilder(l + 8);
            sb.append('"');
            for (int i = 0; i < l; i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\');
                }
                sb.append(c);
            }
            sb.append('"');
            return sb.toString();
        } else {
            return s;
        }
    }

    public static String csvEntry(String s) {
        return csvEntry(s, CSV_DELIMITER);
    }

    /**
     * Re-indents JSON-like text with two spaces per level without parsing it. A line break follows
     * every opening bracket and every unquoted comma, and a closing bracket moves to its own line
     * one level out. Example: {"a":[1,2]} becomes six lines indented by 0, 2, 4, 4, 2 and 0
     * spaces. Existing spaces are kept as they are.
     */
    public static String jsonPrettyPrint(String s) {
        int l = s.length();
        StringBuilder sb = new StringBuilder((int) (l * 1.6));
        try {
            char quote = 0;
            int level = 0;
            for (int i = 0; i < l; i++) {
                char c = s.charAt(i);
                if (c == '\n' || c == '\r') {
                    // copy existing line breaks up to the next '\n' as is
                    int n = s.indexOf('\n', i + 1);
                    if (n != -1) {
                        sb.append(s.subSequence(i, n));
                        i = n;
                    }
                    continue;
                } else if (c == '"' || c == '\'') {
                    // Tracks the open quote character, single or double. A matching quote preceded
                    // by a backslash does not close the string, so brackets and commas inside
                    // strings are copied untouched.
                    if (quote == 0) {
                        quote = c;
                    } else if (c == quote && s.charAt(i - 1) != '\\') {
                        quote = 0;
                    }
                } else if ((c == ']' || c == '}') && quote == 0) {
                    // level is lowered before the line break, so the closing bracket lines up with
                    // the line that opened it.
                    level--;
                    eol(sb, level, "  ");
                }

                sb.append(c);
                if (quote == 0) {
                    if (c == '[' || c == '{') {
                        level++;
                        eol(sb, level, "  ");
                    } else if (c == ',') {
                        eol(sb, level, "  ");
                    }
                }
            }
        } catch (Exception e) {
            LangHelper.handleRuntime(e);
        }
        return sb.toString();
    }

    /**
     * Starts a new line with the platform EOL and repeats indent level times; a level of 0 or
     * below adds no indent.
     */
    public static StringBuilder eol(StringBuilder sb, int level, String indent) {
        sb.append(EOL);
        for (int i = 0; i < level; i++) {
            sb.append(indent);
        }
        return sb;
    }

    /**
     * The Chinese punctuation marks, include ： ，。 、 ？！ ； ·
     */
    final static char[] CHINESE_BREAK_CHARS = new char[] { '，', '。', '、', '？', '！', '：', '；', '·' };

    /**
     * Linear lookup in CHINESE_BREAK_CHARS through LangHelper.contains; ASCII punctuation is not
     * included.
     */
    public static boolean isChineseBreakChar(char c) {
        return LangHelper.contains(CHINESE_BREAK_CHARS, c);
    }

    /**
     * Describes a buffer by its length and the IOHelper.crc32 of its bytes instead of its content,
     * which keeps log lines short.
     */
    public static String toStringShort(byte[] buf) {
        if (buf == null) {
            return "null";
        } else {
            return "byte[" + buf.length + "], crc=" + IOHelper.crc32(buf);
        }
    }

    /**
     * Converts a positive number to Roman numerals, e.g. 4 => "IV"
     */
    public static String intToRoman(int value) {
        // Converts greedily from the largest value down: for each entry the quotient gives how
        // often its symbol repeats, and the remainder carries on. 1994 gives M, CM, XC, IV, so
        // "MCMXCIV", and 4000 gives "MMMM". Zero or negative input gives "", because every
        // quotient is 0 or below.
        StringBuilder out = new StringBuilder();
        for (int ii = romanInts.length - 1; ii >= 0; ii--) {
            int ratio = value / romanInts[ii];
            value %= romanInts[ii];
            while (ratio > 0) {
                out.append(romanStrings[ii]);
                ratio--;
            }
        }
        return out.toString();
    }

    /**
     * Paired index by index with romanInts and ordered by ascending value, and intToRoman walks
     * both from the end. The two arrays must therefore keep the same length and order. Subtractive
     * forms such as IV sit between their neighbours so that greedy selection produces them.
     */
    static final String[] romanStrings = new String[] { "I", "IV", "V", "IX", "X", "XL", "L", "XC", "C", "CD", "D",
            "CM", "M", };

    static final int[] romanInts = new int[] { 1, 4, 5, 9, 10, 40, 50, 90, 100, 400, 500, 900, 1000 };

    /**
     * Keeps letters only, upper-casing the first and lower-casing the rest: "hello_world2" gives
     * "Helloworld". Blank input is returned unchanged. The builder from clearSB is copied out by
     * toString before returning.
     */
    public static String firstCharUpperCase(String name) {
        if (isEmpty(name)) {
            return name;
        } else {
            StringBuilder sb = clearSB();
            boolean first = true;
            char[] charArray = name.toCharArray();
            for (char c : charArray) {
                if (Character.isLetter(c)) {
                    if (first) {
                        sb.append(Character.toUpperCase(c));
                        first = false;
                    } else {
                        sb.append(Character.toLowerCase(c));
                    }
                }
            }
            return sb.toString();
        }
    }

    /**
     * Compares content char by char, so a String and a StringBuilder holding the same text are
     * equal here, where String.equals would return false. Two nulls are equal.
     */
    public static boolean equals(CharSequence v1, CharSequence v2) {
        if (v1 == null && v2 == null) {
            return true;
        }
        if (v1 == null || v2 == null) {
            return false;
        }
        int l = v1.length();
        if (l != v2.length()) {
            return false;
        }
        for (int i = 0; i < l; i++) {
            if (v1.charAt(i) != v2.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * indexOf for any CharSequence, starting at from. Null, or a from at or past the end, gives
     * -1.
     */
    public static int indexOf(CharSequence s, char c, int from) {
        if (s == null) {
            return -1;
        }
        int l = s.length();
        while (from < l) {
            if (s.charAt(from) == c) {
                return from;
            }
            from++;
        }
        return -1;
    }

    /**
     * Counts occurrences of c; a null buffer throws.
     */
    public static int count(char c, CharSequence buffer) {
        int count = 0;
        int l = buffer.length();
        for (int i = 0; i < l; i++) {
            char c1 = buffer.charAt(i);
            if (c1 == c) {
                count++;
            }
        }
        return count;

    }

    /**
     * Appends the delimiter only when the builder already has content. Calling it before each item
     * therefore yields "a,b,c" with no leading or trailing separator.
     */
    public static void delim(StringBuilder sb, char delimeter) {
        if (sb.length() > 0) {
            sb.append(delimeter);
        }

    }

    /**
     * One step of the same 31-based polynomial used by the string hashes, for folding int values
     * into a running hash.
     */
    public static int hash(int hash, int value) {
        return hash * 31 + value;
    }

    /*
        Asia unicode ranges
        1113-11F9 (Korean, Hangul Jamo)
        3000-302F (CJK Symbols and Punctuation)
        3041-309C (Hiragana)
        30A1-30FA (Katakana)
        3131-318E (Korean, Hangul Compatibility Jamo)
        4E00-9FFF (CJK Unified Ideographs)
        AC00-D7A3 (Korean, Hangul Syllables)
        F900-FAFF (CJK Compatibility Ideographs)
        3100-312F (Bopomofo)
        E810-E814 (User Zone)
        0E00-0E7F (Thai)
        FF01-FFE6 (Half and Fullwidth Forms)
     */
    public static boolean isAsiaChar(char c) {
        // Tests single UTF-16 chars only, so characters encoded as surrogate pairs never fall
        // inside these ranges.
        return (c >= 0x1113 && c <= 0x11F9) || (c >= 0x3000 && c <= 0x302F) || (c >= 0x3041 && c <= 0x309C)
                || (c >= 0x30A1 && c <= 0x30FA) || (c >= 0x3131 && c <= 0x318E) || (c >= 0x4E00 && c <= 0x9FFF)
                || (c >= 0xAC00 && c <= 0xD7A3) || (c >= 0xF900 && c <= 0xFAFF) || (c >= 0x3100 && c <= 0x312F)
                || (c >= 0xE810 && c <= 0xE814) || (c >= 0x0E00 && c <= 0x0E7F) || (c >= 0xFF01 && c <= 0xFFE6);
    }

    /**
     * Converts bytes to binary megabytes as a float: 1572864 gives 1.5.
     */
    public static float mb(long bytes) {
        return bytes / (float) MB;
    }

    /**
     * Truncates toward zero after scaling: 2.5f gives 2500, and fractions below a millisecond are
     * dropped.
     */
    public static long secToMs(float seconds) {
        return (long) (seconds * MS_IN_SECOND);
    }

    /**
     * Maps 0-9 to '0'-'9' and 10-15 to 'A'-'F', so 11 gives 'B'. Values outside 0-15 are not
     * checked.
     */
    public static char toHexChar(int n) {
        return (char) (n < 10 ? '0' + n : 'A' + n - 10);
    }
}
