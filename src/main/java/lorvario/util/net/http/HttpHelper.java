/*
 * Static helpers that build URL query strings using UTF-8 form encoding.
 */
package lorvario.util.net.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import lorvario.util.lang.LangHelper;

public class HttpHelper {

    /**
     * Parameters come as alternating name, value pairs; pairs with a null value are skipped, and
     * every kept pair ends with '&'. E.g. ("a",1,"b",null,"c","x y") gives "?a=1&c=x+y&". An odd
     * count throws ArrayIndexOutOfBoundsException when reading the value of the last name.
     */
    public static StringBuilder queryString(Object ... parameters) {
        StringBuilder qs = new StringBuilder();

        qs.append('?');

        int length = parameters.length;
        for (int i = 0; i < length; i +=2) {
            Object value = parameters[i + 1];
            if (value != null) {
                qs.append(urlEncode(String.valueOf(parameters[i])));
                qs.append('=');
                qs.append(urlEncode(String.valueOf(value)));
                qs.append('&');
            }
        }

        return qs;
    }

    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LangHelper.handleRuntime(e);
            return null;
        }
    }

}
