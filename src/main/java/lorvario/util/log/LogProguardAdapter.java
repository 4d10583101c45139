/*
 * Holds reflection-related fields only; the class declares no methods.
 */
package lorvario.util.log;

import java.lang.reflect.Method;

public class LogProguardAdapter {

    Method retraceMethod;
    boolean retraceChecked = false;
    Object retrace = null;

}
