package lorvario.util.lang.registry;

import lorvario.common.api.pool.model.Pool;
import lorvario.util.lang.Bindable;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Filter;
import lorvario.util.lang.registry.impl.RegistryMapImpl;

/**
 * <p>
 * Automatically binds/unbinds to/from registry elements
 * <p>
 * Provides user-friendly api to maintain registry elements bound/unbound to some client objects in other hierarchy
 * 
 */
public class RegistryAdapter<E, C extends Bindable<E>> extends BindableImpl<RegistryView<E>>
{

	/**
	 * Factory that creates new client with possibility to access bound element performing creation
	 */
	public Callable.CRP<C, E> elementAwareClientFactory;

	/**
	 * Factory that creates new client
	 */
	public Callable.CR<C> clientFactory;

	/**
	 * Pool for clients
	 */
	public Pool<C> clientPool;

	/**
	 * Destructor for client
	 */
	public Callable.CP<C> clientDestructor;

	/**
	 * Optional function that extracts selected elements from the registry
	 */
	public Filter<E> elementFilter;

	/**
	 * Optional initializer: called before client is bound to element
	 */
	public Callable.CP2<C, E> clientInitializerBeforeBind;

	/**
	 * Optional initializer: called after client is bound to element
	 */
	public Callable.CP2<C, E> clientInitializerAfterBind;

	/**
	 * Registry of clients each bound to its own element
	 */
	public final RegistryMap<C, E> clients = new RegistryMapImpl<C, E>();

	public RegistryAdapter()
	{
	}

	public RegistryAdapter(Pool<C> clientPool)
	{
		this.clientPool = clientPool;
	}

	public RegistryAdapter(Callable.CR<C> clientFactory)
	{
		this.clientFactory = clientFactory;
	}

	@Override
	protected void onBind(RegistryView<E> list)
	{
		// Replays the existing elements as additions, so each one passes the filter and gets a
		// client as if newly added.
		for (int i = 0, n = list.size(); i < n; i++)
		{
			E element = list.get(i);
			registryListener.afterAdd(list, element, i);
		}
		// Attached after the replay, so the elements are not processed twice.
		list.addListener(registryListener);
	}

	@Override
	protected void onUnbind(RegistryView<E> list)
	{
		// Detached first, so no new clients are created while the existing ones are disposed.
		list.removeListener(registryListener);
		for (C client : clients)
		{
			disposeClient(client);
		}
	}

	final RegistryListener<E> registryListener = new RegistryListener.Adapter<E>()
	{
		public void afterAdd(RegistryView<E> list, E element, int index)
		{
			if (elementFilter == null || elementFilter.accept(element))
			{
				createClient(list, element, index);
			}
		};

		public void beforeRemove(RegistryView<E> list, E element, int index)
		{
			// clients is keyed by element. Elements rejected by the filter have no client and are
			// skipped.
			C client = clients.findByKey(element);
			if (client != null)
			{
				disposeClient(client);
			}
		};

	};

	public void createClient(RegistryView<E> list, E element, int index)
	{
		C client = null;
		// Priority order: element-aware factory, then plain factory, then pool. If none is set,
		// the element gets no client.
		if (elementAwareClientFactory != null)
		{
			client = elementAwareClientFactory.call(element);
		}
		else if (clientFactory != null)
		{
			client = clientFactory.call();
		}
		else if (clientPool != null)
		{
			client = clientPool.get();
		}
		if (client != null)
		{
			if (clientInitializerBeforeBind != null)
			{
				clientInitializerBeforeBind.call(client, element);
			}
			// The client is added to clients only after binding and both initializers, so clients
			// holds only bound clients.
			client.bind(element);
			if (clientInitializerAfterBind != null)
			{
				clientInitializerAfterBind.call(client, element);
			}
			clients.add(client);
		}
	}

	public void disposeClient(C client)
	{
		// Removed before unbind, so lookups no longer find a client that is being torn down.
		clients.remove(client);
		client.unbind();
		if (clientDestructor != null)
		{
			clientDestructor.call(client);
		}
		if (clientPool != null)
		{
			// Every disposed client goes to the pool when one is set, even if a factory created
			// it.
			clientPool.put(client);
		}
	}

	protected boolean containsClient(C client)
	{
		return clients.contains(client);
	}

	public RegistryMapView<C, E> clients()
	{
		return clients;
	}

	/**
	 * Rebuilds all clients
	 */
	public void rebuild()
	{
		if (isBound())
		{
			// The model is read before unbind so that the same registry can be bound again.
			RegistryView<E> model = getModel();
			unbind();
			bind(model);
		}
	}
}
