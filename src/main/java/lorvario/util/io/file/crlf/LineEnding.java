/*
 * Names the three line-ending kinds; resolve() returns CRLF only when a CR is followed by LF, and
 * null otherwise.
 */
package lorvario.util.io.file.crlf;

public enum LineEnding {
    CRLF, LF, CR;
    static final char cr = '\r';
    static final char lf = '\n';

    public static LineEnding resolve(int c, int prevc) {
        if (prevc == cr) {
            if (c == lf)
                return CRLF;
        }
        return null;
    }
}
