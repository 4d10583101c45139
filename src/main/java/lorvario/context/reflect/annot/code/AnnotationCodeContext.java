/*
 * Builds, with the CodeModel library, a generated subclass that dispatches annotation processing
 * by type id. prepare must run first, because it overrides process and onBindUnbind with switches
 * on typeId. getBindTypeInfo adds, once per bound type, a listener registration to that type's
 * process block and a bind/unbind case that casts the bean and the model. flush then closes each
 * such case with a break. getContext creates and caches one program context per class and shares
 * this instance with it.
 */
package lorvario.context.reflect.annot.code;

import com.sun.codemodel.JBlock;
import com.sun.codemodel.JClass;
import com.sun.codemodel.JCodeModel;
import com.sun.codemodel.JDefinedClass;
import com.sun.codemodel.JExpr;
import com.sun.codemodel.JExpression;
import com.sun.codemodel.JFieldRef;
import com.sun.codemodel.JInvocation;
import com.sun.codemodel.JMethod;
import com.sun.codemodel.JMod;
import com.sun.codemodel.JSwitch;
import com.sun.codemodel.JType;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import lorvario.context.reflect.annot.ReflectionProgramList;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

public class AnnotationCodeContext
{
	public Map<Class<?>, AnnotatedTypeInfo> typeMap;

	public JCodeModel model;

	public JDefinedClass beanClass;
	
	public JSwitch processSwitch;

	public JSwitch bindUnbindSwitch;

	public JBlock block;
	
	public transient ReflectionProgramList programList;

	final Map<Class, AbstractProgramCodeContext> contexts = LangHelper.createMap();

	public static final String ID = "id";

	public static final String BEAN = "bean";

	public static final String NAME_OBJ = "obj";

	public static final String NAME_MODEL = "model";

	public static final String NAME_TYPE_ID = "typeId";

	public static final String PARAM_BIND = "bind";

	public static final String PARAM_MODEL = "m";

	/**
	 * Builds a call on the generated class with literal arguments. A Class becomes X.class, a
	 * non-empty String becomes a string literal, and a boxed primitive becomes its literal;
	 * anything else, including null or an empty string, becomes null. Example: exprInvoke("f",
	 * String.class, 3) yields f(String.class, 3).
	 */
	public JInvocation exprInvoke(String methodName, Object... params)
	{
		JInvocation call = JExpr.invoke(methodName);
		if (params != null)
		{
			for (Object param : params)
			{
				JExpression expr = JExpr._null();
				if (param instanceof Class)
				{
					Class clazz = (Class) param;
					expr = JExpr.dotclass(ref(clazz));
				} else if (param instanceof String)
				{
					String lit = (String) param;
					if (!StringHelper.isEmpty(lit))
					{
						expr = JExpr.lit(lit);
					}
				} else if (param instanceof Boolean)
				{
					Boolean bool = (Boolean) param;
					expr = JExpr.lit(bool);
				} else if (param instanceof Integer)
				{
					Integer i = (Integer) param;
					expr = JExpr.lit(i);
				} else if (param instanceof Character)
				{
					Character c = (Character) param;
					expr = JExpr.lit(c);
				} else if (param instanceof Double)
				{
					Double d = (Double) param;
					expr = JExpr.lit(d);
				}
				else if (param instanceof Float)
				{
					Float f = (Float) param;
					expr = JExpr.lit(f);
				} else if (param instanceof Long)
				{
					Long l = (Long) param;
					expr = JExpr.lit(l);
				}
					
				call.arg(expr);
			}
		}
		return call;
	}

	public JClass ref(Class classToReference)
	{
		return model.ref(classToReference);
	}

