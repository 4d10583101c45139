/*
 * Adds the per-type generated blocks that AnnotationCodeContext reads and fills.
 */
package lorvario.context.reflect.annot.code;

import com.sun.codemodel.JBlock;

public class AnnotatedTypeInfo extends CodeTypeInfo
{
	public transient JBlock processBlock;
	
	public transient JBlock caseBlock;
	
}
