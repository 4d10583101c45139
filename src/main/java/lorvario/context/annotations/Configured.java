/*
 * Field marker with no elements; without @Retention it gets class retention, so runtime reflection
 * cannot see it.
 */
package lorvario.context.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Inherited
@Documented
public @interface Configured {

}
