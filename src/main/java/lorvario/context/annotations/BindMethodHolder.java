package lorvario.context.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Subscribes method to value holder changes
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface BindMethodHolder {

    /**
     * Initially invoke method with current holder value
     * @see lorvario.util.lang.Holder
     *
     * @return true if method should be invoked on bind
     */
    boolean invokeOnBind() default true;

    // No default, so every annotated method must supply a Bind; invokeOnBind alone cannot be used.
    Bind value();
}
