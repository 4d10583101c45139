/*
 * Base for programs that handle class-level annotations, fixing their annotation info type to
 * TypeAnnotationInfo.
 */
package lorvario.context.reflect.annot.type.program;

import java.lang.annotation.Annotation;

import lorvario.context.reflect.annot.AbstractReflectionAnnotationProgram;
import lorvario.context.reflect.annot.type.TypeAnnotationInfo;

public abstract class AbstractTypeAnnotationProgram<A extends Annotation> extends AbstractReflectionAnnotationProgram<A, TypeAnnotationInfo<A>> {

}
