/*
 * Builds, caches and hands out an ordered list of annotation-driven programs for each bean class,
 * and keeps one bind context per Bindable bean. getProgram reads the programs cache, whose loader
 * is createProgramList: classes with no @Bean in their hierarchy get the shared empty list. For
 * other classes, their declared type, field and method annotations are scanned into pooled info
 * arrays and matched against the programs registered per annotation type through addProgram. Each
 * class's list starts as a copy of its superclass's list, so a cache miss first builds the
 * superclass lists. Bind contexts are made on demand in getBindContext and destroyed in
 * onBeanDestroy, and htmlReport dumps all of this state.
 */
package lorvario.context.reflect.annot;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import lorvario.common.api.pool.model.FastPool;
import lorvario.common.api.pool.model.Pool;
import lorvario.context.annotations.Bean;
import lorvario.context.reflect.annot.bind.BindContext;
import lorvario.context.reflect.annot.bind.BindPropertyAccessor;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;
import lorvario.context.reflect.annot.field.FieldInfo;
import lorvario.context.reflect.annot.method.MethodAnnotationInfo;
import lorvario.context.reflect.annot.method.MethodInfo;
import lorvario.context.reflect.annot.type.TypeAnnotationInfo;
import lorvario.context.reflect.annot.type.TypeInfo;
import lorvario.context.reflect.annot.type.program.LayoutProgram;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.Bindable;
import lorvario.util.lang.Cache;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.PropertyAccessor;
import lorvario.util.reflect.ReflectHelper;

