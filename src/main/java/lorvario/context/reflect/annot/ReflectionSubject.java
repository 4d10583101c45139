/*
 * Kind of member an annotation sits on: a field, a method or the type itself.
 */
package lorvario.context.reflect.annot;

public enum ReflectionSubject
{
	field,
	method,
	type,
	;
}
