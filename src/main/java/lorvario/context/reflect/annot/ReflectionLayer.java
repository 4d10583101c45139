package lorvario.context.reflect.annot;

/**
 * Declaration order is execution order, because programs are sorted by ordinal; reordering
 * constants reorders processing.
 */
public enum ReflectionLayer
{
	/**
	 * layer of programs executed before any layer
	 */
	TYPE_PRE(ReflectionSubject.type),

	/**
	 * layer of field programs executed before {@link #FIELD_TARGET} layer
	 */
	FIELD_FACTORY(ReflectionSubject.field),
	
	/**
	 * layer of field programs
	 */
	FIELD_TARGET(ReflectionSubject.field),
	
	/**
	 * layer of method programs
	 */
	METHOD(ReflectionSubject.method),
	
	/**
	 * layer of programs executed after methods layer
	 */
	TYPE_POST(ReflectionSubject.type);

	/**
	 * A registered program applies only to annotation infos with this same subject.
	 */
	public final ReflectionSubject subject;

	private ReflectionLayer(ReflectionSubject subject)
	{
		this.subject = subject;
	}
	
}
