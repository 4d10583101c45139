/*
 * Base SAX handler that turns parser callbacks into elementBegin and elementEnd hooks, each
 * carrying an ElementInfo for the element. startElement pushes an ElementInfo onto
 * elementInfoStack and characters accumulates text into a shared buffer. endElement pops the info,
 * attaches the collected text as content, calls the hook and then releases the info. The stack
 * thus mirrors the path from the root to the current element, which xpathEquals compares against.
 * The parse overloads all lead to parse(InputSource), which configures a new parser on each call
 * and rethrows failures as runtime exceptions.
 */
package lorvario.util.xml;

import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lorvario.util.io.IOHelper;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandler extends DefaultHandler {

    /**
     * Shared empty attribute list used by the name-and-content createElementInfo overload.
     */
    public static final Attributes EMPTY_ATTRS = new AttributesImpl();

    private boolean namespaceAware = true;

    private boolean validating = false;

    protected URL url;

    protected Stack<ElementInfo> elementInfoStack = new Stack<ElementInfo>();

    Stack<ElementInfo> elementInfoPool = new Stack<ElementInfo>();

    public boolean isNamespaceAware() {
        return namespaceAware;
    }

    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    public boolean isValidating() {
        return validating;
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    private Locator locator;

    /**
     * Text collected since the last start or end tag, or null when none arrived. It is reset at
     * every tag, so text before a child element is discarded and only text after the last child
     * reaches the parent's content.
     */
    private StringBuilder cdata;

    /**
     * TRUE after a start tag, FALSE after an end tag and null before the first element. endElement
     * uses it to tell whether the text lies between two end tags.
     */
    Boolean lastStartElement;

    @Override
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
        lastStartElement = Boolean.TRUE;
        cdata = null;
        ElementInfo ei = createElementInfo(uri, localName, qName, attrs, null);
        elementInfoStack.push(ei);
        elementBegin(ei);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        // Whitespace-only text between two end tags is dropped. Text directly inside a leaf
        // element is kept untrimmed, even when it is all whitespace.
        if (Boolean.FALSE.equals(lastStartElement)) {
            if (cdata != null) {
                String trim = cdata.toString().trim();
                if (trim.length() == 0) {
                    // Пустой CDATA между двумя end-тегами не интересует
                    cdata = null;
                }
            }
        }
        lastStartElement = Boolean.FALSE;
        ElementInfo ei = elementInfoStack.pop();
        ei.content = getCdata();
        elementEnd(ei);
        // Released after elementEnd returns and reset by clear, so subclasses must not keep the
        // ElementInfo beyond the hook.
        releaseElementInfo(ei);
        cdata = null;
    }

    @Override
    public final void characters(char buf[], int offset, int len) throws SAXException {
        // SAX may deliver one text node in several chunks, so each call appends to the same
        // buffer.
        if (buf == null || buf.length == 0) {
            return;
        }
        if (cdata == null) {
            cdata = new StringBuilder();
        }
        cdata.append(buf, offset, len);
    }

    public String getCdata() {
        if (cdata == null) {
            return null;
        }
        return cdata.toString();
    }

    public void parse(InputStream in) {
        InputSource source = new InputSource(in);
        parse(source);
    }

    public void parse(Reader reader) {
        InputSource source = new InputSource(reader);
        parse(source);
    }

    /**
     * A new factory is built on each call, so changes to namespaceAware or validating take effect
     * on the next parse.
     */
    public void parse(InputSource source) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(namespaceAware);
            factory.setValidating(validating);
            // With validation off, external entities and external DTD loading are turned off
            // wherever the parser supports those features.
            if (!validating) {
                // без валидации внешние сущности и DTD не нужны
                disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
                disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
                disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            }
            final SAXParser saxParser = factory.newSAXParser();
            saxParser.parse(source, this);
        } catch (Exception e) {
            // When the parser supplied a locator, the message gives the failure position;
            // otherwise it names the source.
            if (locator != null) {
                LangHelper.throwRuntime("Document parse failed, line=" + locator.getLineNumber() + ", column="
                        + locator.getColumnNumber(), e);
            } else {
                LangHelper.throwRuntime("Failed to parse source: " + source, e);
            }
        }
    }

    /**
     * Disables the parser feature if the parser supports it.
     */
    private static void disableFeature(SAXParserFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (Exception ignored) {
            // feature is not supported by this parser
        }
    }

    /**
     * The URL is kept in the protected url field, and the stream is closed in finally even when
     * parsing throws.
     */
    public void parse(URL url) {
        this.url = url;
        InputStream stream = null;
        try {
            stream = IOHelper.getInputStream(url);
            parse(stream);
        } catch (Exception e) {
            LangHelper.throwRuntime("Failed to parse url: " + url, e);
        } finally {
            IOHelper.safeClose(stream);
        }
    }

    /**
     * Compares only the local name, ignoring the namespace URI and prefix.
     */
    public boolean isElement(ElementInfo ei, String name) {
        return name.equals(ei.localName);
    }

    /**
     * Метод вызывается непосредственно после обработки start-тэга элемента.
     */
    public void elementBegin(ElementInfo elementInfo) {
    }

    /**
     * Метод вызывается непосредственно после обработкой end-тэга элемента.
     */
    public void elementEnd(ElementInfo elementInfo) {
    }

    protected ElementInfo createElementInfo(String uri, String localName, String qName, Attributes attribs, String content) {
        ElementInfo ei = new ElementInfo();
        ei.uri = uri;
        ei.setLocalName(localName);
        ei.setqName(qName);
        ei.setContent(content);
        ei.setAttrs(attribs);
        // Fills whichever of localName and qName is empty from the other, since parsers without
        // namespace awareness commonly report an empty localName.
        if (StringHelper.isEmpty(localName) && !StringHelper.isEmpty(qName)) {
            ei.localName = qName;
        } else if (!StringHelper.isEmpty(localName) && StringHelper.isEmpty(qName)) {
            ei.qName = localName;
        }
        // SAX parsers may reuse the Attributes object after startElement returns, so a copy is
        // kept. With no attributes the field is null rather than an empty list.
        ei.attrs = attribs.getLength() == 0 ? null : new AttributesImpl(attribs);
        return ei;
    }

    protected ElementInfo createElementInfo(String elementName, String content) {
        return createElementInfo(null, elementName, elementName, EMPTY_ATTRS, content);
    }

    protected void releaseElementInfo(ElementInfo ei) {
        ei.clear();
        elementInfoPool.push(ei);
    }

    /**
     * <xmp>
     * For example, we have in stack elements:
	 * element_1
	 * element_2
	 * element_3_А
	 * element_4_Б
     * --
	 * And we test for the xpath expression: "element_1/element_2/element_3_А". We got true.
	 * If we test for the xpath "element_3_А/element_4_Б', we got false. 
     * </xmp>
     *
     */
    public boolean xpathEquals(String xpath) {
        // Walks the stack from the root, matching each local name at the current offset in xpath
        // and then skipping one character; that separator character itself is never checked. For
        // stack [a,b] and "a/b", it checks "a" at 0 and "b" at 2 and returns true. An xpath longer
        // than the stack can still match, and an empty stack returns true. regionMatches returns
        // false once idx passes the end of xpath.
        int size = elementInfoStack.size();
        int idx = 0;
        boolean res = true;
        for (int i = 0; res && i < size; i++) {
            ElementInfo ei = elementInfoStack.get(i);
            String name = ei.localName;
            int len = name.length();
            res = xpath.regionMatches(idx, name, 0, len); // relies that name.size != 0
            idx += len + 1; // assume we have a single separator char between each name
        }
        return res;
    }
}
