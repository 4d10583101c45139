/*
 * Describes a text parser by reference name and TextParser subclass.
 */
package lorvario.context.reflect.def;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.text.TextParser;

public class ParserDef extends AbstractEntity {
	public String ref;
	public Class<? extends TextParser> type;
}
