/*
 * Unit task over a TimeTask whose progress can also be read as floats.
 */
package lorvario.common.api.unit;

import lorvario.common.api.time.model.TimeTask;
import lorvario.util.lang.value.ProgressFloat;

public interface UnitTimeTask extends UnitTask<TimeTask>, ProgressFloat {
}
