/*
 * Pairs expression source text with a parse tree built by the shared XprParser. The tree is built
 * in the two-argument constructor, or on the first getVal call, and eval runs it against an
 * XprContext.
 */
package lorvario.util.xpr;

import lorvario.util.lang.GenericBean;

public class Xpr extends GenericBean {

    public Xpr() {
        super();
    }

    /** Source expression text */
    public String src;
    /** Parsed expression root */
    transient XprVal val;


    public Xpr(String src) {
        super();
        this.src = src;
    }

    public Xpr(String src, boolean parse) {
        super();
        this.src = src;
        if (parse) {
            val = XprParser.getInstance().parseVal(src);
        }
    }


    @Override
    public String toString() {
        return fmt("src=%s, val=%s", src, val);
    }

    @Override
    public String toShortString() {
        return toString();
    }

    public XprVal getVal() {
        if (val == null) {
            val = XprParser.getInstance().parseVal(src);
        }
        return val;
    }

    /**
     * Returns the root node itself, which holds the result; the same node is reused, so the next
     * eval overwrites a value a caller kept.
     */
    public XprVal eval(XprContext context) {
        XprVal r = getVal();
        r.eval(context);
        return r;
    }


    public XprFunction findFunction(String functionName) {
        return getVal().findFunction(functionName);
    }


}
