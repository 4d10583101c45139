/*
 * Registers classes annotated with Bean as context beans, either directly at runtime or by
 * emitting a registerBean call in generated code, in the early type layer.
 */
package lorvario.context.reflect.annot.type.program;

import lorvario.context.annotations.Bean;
import lorvario.context.reflect.annot.ReflectionAnnotationHandler;
import lorvario.context.reflect.annot.ReflectionLayer;
import lorvario.context.reflect.annot.ReflectionProgramList;
import lorvario.context.reflect.annot.type.TypeAnnotationInfo;

public class BeanProgram extends AbstractTypeAnnotationProgram<Bean> {

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.TYPE_PRE;
	}

	@Override
	public void process(Object bean) throws Exception {
		handler.context.registerBean(bean);
	}

	@Override
	public void generateCode() {
		block.invoke("registerBean").arg(exprObjRef());
	}

	@Override
	public boolean accept(TypeAnnotationInfo<Bean> annotInfo, ReflectionProgramList list) {
		// Only singleton Bean annotations are accepted, so non-singleton ones are never registered
		// here.
		return annotInfo.annot.singleton();
	}

	@Override
	public Class<Bean> getAnnotType() {
		return Bean.class;
	}

}
