/*
 * Describes one remote call: the target bean by type or by a reference from an earlier result, an
 * optional property path below it, a method name with arguments, and whether the result should be
 * kept.
 */
package lorvario.util.reflect.invoke;

import java.lang.reflect.Method;

import lorvario.util.lang.AbstractEntity;

public class InvocationRequest extends AbstractEntity {

    public Class<?> beanType;

    /**
     * bean id obtained from previous InvocationResult
     */
    public int beanRef;
    /**
     * Property path applied to the resolved bean to reach the object the method is called on.
     */
    public String targetPath;

    public String method;
    public Object[] args;

    /**
     * When set, the invoker keeps a non-null result and reports the key it is kept under as
     * resultRef.
     */
    public boolean registerResult;

    public InvocationRequest(){
    }

    public void build(Method m, Object[] args){
        method = m.getName();
        this.args =  args;
    }
}
