/*
 * Holds the ordered programs of one bean class and runs them as a single program: process and
 * onBeanDestroy call each entry in list order. Key lookups scan from the end of the list.
 */
package lorvario.context.reflect.annot;

import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.LangHelper;

public class ReflectionProgramList extends AbstractAnnotationProgram
{
	public final Array<AbstractReflectionAnnotationProgram> programs = LangHelper.array();

	/** bean class */
	public Class type;

	public ReflectionProgramList()
	{
	}

	public ReflectionProgramList(Class type)
	{
		super();
		
		this.type = type;
		
	}

	@Override
	public void process(Object bean) throws Exception
	{
		// indexed loop, no iterator
		for (int i = 0; i < programs.size; ++i)
		{
			AbstractReflectionAnnotationProgram program = programs.get(i);
			program.process(bean);
		}
	}

	@Override
	public void onBeanDestroy(Object bean)
	{
		for (int i = 0; i < programs.size; ++i)
		{
			AbstractReflectionAnnotationProgram program = programs.get(i);
			program.onBeanDestroy(bean);
		}
	}

	public void addAll(ReflectionProgramList super_program)
	{
		programs.addAll(super_program.programs);
	}

	public void add(AbstractReflectionAnnotationProgram p)
	{
		programs.add(p);
	}

	/**
	 * Returns the highest-index program whose key matches, or null if none does.
	 */
	public AbstractReflectionAnnotationProgram findProgramWithKey(long key)
	{
		for (int i = programs.size - 1; i >= 0; --i)
		{
			AbstractReflectionAnnotationProgram p_ = programs.get(i);
			if (p_.key() == key)
			{
				return p_;
			}
		}

		return null;
	}

	public boolean containsProgramWithKey(long key)
	{
		return findProgramWithKey(key) != null;
	}
}
