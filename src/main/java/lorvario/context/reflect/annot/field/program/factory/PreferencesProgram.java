/*
 * Fills a field marked with Preferences with the preferences object that PreferencesApi returns
 * for the field's declared type. A non-null result is passed through the handler's manager before
 * assignment; generated code instead calls getPreferences with the type and its simple name.
 */
package lorvario.context.reflect.annot.field.program.factory;

import com.sun.codemodel.JInvocation;

import lorvario.common.api.preferences.PreferencesApi;
import lorvario.context.annotations.Preferences;
import lorvario.context.reflect.annot.ReflectionLayer;
import lorvario.context.reflect.annot.field.program.AbstractFieldAnnotationProgram;
import lorvario.util.lang.AbstractPrefs;

public class PreferencesProgram extends AbstractFieldAnnotationProgram<Preferences> {

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_FACTORY;
	}

	@Override
	public void process(Object target) throws Exception {
		PreferencesApi preferencesApi = getBean(PreferencesApi.class);

		AbstractPrefs p = preferencesApi.get(annotInfo.subjectInfo.fieldType);
		// A null result skips manager processing but is still assigned, clearing the field.
		if (p != null) {
			handler.manager.process(p);
		}

		annotInfo.subjectInfo.setFieldValue(target, p);
	}

	@Override
	protected void generateCode() {
		Class<?> preferencesClass = annotInfo.subjectInfo.fieldType;
		// The preferences name is the simple class name, e.g. a field of type UiPrefs yields
		// "UiPrefs".
		String preferencesName = preferencesClass.getSimpleName();

		JInvocation exprInvoke = codeContext.exprInvoke("getPreferences", preferencesClass, preferencesName);
		block.assign(exprFieldRef(), exprInvoke);
	}

	@Override
	public Class<Preferences> getAnnotType() {
		return Preferences.class;
	}

}
