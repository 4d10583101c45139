/*
 * Runtime field annotation giving optional float max, min and step values for the annotated field.
 */
package lorvario.context.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
* Defines value range constraint.
*/
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface Range {

    // All three bounds default to NaN, and NaN never equals itself, so a reader can tell an unset
    // bound only with Float.isNaN.
    float max() default Float.NaN;

    float min() default Float.NaN;

    float step() default Float.NaN;
}
