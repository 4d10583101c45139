/*
 * Names the events CompareManager fires, each carrying its payload class: the manager for
 * comparison and conflict stages, and the toggled level set for expansion changes.
 */
package lorvario.sp2.compare;

import lorvario.util.lang.event.PayloadEnum;

public enum CompareManagerEvent implements PayloadEnum {
    compareBegin(CompareManager.class),
    compareClose(CompareManager.class),
    conflictBegin(CompareManager.class),
    conflictResolved(CompareManager.class),
    expandedToggled(Compare2LevelSet.class),
    ;

    public final Class<?> payloadType;

    CompareManagerEvent(Class<?> payloadType) {
        this.payloadType = payloadType;
    }

    @Override
    public final Class<?> getPayloadType() {
        return payloadType;
    }
}
