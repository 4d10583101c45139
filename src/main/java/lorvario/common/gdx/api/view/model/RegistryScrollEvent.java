package lorvario.common.gdx.api.view.model;

import lorvario.util.lang.event.PayloadEnum;

/**
 * The payload is always the adapter. Listeners read the affected view and model from its eventView
 * and eventModel fields, which are set only during dispatch.
 */
public enum RegistryScrollEvent implements PayloadEnum {
	
    /**
     * New view instance added to scrollable view
     */
	viewAdded(RegistryScrollAdapter.class),
	/**
	 * View instance created for a model, not yet bound to it.
	 */
	viewCreated(RegistryScrollAdapter.class),	
	/**
	 * View is about to be removed.
	 */
	viewRemoveBegin(RegistryScrollAdapter.class),
	/**
	 * Layout will be recalculated.
	 */
	beforeBuildLayout(RegistryScrollAdapter.class),
    /**
     * Fired after the pane has been validated, so positions are current.
     */
    afterBuildLayout(RegistryScrollAdapter.class),
	/**
	 * Event comes before create view method invoke.
	 * This event not operates with views, but only data model waiting for view. 
	 */
	createViewBefore(RegistryScrollAdapter.class),
    /**
     * Fired for every view on each layout rebuild, not only for newly added views.
     */
    viewAddBefore(RegistryScrollAdapter.class),
    viewAddAfter(RegistryScrollAdapter.class);
    
    public final Class<?> payloadType;

    RegistryScrollEvent(Class<?> payloadType) {
        this.payloadType = payloadType;
    }

    @Override
    public final Class<?> getPayloadType() {
        return payloadType;
    }

}
