/*
 * Names the three notifications UndoManager fires; each declares UndoManager as its payload type,
 * matching the manager passing itself.
 */
package lorvario.util.undo;

import lorvario.util.lang.event.PayloadEnum;

public enum UndoManagerEventType implements PayloadEnum {

    edit(UndoManager.class),

    redo(UndoManager.class),

    undo(UndoManager.class),

    ;

    public final Class<?> payloadType;

    UndoManagerEventType(Class<?> payloadType) {
        this.payloadType = payloadType;
    }

    @Override
    public final Class<?> getPayloadType() {
        return payloadType;
    }

}
