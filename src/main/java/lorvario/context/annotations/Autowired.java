package lorvario.context.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field for injection from the context; kept at runtime so it can be read reflectively.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface Autowired {

    /**
     * If true then context injects bean into that field, if false then injection is skipped
     *
     * @return required
     */
    boolean required() default true;

    /**
     * an id of bean to be injected
     *
     * @return bean id
     */
    String value() default "";
}
