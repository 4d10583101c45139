/*
 * Creates the layout for a class annotated with Layout, after the other type-level programs run,
 * either at runtime through LayoutApi or by emitting a createLayout call with the resolved
 * resource name.
 */
package lorvario.context.reflect.annot.type.program;

import com.sun.codemodel.JExpr;

import lorvario.common.api.layout.Layout;
import lorvario.common.api.layout.LayoutApi;
import lorvario.context.reflect.annot.ReflectionLayer;
import lorvario.context.reflect.annot.type.TypeAnnotationInfo;

public class LayoutProgram extends AbstractTypeAnnotationProgram<Layout> {

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.TYPE_POST;
	}

	@Override
	public void process(Object bean) throws Exception {
		Layout annot = getAnnot();
		Class layoutType = annot.type();
		// Void as the annotation type means no explicit type, so the annotated class itself names
		// the layout; generateCode repeats this rule, and the two must agree.
		if (Void.class == layoutType) {
			layoutType = annotInfo.typeInfo.type;
		}
		getBean(LayoutApi.class).createLayout(bean, layoutType);
	}

	@Override
	public void generateCode() {
		Layout annot = getAnnot();
		Class layoutType = annot.type();
		if (Void.class == layoutType) {
			layoutType = annotInfo.typeInfo.type;
		}
		// The resource name is resolved now, during generation, and written into the generated
		// code as a string literal.
		String layout = LayoutApi.getLayoutResource(layoutType);
		block.invoke("createLayout").arg(exprObjRef()).arg(JExpr.lit(layout));
	}

	@Override
	public Class<Layout> getAnnotType() {
		return Layout.class;
	}

}
