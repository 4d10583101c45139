package lorvario.context.reflect.annot;

import com.sun.codemodel.JBlock;
import com.sun.codemodel.JExpr;
import com.sun.codemodel.JExpression;
import com.sun.codemodel.JFieldRef;

import java.lang.annotation.Annotation;

import lorvario.context.IContext;
import lorvario.context.reflect.annot.code.AnnotationCodeContext;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.text.TextParser;

/**
 * Base class for all programs that reflection layer uses.
 * <p/>
 * Subclasses can support being used as factory of instances of no-arguments constructor; in this case expensive
 * construction
 * logic can be moved to {@link #onCreate()} method.
 *
 */
public abstract class AbstractReflectionAnnotationProgram<A extends Annotation, AI extends AbstractAnnotationInfo<A, ?>>
        extends AbstractAnnotationProgram {
    /**
     * Annotation info element.
     */
    public AI annotInfo;
    // generated code block
    protected transient JBlock block;
    protected transient AnnotationCodeContext codeContext;
    /**
     * How many instances of program were created by this instance.
     */
    public int count;
    /**
     * Handler which registered this program.
     */
    public transient ReflectionAnnotationHandler handler;

    @Override
    public String toString() {
        String s = String.format("%s", getClass().getSimpleName());
        if (annotInfo == null) {
            return s;
        }
        return String.format("%s - %s (%s)", s, getAnnot().annotationType().getSimpleName(), annotInfo);
    }

    /**
     * Returns <code>true</code> if given value string is <code>null</code> or empty(trimmed).
     */
    public boolean isEmpty(String s) {
        return StringHelper.isEmpty(s);
    }

    /**
     * Generates code for "job" method by given code context and code block.
     *
     * @param codeContext Code context.
     * @param block       Code block.
     */
    public final void generateProcessCode(AnnotationCodeContext codeContext, JBlock block) {
        // codeContext and block are set only for the duration of generateCode(); helpers that use
        // them fail outside it.
        this.codeContext = codeContext;
        codeContext.block = block;
        this.block = block;
        generateCode();
        this.codeContext = null;
        this.block = null;
    }

    /**
     * Default implementation generates nothing.
     */
    protected void generateCode() {
    }

    /**
     * These lookups need handler to be set, which registerProgram and create do.
     */
    protected <T> T getValue(Class<T> type, String name) {
        return handler.context.getValue(type, name);
    }

    protected <T> T getBean(Class<T> type) {
        return handler.context.getBean(type);
    }

    protected <T> T findBean(Class<T> type) {
        return handler.context.findBean(type);
    }

    /**
     * Called in {@link #create(AbstractAnnotationInfo, IContext)} method.
     */
    protected void onCreate() {
    }

    protected TextParser getValueParser(Class<?> clazz) {
        return handler.context.getValueParser(clazz);
    }

    /**
     * Returns additional information for annotation info writing.
     */
    protected String getDetails() {
        return null;
    }

    @Deprecated
    public void htmlReport(HtmlWriter html) {
        html.text(getAnnot());
    }

    /**
     * Expression to object field of current processing bean instance.
     */
    public JFieldRef exprObjRef() {
        // Refers to a local named "obj" in the generated code, so the generated method must
        // declare it under that name.
        return JExpr.ref("obj");
    }

    /**
     * Generates Class.dotclass expression for given class.
     */
    public JExpression exprDotClass(Class clazz) {
        return JExpr.dotclass(codeContext.model.ref(clazz));
    }

    /**
     * Generates null-if-null-value-else-lit value.
     */
    public static JExpression nnvl(String v) {
        // Null or blank values become a null literal; anything else becomes a string literal.
        if (StringHelper.isEmpty(v)) {
            return JExpr._null();
        }
        return JExpr.lit(v);
    }

    /**
     * Returns type of annotation processed by this program.
     */
    public abstract Class<A> getAnnotType();

    /**
     * Returns layer this program is associated with.
     */
    public abstract ReflectionLayer getLayer();

    /**
     * Creates new instance of program and initialize it with info element.
     */
    public final AbstractReflectionAnnotationProgram create(AI annotInfo, IContext context) {
        // This instance acts as a factory: the copy is built through the no-arg constructor of the
        // runtime class.
        AbstractReflectionAnnotationProgram newObject = (AbstractReflectionAnnotationProgram) ReflectHelper.newInstance(getClass());
        newObject.annotInfo = annotInfo;
        newObject.handler = handler;
        // annotInfo and handler are set before onCreate, so onCreate can use getAnnot() and the
        // context.
        newObject.onCreate();
        count++;
        return newObject;
    }

    /**
     * Accepts an annotation info element. Returns <code>true</code> unless {@link #uniqueKey()} is set and the list
     * already holds a program with the same key.
     */
    public boolean accept(AI annotInfo, ReflectionProgramList list) {
        // With uniqueKey(), a list holds at most one program per annotation-type and subject key.
        return !uniqueKey() || list.findProgramWithKey(annotInfo.key()) == null;
    }

    /**
     * Returns unique key of annotation info element.
     */
    public final long key() {
        // Needs annotInfo, which a factory instance does not have.
        return annotInfo.key();
    }

    /**
     * Returns <code>true</code> if only one program of this type with this info element can be created.
     */
    public boolean uniqueKey() {
        return false;
    }

    public IContext getContext() {
        return handler.context;
    }

    public A getAnnot() {
        return annotInfo.annot;
    }
}
