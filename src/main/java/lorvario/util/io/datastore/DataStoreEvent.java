package lorvario.util.io.datastore;

import lorvario.util.lang.event.PayloadEnum;

/**
 * Events fired by DataStore.fireEvent. Both types carry DataStoreEntryMetadata as payload.
 */
public enum DataStoreEvent implements PayloadEnum {
	/**
	 * Data has been requested to load (after load op performed)
	 */
	dataLoad(DataStoreEntryMetadata.class),
	/**
	 * Data already cached but requested to save (before save op performed)
	 */
	dataSave(DataStoreEntryMetadata.class);

	public final Class<?> payloadType;

	DataStoreEvent(Class<?> payloadType) {
		this.payloadType = payloadType;
	}

	@Override
	public final Class<?> getPayloadType() {
		return payloadType;
	}
}
