/*
 * Payload of data store load and save events: entry name, entity, type and raw bytes.
 */
package lorvario.util.io.datastore;

import lorvario.util.lang.AbstractEntity;

public class DataStoreEntryMetadata extends AbstractEntity {
	public byte[] data;
	public Object entity;
	public Class<?> entityType;
	public DataStoreEvent event;
	public String name;
}
