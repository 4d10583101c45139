/*
 * Fluent writer that emits XML or HTML markup to a Writer, returning itself typed as T so
 * subclasses keep their own type through chained calls. tag writes the start of an element and
 * leaves it open so attr can append attributes. The next content call (text, raw, plain, cdata,
 * another tag or end) closes it with '>'. tagStack holds the open element names so end can write
 * and check the matching close tag. Write failures in w and attr go to handle, while flush and
 * close route IOExceptions to LangHelper.handleRuntime.
 */
package lorvario.util.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.Stack;

import lorvario.util.io.IOHelper;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

public class XmlWriter<T extends XmlWriter<?>> extends GenericBean {

    public Writer writer;

    /**
     * True between writing '<name' and writing '>', which is the only window in which attr is
     * allowed.
     */
    boolean tagOpen;

    final Stack<String> tagStack = new Stack<String>();

    public XmlWriter() {
    }

    public XmlWriter(Writer writer) {
        this.writer = writer;
    }

    @Override
    public void reset() {
        writer = null;
        tagStack.clear();
        tagOpen = false;
    }

    /**
     * A null string writes nothing.
     */
    protected T w(String str) {
        if (str != null) {
            try {
                writer.write(str);
            } catch (Exception e) {
                handle(e);
            }
        }
        return cast(this);
    }

    /**
     * The content is written between the CDATA markers without escaping.
     */
    public T cdata(String s) {
        closeTag();
        w("<![CDATA[").w(s).w("]]>");
        return cast(this);
    }

    protected boolean closeTag() {
        if (tagOpen) {
            w(">");
            tagOpen = false;
            return true;
        }
        return false;
    }

    /**
     * closeTag clears tagOpen, so the loop ends after at most one pass and returns 0 or 1. No end
     * tags are written for names left on tagStack.
     */
    protected int closeAllTags() {
        int num = 0;
        while (closeTag()) {
            num++;
        }
        return num;
    }

    public T tag(String name) {
        closeTag();
        w("<");
        w(name);
        tagStack.push(name);
        tagOpen = true;
        return cast(this);
    }

    /**
     * Writes a complete element: tag("p", "x") gives <p>x</p> followed by CRLF.
     */
    public T tag(String name, String text) {
        tag(name);
        text(text);
        return end(name);
    }

    /**
     * A null name skips the check and closes whatever is on top of the stack. A mismatch throws
     * after the name has already been popped, and an empty stack throws EmptyStackException. An
     * element with no content still gets a separate close tag, as in <br></br>, and every close
     * tag ends with CRLF.
     */
    public T end(String name) {
        closeTag();
        String tn2 = tagStack.pop();
        if (name != null && !tn2.equals(name)) {
            throw new IllegalStateException(String.format("Expected close tag: %s, actual: %s", name, tn2));
        }
        w("</").w(tn2).w(">\r\n");
        return cast(this);
    }

    public T end() {
        return end(null);
    }

    public T plain(String s) {
        closeTag();
        return w(s);
    }

    public T plain(String format, Object... params) {
        return plain(StringHelper.format(format, params));
    }

    public T raw(String s) {
        closeTag();
        w(s);
        return cast(this);
    }

    public T raw(String format, Object... params) {
        return raw(fmt(format, params));
    }

    /**
     * The value is converted with String.valueOf and passed with pre to StringHelper.toHtmlText;
     * null is forwarded as null.
     */
    public T text(Object s, boolean pre) {
        closeTag();
        w(StringHelper.toHtmlText(s == null ? null : String.valueOf(s), pre));
        return cast(this);
    }

    public T textPre(Object s) {
        return text(s, true);
    }

    public T text(Object s) {
        return text(s, false);
    }

    public T text(String format, Object... params) {
        return text(StringHelper.format(format, params));
    }

    /**
     * Unlike raw(String), this overload goes through text and StringHelper.toHtmlText.
     */
    public T raw(Object o) {
        return text(o == null ? null : String.valueOf(o));
    }

    public T comment(String s) {
        raw("<!--");
        raw(s);
        raw("-->");
        return cast(this);
    }

    /**
     * A null value omits the attribute entirely; any other value is converted with
     * StringHelper.toHtmlAttribute and wrapped in double quotes.
     */
    public T attr(String name, Object val) {
        if (!tagOpen) {
            throw new IllegalStateException("No open tag in context");
        }
        if (val != null) {
            try {
                writer.write(' ');
                writer.write(name);
                writer.write('=');
                writer.write('\"');
                String apos = StringHelper.toHtmlAttribute(String.valueOf(val));
                writer.write(apos);
                writer.write('\"');
            } catch (Exception e) {
                handle(e);
            }
        }
        return cast(this);
    }

    /**
     * Reads name/value pairs from a flat array such as {"id", 5, "class", "x"}. An odd length
     * throws ArrayIndexOutOfBoundsException on the last read.
     */
    public void attrs(Object[] attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.length; ) {
                Object attrName = attrs[i++];
                Object attrVal = attrs[i++];
                attr(String.valueOf(attrName), attrVal);
            }
        }
    }

    public void flush() {
        try {
            writer.flush();
        } catch (IOException e) {
            LangHelper.handleRuntime(e);
        }
    }

    /**
     * These methods write straight to the underlying writer without closing an open tag, so output
     * written while a tag is open lands inside its start tag.
     */
    public void write(char[] cbuf, int off, int len) throws IOException {
        writer.write(cbuf, off, len);
    }

    public void write(char[] cbuf) throws IOException {
        writer.write(cbuf);
    }

    public void write(int c) throws IOException {
        writer.write(c);
    }

    public void write(String str, int off, int len) throws IOException {
        writer.write(str, off, len);
    }

    public void write(String str) throws IOException {
        writer.write(str);
    }

    public void newLine() throws IOException {
        writer.write('\n');
    }

    public void tab() throws IOException {
        writer.write('\t');
    }

    /**
     * Writes the pending '>' if there is one, then closes the writer; open elements are not ended.
     */
    public void close() {
        try {
            closeAllTags();
            writer.close();
        } catch (IOException e) {
            LangHelper.handleRuntime(e);
        }
    }

    /**
     * The resource text is written through plain, so it is inserted as is.
     */
    public void include(String location) {
        try {
            plain(IOHelper.getClasspathResourceString(location));
        } catch (IOException e) {
            LangHelper.throwRuntime("Failed to include location: " + location, e);
        }
    }

    /**
     * Includes the classpath resource named after the object's class, with an optional suffix.
     */
    public void includeClassResource(Object obj, String suffix) {
        // Class a.b.Page with suffix ".html" gives the classpath location a/b/Page.html.
        Class cls = obj.getClass();
        String location = cls.getName().replace('.', '/');
        if (suffix != null) {
            location += suffix;
        }
        include(location);
    }
}
