/*
 * Runtime-retained field annotation carrying label settings. Every attribute has a default: ex and
 * fit default to true, unlike wrap, and fontScale defaults to 1.
 */
package lorvario.common.gdx.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Inherited
@Documented
public @interface GdxLabel {

	boolean ex() default true;

	boolean fit() default true;

	String skin() default "";

	String style() default "";

	String text() default "";

	boolean wrap() default false;

	String format() default "";

	float fontScale() default 1;
	
	String align() default "";
	
	String lineAlign() default "";
}
