/*
 * Runtime-visible, inherited class annotation naming a layout's type and i18n source; Void.class
 * and the empty key are the defaults when nothing is given.
 */
package lorvario.common.api.layout;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Resource resolved when either injecting view to some container or
 * creating view
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Layout {

	Class<?> type() default Void.class;

	Class<?> i18nType() default Void.class;

	String i18nKey() default "";

}
