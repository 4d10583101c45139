package lorvario.context.reflect.def;

import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.reflect.ReflectHelper;

public class BeanDef extends AbstractIdEntity {

	public String className;

	/**
	 * Override value from bean definition
	 */
	public Boolean lazy;

	private transient Class<?> type;

	/**
	 * Override value from bean definition
	 */
	public boolean singleton = true;

	/**
	 * Loaded from className on the first call and cached; the field is transient, so it is not
	 * serialized.
	 */
	public Class<?> getType() {
		if (type == null) {
			type = ReflectHelper.getClass(className);
		}
		return type;
	}

}
