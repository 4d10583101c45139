/*
 * Runtime-visible annotation for method parameters. It names the parameter through value and
 * optionally gives an enum elementType, which falls back to VoidEnum when not set.
 */
package lorvario.util.net.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import lorvario.util.lang.VoidEnum;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface RequestParam {
    String value();

    Class<? extends Enum<?>> elementType() default VoidEnum.class;
}
