/*
 * Holds a context definition as lists of bean definitions, imports and parser definitions.
 */
package lorvario.context.reflect.def;

import java.util.ArrayList;

import lorvario.util.lang.AbstractIdEntity;

public class ContextDef extends AbstractIdEntity {

	public ArrayList<BeanDef> beans;

	public ArrayList<ImportDef> imports;

	public ArrayList<ParserDef> parsers;
}
