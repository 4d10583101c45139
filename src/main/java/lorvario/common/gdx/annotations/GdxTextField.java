/*
 * Runtime-retained field annotation carrying text field skin, style, text and an I18N key. Every
 * attribute defaults to an empty string.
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
public @interface GdxTextField {

	/**
	 * Skin name.
	 */
	String skin() default "";

	String style() default "";

	String text() default "";
	
	/**
	 * I18N key
	 */
	String key() default "";

}
