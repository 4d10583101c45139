package lorvario.common.api.unit;

import lorvario.util.lang.GenericBean;

/**
 * Base for controllers that a unit runs on every update after its queued messages.
 */
public abstract class AbstractUnitController extends GenericBean implements UnitController {
}
