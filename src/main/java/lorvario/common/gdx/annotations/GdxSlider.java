/*
 * Runtime-retained field annotation carrying slider settings. The defaults give a range of 0 to 1
 * with step 0.1, that is ten steps across the range.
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
public @interface GdxSlider {

	/**
	 * Skin name.
	 */
	String skin() default "";

	String style() default "";

	float min() default 0;

	float max() default 1;

	float step() default 0.1f;
	
	boolean vertical() default false;
	 
}
