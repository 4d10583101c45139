/*
 * Marks a field whose value EasyUIAbstractElement writes into the data-options attribute; with
 * script set to true a string value is written unquoted, as JavaScript code.
 */
package lorvario.util.html.easyui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DataOption {
	boolean script() default false;
}
