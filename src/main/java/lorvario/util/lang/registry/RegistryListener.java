/*
 * Callback contract for registry changes. Each call receives the registry, the element and its
 * index. Adapter implements all five callbacks with empty bodies, so a subclass, including an
 * anonymous one, overrides only the events it handles and ignores the rest.
 */
package lorvario.util.lang.registry;

public interface RegistryListener<E>
{

	void beforeAdd(RegistryView<E> list, E object, int index);

	void afterAdd(RegistryView<E> list, E object, int index);

	void afterUpdate(RegistryView<E> list, E object, int index);

	void beforeRemove(RegistryView<E> list, E object, int index);

	void afterRemove(RegistryView<E> list, E object, int index);

	class Adapter<E> implements RegistryListener<E>
	{

		@Override
		public void beforeAdd(RegistryView<E> list, E object, int index)
		{
		}

		@Override
		public void afterAdd(RegistryView<E> list, E object, int index)
		{
		}

		@Override
		public void afterUpdate(RegistryView<E> list, E object, int index)
		{
		}

		@Override
		public void beforeRemove(RegistryView<E> list, E object, int index)
		{
		}

		@Override
		public void afterRemove(RegistryView<E> list, E object, int index)
		{
		}

	}

}
