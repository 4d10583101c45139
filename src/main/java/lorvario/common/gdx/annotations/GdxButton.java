/*
 * Runtime-retained field annotation carrying button settings: skin, style, image, text and three
 * flags. Every attribute has a default, so a bare @GdxButton is valid.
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
public @interface GdxButton {

	/**
	 * Skin name.
	 */
	String skin() default "";

	String style() default "";

	String image() default "";

	String text() default "";

	boolean checkedUntouchable() default false;

	boolean disabled() default false;

	boolean dialogDefault() default false;

}
