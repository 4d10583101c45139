/*
 * Runtime-retained field annotation for click handling, read reflectively, where method optionally
 * names a method to call on the owner and back and dialogHide are flags.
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
public @interface Click {

	/**
	 * Optional method name to call on the owner.
	 */
	String method() default "";

	boolean back() default false;

	@Deprecated
	boolean dialogHide() default false;

}
