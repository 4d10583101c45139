/*
 * Runtime field annotation that wraps one Bind element with the binding settings for the field it
 * marks.
 */
package lorvario.context.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface BindTouchable {
    // Mandatory, as no default value exists.
    Bind value();
}
