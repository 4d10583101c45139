/*
 * Pooled task the unit manager uses when scheduling on the system clock.
 */
package lorvario.common.api.unit;

import lorvario.common.api.time.model.SystemTimeTask;

public class UnitSystemTimeTaskImpl extends UnitTaskImpl<SystemTimeTask> implements UnitSystemTimeTask {

}
