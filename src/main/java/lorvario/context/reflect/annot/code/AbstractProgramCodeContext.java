/*
 * Holds per-program code generation state: init overrides a named base-class method whose body
 * switches on the generated 'id' variable, and nextId opens a new numbered case. init must run
 * before nextId, since nextId uses jSwitch.
 */
package lorvario.context.reflect.annot.code;

import com.sun.codemodel.JBlock;
import com.sun.codemodel.JCase;
import com.sun.codemodel.JExpr;
import com.sun.codemodel.JMethod;
import com.sun.codemodel.JSwitch;

import lorvario.util.lang.Initializing;

public abstract class AbstractProgramCodeContext implements Initializing
{
	public transient AnnotationCodeContext code;

	public String overrideMethod;

	public String[] overrideMethodParams;

	public JSwitch jSwitch;

	public JCase jCase;
	
	public int seq = 0;
	
	@Override
	public void init()
	{
		if (overrideMethod != null)
		{
			JMethod method = code.overrideMethod(overrideMethod, overrideMethodParams);
			JBlock body = method.body();
			this.jSwitch = body._switch(JExpr.ref(AnnotationCodeContext.ID));
			// Non-void methods get a trailing return null after the switch, which is reached when
			// no case returns.
			if (!"void".equals(method.type().name()))
				body._return(JExpr._null());
		}
	}

	public int nextId()
	{
		seq++;
		jCase = jSwitch._case(JExpr.lit(seq));
		return seq;
	}


	@Override
	public void destroy()
	{
		
	}

}
