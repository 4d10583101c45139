/*
 * Pairs a Java class with its generated-code type reference and the constant expression that
 * identifies it.
 */
package lorvario.context.reflect.annot.code;

import com.sun.codemodel.JClass;
import com.sun.codemodel.JExpression;

import lorvario.util.lang.AbstractEntity;

public class CodeTypeInfo extends AbstractEntity 
{
	public transient JExpression constRef;

	public Class<?> type;

	public transient JClass typeRef;
	
}
