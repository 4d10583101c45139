/*
 * Names one resource to import into a context definition.
 */
package lorvario.context.reflect.def;

import lorvario.util.lang.AbstractEntity;

public class ImportDef extends AbstractEntity {
	public String resource;
}
