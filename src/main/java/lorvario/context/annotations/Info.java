package lorvario.context.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allowed on fields and types; optional() only suppresses a failure caused by a missing file.
 */
@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface Info {

    /**
     * If true then a missing info file is skipped instead of reported
     *
     * @return optional
     */
    boolean optional() default false;

    String value() default "";
}
