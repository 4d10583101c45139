/*
 * Runtime-retained field annotation carrying check box skin, style and text. All three default to
 * empty strings, so none needs to be given.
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
public @interface GdxCheckBox {

	/**
	 * Skin name.
	 */
	String skin() default "";

	String style() default "";

	String text() default "";

}
