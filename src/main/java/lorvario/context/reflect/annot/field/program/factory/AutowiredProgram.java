/*
 * Fills fields marked with Autowired, either directly at runtime through process or as generated
 * assignment code. process resolves the value now, or wraps resolution in a LazyProxy adapter when
 * the field is a lazy proxy. getAutowiredValue picks the source by annotation value and field
 * type: a named value, a bean, a pool, or a pooled container backed by a pool. A per-thread stack
 * of active programs lets a nested Pool field without a generic type borrow one from an enclosing
 * autowired field.
 */
package lorvario.context.reflect.annot.field.program.factory;

import com.sun.codemodel.JInvocation;

import java.util.Stack;

import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.time.model.StackThreadLocal;
import lorvario.context.LazyProxy;
import lorvario.context.annotations.Autowired;
import lorvario.context.reflect.annot.ReflectionLayer;
import lorvario.context.reflect.annot.field.program.AbstractFieldAnnotationProgram;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.array.PooledArray;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.registry.impl.PooledRegistry;
import lorvario.util.lang.registry.impl.PooledRegistryMap;

/**
 * inject beans into fields marked by <code>@Autowired</code> annotation
 */
public class AutowiredProgram extends AbstractFieldAnnotationProgram<Autowired> {

	/**
	 * Each thread keeps its own stack of programs currently inside getAutowiredValue, so nested
	 * resolutions can inspect the fields being autowired around them.
	 */
	final static StackThreadLocal<AutowiredProgram> STACK = StackThreadLocal.create();

	@Override
	public void process(final Object target) throws Exception {
		Object value;

		// For a lazy proxy field, resolution is deferred until the proxy first calls create, which
		// then runs getAutowiredValue against the same target.
		if (isFieldLazyProxy()) {
			LazyProxy.Adapter lazyProxyInit = new LazyProxy.Adapter() {

				@Override
				protected Object create() {
					return getAutowiredValue(target);
				}

			};
			value = lazyProxyInit;
		} else {
			value = getAutowiredValue(target);
		}

		setFieldValue(target, value);
	}

	@Override
	public void onBeanDestroy(Object bean) {
		Object value = getFieldValue(bean);
		// Only non-singleton Initializing values are destroyed here, so shared singletons outlive
		// this bean; the field is cleared in every case.
		if (value instanceof Initializing && !getContext().isSingleton(value)) {
			Initializing mbean = (Initializing) value;
			mbean.destroy();
		}
		setFieldValue(bean, null);
	}

	Object getAutowiredValue(final Object target) {
		Object value = null;

		STACK.push(this);

		try {
			boolean required = getAnnot().required();

			String valueName = getAnnot().value();

			Class<?> fieldClass = annotInfo.subjectInfo.fieldType;

			// A non-empty annotation value means a named value lookup, which takes precedence over
			// every type-based rule below.
			if (!isEmpty(valueName)) {
				value = getValue(fieldClass, valueName);
			} else {

				if (isFieldLazyProxy()) {
					// The bean class comes from the proxy's generic argument, e.g. a
					// LazyProxy<Foo> field yields getBean(Foo).
					Class<?> beanClass = annotInfo.subjectInfo.getFieldGenericTypeMandatory();
					value = getBean(beanClass);
				} else {
					if (Pool.class.isAssignableFrom(fieldClass)) {
						Class<?> entityClass = annotInfo.subjectInfo.getFieldGenericType();

						// no generic type on this field, fall back to the fields
						// of enclosing autowiring programs on the stack
						if (entityClass == null) {
							Stack<AutowiredProgram> stack = STACK.get();

							int size = stack.size();
							// Scans from the bottom of the stack and stops before the top entry,
							// which is this program itself; with stack [A, B, this] and size 3, it
							// checks A then B and stops at the first non-null type.
							for (int i = 0; entityClass == null && i < size - 1; i++) {
								entityClass = stack.get(i).annotInfo.subjectInfo.getFieldGenericType();
							}
						}

						// entityClass can still be null here when no enclosing program's field has
						// a generic type.
						Pool pool = handler.getPoolApi().getPool(entityClass);
						value = pool;
					} else if (PooledRegistry.class.isAssignableFrom(fieldClass)) {
						// Each pooled container gets a fresh instance whose pool is chosen by the
						// field's generic type, which must be present.
						PooledRegistry<?> registry = new PooledRegistry();
						registry.pool = createPool();
						value = registry;
					} else if (PooledRegistryMap.class.isAssignableFrom(fieldClass)) {
						PooledRegistryMap<?, ?> registry = new PooledRegistryMap();
						registry.pool = createPool();
						value = registry;
					} else if (PooledArray.class.isAssignableFrom(fieldClass)) {
						PooledArray<?> registry = new PooledArray();
						registry.pool = createPool();
						value = registry;
					} else {
						// A required field goes through getBean, while a non-required one uses
						// findBean and may end up null.
						if (required) {
							value = getBean(fieldClass);
						} else {
							value = findBean(fieldClass);
						}

						if (value instanceof GenericPayloadEventManager) {
							GenericPayloadEventManager<?> eventMgr = (GenericPayloadEventManager<?>) value;
							// An unnamed event manager is named after its injection point, e.g.
							// field events in class Foo gives "Foo.events"; an existing name is
							// kept.
							if (eventMgr.name == null) {
								eventMgr.name = annotInfo.subjectInfo.typeInfo.type.getSimpleName() + "."
										+ annotInfo.subjectInfo.fieldName;
							}
						}

					}
				}
			}
		} catch (Throwable e) {
			// Any failure is rethrown with the target class, annotation info and current stack in
			// the message.
			LangHelper.throwRuntime(e, "getAutowiredValue() failed, target=%s, ctx=%s, autowired=%s, stack=%s", target.getClass()
					.getName(), annotInfo, getAnnot(), STACK);
		} finally {
			// Popping in finally keeps the per-thread stack balanced even when resolution fails.
			STACK.pop(this);
		}

		return value;
	}

	Pool createPool() {
		Class<?> poolableClass = annotInfo.subjectInfo.getFieldGenericTypeMandatory();
		return handler.getPoolApi().getPool(poolableClass);
	}

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_FACTORY;
	}

	@Override
	public void generateCode() {
		String valueName = getAnnot().value();
		boolean empty = isEmpty(valueName);

		JInvocation exprInvoke;
		if (isFieldLazyProxy()) {
			if (!empty) {
				exprInvoke = codeContext.exprInvoke("createValueProxy", annotInfo.subjectInfo.getFieldGenericType(), valueName);
			} else {
				exprInvoke = codeContext.exprInvoke("createBeanProxy", annotInfo.subjectInfo.getFieldGenericType());
			}
		} else {
			if (!empty) {
				exprInvoke = codeContext.exprInvoke("getValue", annotInfo.subjectInfo.fieldType, valueName);
			} else {
				if (Pool.class.isAssignableFrom(annotInfo.subjectInfo.fieldType)) {
					exprInvoke = codeContext.exprInvoke("getPool", annotInfo.subjectInfo.getFieldGenericType());
				} else if (PooledRegistry.class.isAssignableFrom(annotInfo.subjectInfo.fieldType)) {
					exprInvoke = codeContext.exprInvoke("getPooledRegistry", annotInfo.subjectInfo.getFieldGenericType());
				} else {
					exprInvoke = codeContext.exprInvoke("getBean", annotInfo.subjectInfo.fieldType);
				}
			}
		}

		block.assign(exprFieldRef(), exprInvoke);
	}

	@Override
	public Class<Autowired> getAnnotType() {
		return Autowired.class;
	}

}
