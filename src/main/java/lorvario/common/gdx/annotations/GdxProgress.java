/*
 * Runtime-retained field annotation carrying progress bar skin, style and orientation. Every
 * attribute has a default, with vertical false.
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
public @interface GdxProgress {

	/**
	 * Skin name.
	 */
	String skin() default "";

	String style() default "";

	boolean vertical() default false;
	 
}
