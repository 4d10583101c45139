package lorvario.context.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field binding settings; also nested as the required value() of BindChecked, BindEnabled,
 * BindMethodEvents, BindMethodHolder, BindTouchable and BindVisible.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface Bind {

    // Constant path string that can be given as value().
    String THIS = ".";

    /**
     * true if visible changed method should be set on bind
     *
     * @return true if visible changed method should be set on bind
     */
    boolean bindVisible() default false;

    /**
     * format, like "${getName()}!" for getName() of object or "${getId()}. ${getName()}!" for id of object and name
     * of object
     *
     * @return format
     */
    String format() default "";

    /**
     * true if field should be instantiated in object own context
     *
     * @return if value should be injected
     */
    boolean inject() default false;

    boolean inverse() default false;

    // Defaults to VOID, the first BindUpdateReason constant.
    @Deprecated
    BindUpdateReason skipUpdateOn() default BindUpdateReason.VOID;

    /**
     * transforms bind value into different form (something like #getAverage: forms average value of array) May be
     * relative to bind model object
     *
     * @return transform method
     */
    String transform() default "";

    // Defaults to 0.
    float updateInterval() default 0f;

    /**
     * value path to context, local or global, which defines value to apply
     *
     * <pre>
     * <b>like:</b>
     * <ul>
     * <li>layout.name - direct field name and parent container name in context</li>
     * <li>subgraph::layout.name - direct field name and path to parent container in context</li>
     * </ul>
     * </pre>
     *
     * @return value
     */
    String value() default "";
}
