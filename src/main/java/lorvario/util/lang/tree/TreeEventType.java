/*
 * Names the tree events; each carries the Tree itself as payload, so listeners read details from
 * its added, removed and updated fields.
 */
package lorvario.util.lang.tree;

import lorvario.util.lang.event.PayloadEnum;

public enum TreeEventType implements PayloadEnum {
	changed(Tree.class),
	elementAdded(Tree.class),
	elementRemoved(Tree.class),
	elementUpdated(Tree.class);

	public final Class<?> payloadType;

	private TreeEventType(Class<?> payloadType) {
		this.payloadType = payloadType;
	}

	@Override
	public final Class<?> getPayloadType() {
		return payloadType;
	}

}
