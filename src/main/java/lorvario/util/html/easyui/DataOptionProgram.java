/*
 * Cached pair of an annotated field and its DataOption, built once per element class.
 */
package lorvario.util.html.easyui;

import java.lang.reflect.Field;

public class DataOptionProgram {
	public Field field;
	public DataOption annot;
}