public class ReflectionAnnotationManager extends AbstractAnnotationManager<ReflectionAnnotationHandler>
	implements Comparator<BindContext>
{
	/**
	 * Annotations of these types are dropped by isSkipable before any info is built, so a program
	 * registered for them would never be matched.
	 */
	final static Class[] SKIP_ANNOTATIONS = new Class[] { 
		Deprecated.class
	};

	/**
	 * Orders the programs within a class's list, first by layer, then by program class, then by
	 * the details string; a METHOD program therefore always follows any FIELD_TARGET program,
	 * whatever its class.
	 */
	final static Comparator<AbstractReflectionAnnotationProgram> PROGRAM_COMPARATOR = new Comparator<AbstractReflectionAnnotationProgram>()
	{
		@Override
		public final int compare(AbstractReflectionAnnotationProgram p1, AbstractReflectionAnnotationProgram p2)
		{
			// first by layer
			ReflectionLayer l1 = p1.getLayer();
			ReflectionLayer l2 = p2.getLayer();
			// Ordinal difference, e.g. FIELD_FACTORY (1) against METHOD (3) gives -2, so the field
			// factory program sorts first.
			int c = l1.ordinal() - l2.ordinal();
			if (c != 0)
			{
				return c;
			}

			// second by class
			c = LangHelper.CLASS_COMPARATOR.compare(p1.getClass(), p2.getClass());
			if (c != 0)
			{
				return c;
			}

			// third by details
			return StringHelper.compare(p1.getDetails(), p2.getDetails());
		}
	};

	/**
	 * Scratch arrays for buildAnnotInfoList; createProgramList clears each one and puts it back.
	 */
	final Pool<Array> arrayPool = new FastPool<Array>(Array.class, new Callable.CR<Array>()
	{
		@Override
		public Array call()
		{
			return new Array();
		}
	});

	/**
	 * Pooled lists for createProgramList; one is put back when the class ends up with no programs
	 * and the shared empty list is used instead.
	 */
	final Pool<ReflectionProgramList> programListPool = new FastPool<ReflectionProgramList>(ReflectionProgramList.class, new Callable.CR<ReflectionProgramList>()
	{
		@Override
		public ReflectionProgramList call()
		{
			return new ReflectionProgramList();
		}
	});

	/**
	 * Finished program list per bean class, built on a miss by createProgramList(Class); reads go
	 * through the synchronized getProgram.
	 */
	public final Cache<ReflectionProgramList, Class> programs = Cache.create(new Callable.CRP<ReflectionProgramList, Class>()
	{
		@Override
		public ReflectionProgramList call(Class type)
		{
			return createProgramList(type);
		}
	});

	public final Cache<TypeInfo, Class> types = Cache.create(new Callable.CRP<TypeInfo, Class>()
	{
		@Override
		public TypeInfo call(Class type)
		{
			return new TypeInfo(type);
		}
	});

	/**
	 * The field and method caches resolve the declaring class through the types cache, so every
	 * info of one class shares a single TypeInfo.
	 */
	public final Cache<FieldInfo, Field> fields = Cache.create(new Callable.CRP<FieldInfo, Field>()
	{
		@Override
		public FieldInfo call(Field field)
		{
			Class type = field.getDeclaringClass();
			TypeInfo typeInfo = types.get(type);
			return new FieldInfo(typeInfo, field);
		}
	});

	public final Cache<MethodInfo, Method> methods = Cache.create(new Callable.CRP<MethodInfo, Method>()
	{
		@Override
		public MethodInfo call(Method method)
		{
			Class type = method.getDeclaringClass();
			TypeInfo typeInfo = types.get(type);
			return new MethodInfo(typeInfo, method);
		}
	});

	/**
	 * Registered programs keyed by annotation type, several per type allowed; filled by addProgram
	 * and read while lists are built.
	 */
	public final Map<Class, Array<AbstractReflectionAnnotationProgram>> registeredPrograms = LangHelper.hashMap();

	/**
	 * Shared result for classes without applicable programs; htmlReport checks that every empty
	 * list is this instance.
	 */
	ReflectionProgramList emptyProgram = new ReflectionProgramList(Void.class);

	/**
	 * One BindContext per Bindable, added by getBindContext and removed by onBeanDestroy.
	 */
	public final ObjectMap<Bindable, BindContext> bindings = new ObjectMap<Bindable, BindContext>();

	/**
	 * Synchronized on the manager; Java monitors are reentrant, so the recursive superclass lookup
	 * made while building a list on the same thread does not block.
	 */
	@Override
	public synchronized ReflectionProgramList getProgram(Class type)
	{
		return programs.get(type);
	}

	public ReflectionProgramList createProgramList(Class type)
	{
		if (log.isDebugEnabled())
		{
			log.debugMethod("type", type);
		}

		// only classes are supported, not interfaces
		validate(!type.isInterface());
		
		// types without @Bean in their hierarchy get the empty program
		boolean skipType = ReflectHelper.findAnnotationInHierarchy(Bean.class, type) == null;
		
		ReflectionProgramList b;
		if (skipType)
		{
			b = emptyProgram;
		}
		else
		{
			// scan type's fields and methods for annotations
			Array<AbstractAnnotationInfo> list = buildAnnotInfoList(type);

			b = createProgramList(type, list);
		}
		return b;
	}

	/**
	 * Takes ownership of list: it is cleared and returned to the pool here, so the caller must not
	 * use it afterwards.
	 */
	public ReflectionProgramList createProgramList(Class type, Array<AbstractAnnotationInfo> list)
	{
		
		// init program of the type
		ReflectionProgramList type_program = programListPool.get();
		type_program.type = type;

		// init program of the type with programs of super type
		Class superType = type.getSuperclass();
		// Fetching the superclass through the cache builds its list first if needed; its programs
		// are copied in before this class's own matches.
		ReflectionProgramList superTypeProgram = getProgram(superType);
		type_program.addAll(superTypeProgram);
		
		if (list.size > 0)
		{
			// find relevant programs for scanned annotations
			for (AbstractAnnotationInfo info : list)
			{
				Class annotType = info.annotType;
				
				// Annotation types with no registered program contribute nothing.
				Array<AbstractReflectionAnnotationProgram> registeredProgramList = registeredPrograms.get(annotType);
				if (registeredProgramList == null)
				{
					continue;
				}
				
				for (AbstractReflectionAnnotationProgram registered : registeredProgramList)
				{
					// not equal types
					if (registered.getAnnotType() != info.annotType)
					{
						continue;
					}
					
					// not compatible layer and subject
					if (registered.getLayer().subject != info.getSubject())
					{
						continue;
					}
					
					// accept sees the list as built so far, including inherited programs and those
					// added for earlier infos, so it can decline based on them.
					if (!registered.accept(info, type_program))
					{
						continue;
					}
					 
					// adopt generic program to the scanned type and annotation specifically
					AbstractReflectionAnnotationProgram p = registered.create(info, context);
					
					// add program instance to program list of the type
					type_program.add(p);
				}
			}

			// sort program list by layer, class and details
			type_program.programs.sort(PROGRAM_COMPARATOR);
		}

		// return temporary array to the list pool
		list.clear();
		arrayPool.put(list);
		
		// return result
		Array<AbstractReflectionAnnotationProgram> programs = type_program.programs;
		
		// Scanning from the back, the first LayoutProgram met (the one at the highest index) sets
		// this, and every earlier one is removed. Example: LayoutPrograms at indices 1 and 4 of
		// six entries keep index 4 and drop index 1, leaving five. Removing while walking
		// backwards leaves the indices still to visit unchanged.
		boolean firstLayer = false;
		// do we have remaining programs
		if (programs.size > 0)
		{
			// keep only the last LayoutProgram,
			// iterate and remove from back
			for (int i =(programs.size - 1); i >=0; i-- )
			{
				AbstractReflectionAnnotationProgram program = programs.get(i);
				if (!(program instanceof LayoutProgram))
				{
					continue;
				}
				
				// found another LayoutProgram?
				if (firstLayer)
				{
					// then remove that duplicate
					programs.removeIndex(i);
				}
				else
				{
					firstLayer = true;
				}
			}
			// Trims the backing array to the size, since the list stays in the cache.
			programs.shrink();
		}
		else
		{
			// no programs, return empty program
			validate(type_program.programs.size == 0 || firstLayer);
			// This branch is only reached when the superclass list was empty and nothing matched.
			programListPool.put(type_program);
			type_program = emptyProgram;
		}
		
		return type_program;
	}

	/**
	 * Collects infos for annotations declared on this class alone; the superclass contributes
	 * through its own cached list. The returned array comes from the pool and is owned by the
	 * caller.
	 */
	public Array<AbstractAnnotationInfo> buildAnnotInfoList(Class type)
	{
		TypeInfo typeInfo = types.get(type);
		Array<AbstractAnnotationInfo> list = arrayPool.get();
		for (Annotation annot : type.getDeclaredAnnotations())
		{
			if (isSkipable(annot))
			{
				continue;
			}
			processAnnotation(annot, typeInfo, null /* fieldInfo */, null /* methodInfo */, list);
		}

		// iterate over declared fields in order to support private fields too
		for (Field field : ReflectHelper.getDeclaredFields(type))
		{
			// no annotations for this field
			Annotation[] annotations = ReflectHelper.getAnnotations(field);
			if (LangHelper.isEmpty(annotations))
			{
				continue;
			}

			// Field infos are cached only for annotated fields.
			FieldInfo fieldInfo = fields.get(field);
			// process all annotations of the field
			for (Annotation annot : annotations)
			{
				// skip ignored annotations
				if (isSkipable(annot))
				{
					continue;
				}

				processAnnotation(annot, typeInfo, fieldInfo, null /* methodInfo */, list);
			}
		}

		// getDeclaredMethods includes private methods but not inherited ones, and annotations on
		// methods are never inherited, so only this class's own method annotations are seen.
		for (Method method : type.getDeclaredMethods())
		{
			Annotation[] annotations = method.getAnnotations();
			if (LangHelper.isEmpty(annotations))
			{
				continue;
			}

			MethodInfo methodInfo = methods.get(method);
			// process all annotations of the method
			for (Annotation annotation : annotations)
			{
				if (isSkipable(annotation))
				{
					continue;
				}

				processAnnotation(annotation, typeInfo, null /* fieldInfo */, methodInfo, list);
			}
		}

		return list;
	}

	boolean isSkipable(Annotation annot)
	{
		return LangHelper.contains(SKIP_ANNOTATIONS, annot.annotationType());
	}

	/**
	 * The kind of info depends on which argument is non-null: a field wins if both are given, and
	 * neither means a type-level annotation. That kind gives the info the subject checked against
	 * the layer.
	 */
	void processAnnotation(Annotation annotation, TypeInfo typeInfo, FieldInfo fieldInfo, MethodInfo methodInfo,
		Array<AbstractAnnotationInfo> list)
	{
		AbstractAnnotationInfo info;
		if (fieldInfo != null)
		{
			info = new FieldAnnotationInfo(annotation, typeInfo, fieldInfo);
		}
		else if (methodInfo != null)
		{
			info = new MethodAnnotationInfo(annotation, typeInfo, methodInfo);
		}
		else
		{
			info = new TypeAnnotationInfo(annotation, typeInfo);
		}

		// add info to the list
		list.add(info);
	}

	@Override
	public void htmlReport(HtmlWriter w) throws IOException
	{
		String className = getClass().getSimpleName();
		w.h1(className);
		w.h3("Registered programs");
		w.tableHeader("#", "type", "annot", "layer", "uniqueKey", "count");
		// Sum of the count values of all registered programs, shown as distinctProgramCount.
		int distinctProgramNum = 0;
		int programNum = 1;
		Iterator<Array<AbstractReflectionAnnotationProgram>> it_ = registeredPrograms.values().iterator();
		while (it_.hasNext())
		{
			Array<AbstractReflectionAnnotationProgram> programList = it_.next();
			for (AbstractReflectionAnnotationProgram program : programList)
			{
				w.tr().tdNum(programNum++).td(program.getClass().getSimpleName()).td(program.getAnnotType().getSimpleName())
					.td(program.getLayer()).td(program.uniqueKey()).td(program.count).endTr();
				distinctProgramNum += program.count;
			}
		}
		w.endTable();
		w.propertyTable("distinctProgramCount", distinctProgramNum);

		w.h3("Programs");
		w.tableHeader("#", "type", "layer", "details", "key", "annot");

		// Programs keyed by hashCode; ps.size in the summary counts distinct hash codes, so
		// programs shared by several classes count once.
		IntMap<AbstractReflectionAnnotationProgram> ps = new IntMap<AbstractReflectionAnnotationProgram>();
		int type_cursor = 1;
		int empty_programs_count = 0;
		// One grey header row per class, ordered by the class comparator, followed by that class's
		// programs in list order.
		for (Class type : programs.getSortedKeys(LangHelper.CLASS_COMPARATOR))
		{
			w.tr().attrStyle("background-color:#cccccc").td(type_cursor++).td().attrColspan(5).text(type.getName()).endTd().endTr();
			ReflectionProgramList typeContract = programs.get(type);
			if (typeContract.programs.size == 0)
			{
				++empty_programs_count;
				// Every empty list must be the shared emptyProgram instance.
				validate(typeContract == emptyProgram);
			}
			int program_cursor = 1;
			for (AbstractReflectionAnnotationProgram program : typeContract.programs)
			{
				Annotation annot = program.getAnnot();
				int key = program.hashCode();

				if (!ps.containsKey(key))
				{
					ps.put(key, program);
				}

				w.tr();
				w.td(program_cursor);
				w.td(program.getClass().getSimpleName());
				w.td(program.getLayer());
				w.td(program.getDetails());
				w.td(program.key());
				w.td(annot);
				w.endTr();
				++program_cursor;
			}
		}

		w.endTable();
		w.propertyTable("programs", ps.size, "emptyProgramCount", empty_programs_count);

		w.h3("BindPropertyAccessors");
		w.tableHeader("#", "context", "path", "selfPtr", "field", "getter");
		for (BindPropertyAccessor bindAccessor : BindPropertyAccessor.INSTANCES)
		{
			PropertyAccessor a = bindAccessor.accessor;
			w.tr().tdRowNum().td(a.contextClass).td(a.path) //
				.td(a.selfPointer)//
				.td(a.field)//
				.td(a.getter)//
				.endTr();
		}

		w.endTable();

		w.h3("Bindings");
		Array<BindContext> bindContexts = new Array<BindContext>();
		Iterator<BindContext> it = bindings.values().iterator();
		while (it.hasNext())
		{
			BindContext bindContext = it.next();
			bindContexts.add(bindContext);
		}
		bindContexts.sort(this);
	}

	/**
	 * Orders bind contexts by the fully qualified name of the bindable type; two contexts of the
	 * same type compare as equal.
	 */
	@Override
	public int compare(BindContext b1, BindContext b2)
	{
		String n1 = b1.bindableType.getName();
		String n2 = b2.bindableType.getName();
		return n1.compareTo(n2);
	}

	/**
	 * A bean that is not Bindable fails the cast with ClassCastException. The context is created
	 * on the first call and reused after that, looked up through the Bindable's equals and
	 * hashCode.
	 */
	public BindContext getBindContext(Object bean)
	{
		Bindable b = (Bindable) bean;
		BindContext bindContext = bindings.get(b);
		if (bindContext == null)
		{
			bindContext = new BindContext(b);
			bindings.put(b, bindContext);

			if (log.isDebugEnabled())
			{
				log.debug("binding+:%s:%d", b.getClass().getSimpleName(), b.hashCode());
			}
		}

		return bindContext;
	}
	
	/**
	 * Appends to the list for the program's annotation type in registration order; registering the
	 * same program twice adds it twice.
	 */
	void addProgram(AbstractReflectionAnnotationProgram program)
	{
		if (log.isDebugEnabled())
		{
			log.debugMethod("program", program.getClass().getSimpleName());
		}
		
		Class annotType = program.getAnnotType();
		validate(annotType != null);
		
		Array<AbstractReflectionAnnotationProgram> programsOfAnnot = registeredPrograms.get(annotType);
		if (programsOfAnnot == null)
		{
			programsOfAnnot = LangHelper.array(); 
			registeredPrograms.put(annotType, programsOfAnnot);
		}
		programsOfAnnot.add(program);
	}
	
	/**
	 * Only Bindable beans with an existing context trigger a removal and destroy; the superclass
	 * handling runs in every case.
	 */
	@Override
	void onBeanDestroy(Object bean)
	{
		if (bean instanceof Bindable)
		{
			BindContext bindContext = bindings.remove((Bindable) bean);
			if (bindContext != null)
			{
				if (log.isDebugEnabled())
				{
					log.debug("binding-:%s:%d", bean.getClass().getSimpleName(), bean.hashCode());
				}
				bindContext.destroy();
			}
		}
		
		super.onBeanDestroy(bean);
	}

}
