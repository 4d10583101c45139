package lorvario.util.undo;

import lorvario.util.io.DataSerializer;

/**
 * apply can run again on redo after revert, and edits are saved with the manager.
 */
public interface UndoableEdit extends DataSerializer {

    /**
     * Apply work, data collected to the model
     */
    void apply();

    /**
     * Revert changes to the model
     */
    void revert();

}
