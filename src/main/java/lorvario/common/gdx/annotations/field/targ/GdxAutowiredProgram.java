/*
 * Completes an autowired RegistryScrollAdapter field by copying the field's generic type argument
 * at index 1 into the adapter's viewType, at runtime or as generated code. accept limits the
 * program to fields of that adapter type, and onCreate resolves the type once for both paths.
 */
package lorvario.common.gdx.annotations.field.targ;

import com.sun.codemodel.JExpr;

import lorvario.common.gdx.annotations.field.AbtractGdxFieldAnnotationProgram;
import lorvario.common.gdx.api.view.model.RegistryScrollAdapter;
import lorvario.context.annotations.Autowired;
import lorvario.context.reflect.annot.ReflectionLayer;
import lorvario.context.reflect.annot.ReflectionProgramList;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;
import lorvario.context.reflect.annot.field.FieldInfo;

public class GdxAutowiredProgram extends AbtractGdxFieldAnnotationProgram<Autowired> {
	Class viewType;

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_TARGET;
	}

	@Override
	public boolean accept(FieldAnnotationInfo<Autowired> annotationInfo, ReflectionProgramList programList) {
		return annotationInfo.subjectInfo.isFieldOfType(RegistryScrollAdapter.class);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		// This may be null, and then process and generateCode both do nothing.
		viewType = ((FieldInfo) ((FieldAnnotationInfo) annotInfo).subjectInfo).getFieldGenericType(1);
	}

	@Override
	public void process(Object target) throws Exception {
		if (viewType != null) {
			// When a view type is known, the field must already hold an adapter.
			RegistryScrollAdapter adapter = (RegistryScrollAdapter) getFieldValue(target);
			adapter.viewType = viewType;
		}
	}

	@Override
	protected void generateCode() {
		if (viewType != null) {
			// Emits field.viewType = cast(X.class), where X is the resolved view type.
			block.assign(exprFieldRef().ref("viewType"), JExpr.invoke("cast").arg(exprDotClass(viewType)));
		}

	}

	@Override
	public Class<Autowired> getAnnotType() {
		return Autowired.class;
	}

}
