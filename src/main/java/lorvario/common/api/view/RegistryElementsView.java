/*
 * View over a registry that keeps one child view per element through a RegistryAdapter. init wires
 * the adapter's client factory and destructor to createElementView and disposeElementView, which
 * get and return pooled views of getElementViewType through ViewApi. onBind attaches the adapter
 * to the model's registry and onUnbind detaches it. A listener on the child views calls update
 * after each add or remove, except while binding, where onBind issues one update at the end.
 */
package lorvario.common.api.view;

import lorvario.util.lang.Callable;
import lorvario.util.lang.registry.RegistryAdapter;
import lorvario.util.lang.registry.RegistryListener;
import lorvario.util.lang.registry.RegistryMapView;
import lorvario.util.lang.registry.RegistryView;

public abstract class RegistryElementsView<C, M, EM, EV extends ModelAwareView<?, EM>>
		extends ModelAwareView<C, M> {

	public final RegistryAdapter<EM, EV> registryAdapter = new RegistryAdapter<EM, EV>() {

		@Override
		public void disposeClient(EV view) {
			// dispose only clients that are still registered
			if (containsClient(view)) {
				super.disposeClient(view);
			}
		}

		@Override
		public void createClient(RegistryView<EM> elements, EM element, int index) {
			// create clients only while bound
			if (isBound()) {
				super.createClient(elements, element, index);
			}
		}
	};

	RegistryListener<EV> clientsListener = new RegistryListener.Adapter<EV>() {

		@Override
		public void afterAdd(RegistryView<EV> clients, EV client, int index) {
			afterElementViewAdd(clients, client, index);
		}

		@Override
		public void afterRemove(RegistryView<EV> clients, EV client, int index) {
			afterElementViewRemove(clients, client, index);
		}
	};

	@Override
	public void init() {
		super.init();
		registryAdapter.clients().addListener(clientsListener);
		// Factory and destructor are only set here, so the adapter needs init to have run before
		// anything is bound.
		registryAdapter.elementAwareClientFactory = new Callable.CRP<EV, EM>() {

			@Override
			public EV call(EM element) {
				return createElementView(element);
			}
		};
		registryAdapter.clientDestructor = new Callable.CP<EV>() {

			@Override
			public void call(EV elementView) {
				disposeElementView(elementView);
			}
		};
	}

	protected EV createElementView(EM element) {
		Class<EV> elementViewType = this.getElementViewType();
		return viewApi.createView(elementViewType);
	};

	protected void disposeElementView(EV elementView) {
		Class<EV> elementViewType = this.getElementViewType();
		viewApi.disposeView(elementViewType, elementView);
	};

	@Override
	public void destroy() {
		// Removing the listener first stops child-view changes from calling update on a destroyed
		// view.
		registryAdapter.clients().removeListener(clientsListener);
		super.destroy();
	}

	@Override
	protected void onBind(final M model) {
		// update runs in finally so the view still refreshes when getRegistry throws for a model
		// that is not a registry.
		try {
			RegistryView<EM> registry = getRegistry(model);
			registryAdapter.bind(registry);
		} finally {
			update();
		}
	}

	@Override
	protected void onUnbind(M model) {
		registryAdapter.unbind();
	}

	protected RegistryView<EM> getRegistry(M model) {
		// By default the model itself must be the registry; views whose model only contains one
		// override this.
		if (!(model instanceof RegistryView)) {
			throw new RuntimeException(
					"Model is not registry, getRegistry() must be overriden to retrieve registry for "
							+ model);
		}
		return (RegistryView<EM>) model;
	}

	protected void afterElementViewRemove(RegistryView<EV> clients, EV client,
			int index) {
		// Skipped while binding because onBind runs one update after all initial child views
		// exist; the same holds for adds below.
		if (!isBinding()) {
			update();
		}
	}

	protected abstract Class<EV> getElementViewType ();
	
	protected void afterElementViewAdd(RegistryView<EV> clients, EV client,
			int index) {
		if (!isBinding()) {
			update();
		}
	}

	public EV findElementView(EM element) {
		return registryAdapter.clients().findByKey(element);
	}

	public EV getElementView(EM element) {
		return registryAdapter.clients().getByKey(element);
	}

	public int getElementViewCount() {
		return registryAdapter.clients().size();
	}

	public EV getElementView(int index) {
		return registryAdapter.clients().get(index);
	}

	public RegistryMapView<EV, EM> elementViews() {
		return registryAdapter.clients();
	}

	public void rebuild() {
		registryAdapter.rebuild();
	}

	
}
