/*
 * Fills fields marked with Info from InfoApi, either at runtime through process or as generated
 * assignment code. A lazy proxy field defers loading until first use, an InfoSet field gets an
 * InfoSet bean named after the annotation or the field, and other fields load info of the field's
 * type. An empty name falls back to the class's simple name. When optional is set, a missing file
 * leaves the field null rather than failing.
 */
package lorvario.context.reflect.annot.field.program.factory;

import com.sun.codemodel.JInvocation;

import java.io.FileNotFoundException;

import lorvario.common.api.info.InfoApi;
import lorvario.common.api.info.model.InfoSet;
import lorvario.context.LazyProxy;
import lorvario.context.annotations.Info;
import lorvario.context.reflect.annot.ReflectionLayer;
import lorvario.context.reflect.annot.field.program.AbstractFieldAnnotationProgram;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

public class InfoProgram extends AbstractFieldAnnotationProgram<Info> {

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_FACTORY;
	}

	@Override
	public void process(Object target) throws Exception {
		String name = getAnnot().value();

		boolean nameEmpty = StringHelper.isEmpty(name);

		boolean optional = getAnnot().optional();

		Object info = null;

		try {
			if (isFieldLazyProxy()) {
				final String value = name;
				info = new LazyProxy.Adapter() {

					@Override
					protected Object create() {
						return loadInfo(annotInfo.subjectInfo.getFieldGenericType(), value);
					}

				};
			} else if (annotInfo.subjectInfo.isFieldOfType(InfoSet.class)) {
				InfoSet set = getBean(InfoSet.class);
				// An empty annotation value names the set after the field, e.g. field "colors"
				// gives set name "colors".
				set.name = nameEmpty ? annotInfo.subjectInfo.fieldName : name;
				set.optional = optional;
				info = set;
			} else {
				info = loadInfo(annotInfo.subjectInfo.fieldType, name);
			}
		} catch (Exception e) {
			// The error is swallowed only when the field is optional and the root cause is
			// FileNotFoundException; info then stays null and the field is set to null.
			boolean notFound = LangHelper.getRootCause(e) instanceof FileNotFoundException;
			if (!(optional && notFound)) {
				throw e;
			}
		}

		setFieldValue(target, info);
	}

	@Override
	public void generateCode() {
		String infoName = getAnnot().value();
		boolean nameEmpty = StringHelper.isEmpty(infoName);
		boolean optional = getAnnot().optional();

		if (nameEmpty) {
			// An empty name defaults to the field type's simple name (the generic type's for lazy
			// proxies); InfoSet fields use the field name instead.
			infoName = (isFieldLazyProxy() ? annotInfo.subjectInfo.getFieldGenericType() : annotInfo.subjectInfo.fieldType).getSimpleName();
		}

		JInvocation exprInvoke = null;

		try {
			if (isFieldLazyProxy()) {
				exprInvoke = codeContext.exprInvoke("createInfoProxy", annotInfo.subjectInfo.getFieldGenericType(), infoName, optional);
			} else if (annotInfo.subjectInfo.isFieldOfType(InfoSet.class)) {
				infoName = nameEmpty ? annotInfo.subjectInfo.fieldName : infoName;
				exprInvoke = codeContext.exprInvoke("getInfoSet", infoName, optional);
			} else {
				exprInvoke = codeContext.exprInvoke("loadInfo", annotInfo.subjectInfo.fieldType, infoName, optional);
			}
		} catch (RuntimeException e) {
			if (!optional) {
				throw e;
			}
		}

		block.assign(exprFieldRef(), exprInvoke);
	}

	Object loadInfo(Class<?> clazz, String name) {
		InfoApi infoApi = getBean(InfoApi.class);
		// An empty name falls back to the class's simple name, e.g. Foo.class with "" loads "Foo".
		return infoApi.loadInfo(clazz, isEmpty(name) ? clazz.getSimpleName() : name);
	}

	@Override
	public Class<Info> getAnnotType() {
		return Info.class;
	}

}
