/*
 * Base for info objects that report which kind of member they describe.
 */
package lorvario.context.reflect.annot;

public abstract class ReflectionSubjectInfo
{
	public abstract ReflectionSubject getSubject();
}