	public void prepare(JCodeModel model, JDefinedClass beanClass)
	{
		this.model = model;
		this.beanClass = beanClass;
		
		JMethod method;

		JFieldRef typeIdRef = JExpr.ref(NAME_TYPE_ID);

		// These parameter names become the names that the generated code refers to through
		// JExpr.ref, such as bean and typeId.
		method = overrideMethod("process", BEAN, NAME_TYPE_ID);
		processSwitch = method.body()._switch(typeIdRef);

		method = overrideMethod("onBindUnbind", BEAN, NAME_TYPE_ID, PARAM_MODEL, PARAM_BIND);
		bindUnbindSwitch = method.body()._switch(typeIdRef);
	}

	public AnnotatedTypeInfo getBindTypeInfo(Class bindType)
	{
		AnnotatedTypeInfo typeInfo = typeMap.get(bindType);
		// Assumes typeMap already holds bindType with processBlock set; a null caseBlock marks a
		// type that is not yet wired.
		if (typeInfo.caseBlock == null)
		{
			// The model cast uses the bind type's generic type argument.
			Class modelType = ReflectHelper.getGenericType(bindType);

			typeInfo.processBlock.invoke("addBindListener").arg(
					JExpr.ref(NAME_OBJ)).arg(typeInfo.constRef);

			// The case is keyed by the type's constant reference, so the switch on typeId selects
			// this block.
			JBlock caseBlock = bindUnbindSwitch._case(typeInfo.constRef).body();
			typeInfo.caseBlock = caseBlock;

			// bind-unbind method
			caseBlock.decl(0, typeInfo.typeRef, NAME_OBJ, JExpr.cast(typeInfo.typeRef, JExpr.ref(BEAN)));
			JClass modelArgType = model.ref(modelType);
			caseBlock.decl(0, modelArgType, NAME_MODEL, JExpr.cast(modelArgType, JExpr.ref(PARAM_MODEL)));
		}

		return typeInfo;
	}

	public void flush()
	{
		// Only types touched by getBindTypeInfo have a case block, and each gets its closing break
		// here, so flush belongs after all code has been added to the cases.
		for (AnnotatedTypeInfo bindedTypeInfo : typeMap.values())
			if (bindedTypeInfo.caseBlock != null)
				bindedTypeInfo.caseBlock._break();
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractProgramCodeContext> T getContext(Class<T> contextClass)
	{
		AbstractProgramCodeContext ctx = contexts.get(contextClass);
		if (ctx == null)
		{
			ctx = (AbstractProgramCodeContext) ReflectHelper.newInstance(contextClass);
			// The code reference is assigned before init, because init calls overrideMethod
			// through it.
			ctx.code = this;
			ctx.init();
			contexts.put(contextClass, ctx);
		}
		return (T) ctx;
	}


	public JMethod overrideMethod(String methodName, String... params)
	{
		// Visibility, return type and parameter types are copied from the first method with this
		// name found in the superclass chain of the generated class's base. The params array
		// supplies names by position and must be at least as long as the parameter list.
		Method refMethod = findMethod(ReflectHelper.getClass(beanClass._extends().fullName()), methodName);
		int mod = refMethod.getModifiers();
		
		int access = JMod.NONE;

		if (Modifier.isProtected(mod))
			access = JMod.PROTECTED;
		else if (Modifier.isPublic(mod))
			access = JMod.PUBLIC;
		
		JType voidType = this.model.VOID; 
		JType outType = voidType;

		Class returnType = refMethod.getReturnType();
		if (returnType != void.class)
		{
			outType = model.ref(returnType);
		}
		JMethod method = beanClass.method(access, 
				outType, methodName);
		method.annotate(Override.class);

		// define params
		Class[] paramTypes = refMethod.getParameterTypes();
		int paramCt = 0;
		for (Class paramType : paramTypes)
			method.param(paramType, params[paramCt++]);

		return method;
	}

	Method findMethod(Class bean, String methodName)
	{
		// Matches on name only, so with overloads the first declared method wins; returns null
		// when no class in the chain declares the name.
		for(Method method : bean.getDeclaredMethods())
		{
			if (method.getName().equals(methodName))
				return method;
		}
		
		Class superClass = bean.getSuperclass();
		if (superClass != null)
			return findMethod(superClass, methodName);
		
		return null;
	}
}
