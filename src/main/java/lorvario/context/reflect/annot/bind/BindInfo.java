/*
 * Resolves the properties named by a Bind annotation on a Bindable type into
 * BindPropertyAccessors, then reads the bound value from a BindContext. The main accessor comes
 * from the annotation's value, and an optional second one comes from transform; getAccessor
 * prefers the transform accessor when it is present. A property name starting with '.' is looked
 * up on the bindable type itself instead of on the model type, which is the bindable's generic
 * type argument.
 */
package lorvario.context.reflect.annot.bind;

import lorvario.context.annotations.Bind;
import lorvario.context.reflect.annot.AbstractAnnotationInfo;
import lorvario.context.reflect.annot.type.TypeInfo;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Bindable;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.PropertyAccessor;

public class BindInfo extends AbstractEntity
{

	public Class<?> modelType;

	public BindPropertyAccessor propertyAccessor;

	public BindPropertyAccessor transformAccessor;

    public BindPropertyAccessor getAccessor()
    {
        return transformAccessor == null ? propertyAccessor : transformAccessor;
    }

    public BindInfo(TypeInfo typeInfo, Bind bind, AbstractAnnotationInfo annotatedInfo)
	{
		Class<?> type = typeInfo.type;
		// Rejects non-Bindable types up front, because BindContext relies on getModelHolder.
		LangHelper.validate(Bindable.class.isAssignableFrom(type),
				"%s must implement %s in order to be annotated with %s",
				type.getName(), Bindable.class.getName(), Bind.class.getName());

		try
		{
			// This must be set before createBindPropertyAccessor runs, because that method reads
			// it as the default lookup type.
			modelType = typeInfo.getTypeGenericType();

			propertyAccessor = createBindPropertyAccessor(typeInfo, bind.value());
			String transform = bind.transform();
			if (!StringHelper.isEmpty(transform))
				transformAccessor = createBindPropertyAccessor(typeInfo, transform);

		} catch (Exception e)
		{
			LangHelper.throwRuntime(e,
					"%s() failed, \ntype=%s, \nbind=%s, \nowner=%s, ",
					getClass().getSimpleName(), type, bind, annotatedInfo);
		}
	}


	BindPropertyAccessor createBindPropertyAccessor(TypeInfo typeInfo,
			String property)
	{
		BindPropertyAccessor accessor = new BindPropertyAccessor();
		// Every accessor created here is also kept in the shared static INSTANCES list.
		BindPropertyAccessor.INSTANCES.add(accessor);
		
		Class modelType = this.modelType;
		
		// Example: '.title' loses its dot and resolves 'title' on the bindable class, while
		// 'title' resolves on the model type.
		accessor.useBindableProperty = property.length() > 0 && property.charAt(0) == '.';
		if (accessor.useBindableProperty)
		{
			property = property.substring(1);
			modelType = typeInfo.type;
		}

		try
		{
			accessor.accessor = PropertyAccessor.$(modelType, property);
			if (!accessor.accessor.canGetProperty())
				LangHelper.throwRuntime(
						"Property getter for '%s' not provided by '%s'",
						property, modelType.getName());

		} catch (Exception e)
		{
			LangHelper.throwRuntime(e,
					"Unable to resolve property '%s' for type '%s'", property,
					modelType.getName());
		}

		// Marks properties whose declared class is a HolderView.
		accessor.observable = HolderView.class.isAssignableFrom(accessor.accessor.propertyClass);

		return accessor;
	}


	public <T> T getValue(BindContext ctx)
	{
		return getAccessor().getTargetProperty(ctx);
	}
}
