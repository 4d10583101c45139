/*
 * Runtime method annotation whose single element is a Bind holding the binding settings for the
 * annotated method.
 */
package lorvario.context.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Subscribes method to model 'bind'/'unbind' events
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface BindMethodEvents {

    // No default is declared, so each use must give a Bind.
    Bind value();
}
