/*
 * Keeps a linear history of undoable edits with a cursor, currentEdit, marking the last applied
 * one. addEdit applies a new edit and drops everything after the cursor, while undo and redo move
 * the cursor one step back or forward. Each of these goes through setCurrentEdit, which recomputes
 * the undoEnabled, redoEnabled and modified holders, and then an event is fired with the manager
 * as payload. Edits obtained through createEdit come from poolApi and are handed back when addEdit
 * truncates the list or clear runs. save and load persist the list, the cursor as an index and the
 * unmodified marker, in that order.
 */
package lorvario.util.undo;

import com.badlogic.gdx.utils.Array;

import lorvario.common.api.pool.PoolApi;
import lorvario.context.annotations.Autowired;
import lorvario.util.io.DataSerializer;
import lorvario.util.io.dataio.DataIO;
import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.impl.RegistryImpl;
import lorvario.util.lang.value.MBooleanHolder;

public class UndoManager extends GenericBean implements DataSerializer {

    /**
     * Passed with editTypes to in.readData during load to build the stored edits.
     */
    public Callable.CRP<UndoableEdit, Class<UndoableEdit>> editFactory;
    /**
     * All collected edits
     */
    public final Registry<UndoableEdit> edits = RegistryImpl.create();

    /**
     * Last applied edit
     */
    public final Holder<UndoableEdit> currentEdit = Holder.Impl.create();

    /**
     * Max number of edits to collect (0-unlimited)
     */
    public int maxEdits;

    /**
     * Edit classes handed to writeData in save and to readData in load, so both must see the same
     * array.
     */
    public Class<UndoableEdit>[] editTypes;

    @Autowired
    public GenericPayloadEventManager<UndoManagerEventType> events;

    @Autowired
    public PoolApi poolApi;

    public final MBooleanHolder undoEnabled = new MBooleanHolder(false);

    public final MBooleanHolder redoEnabled = new MBooleanHolder(false);

    public final MBooleanHolder modified = new MBooleanHolder(false);

    /**
     * Index of the edit at which the state was marked unmodified
     */
    public int unmodifiedEditIndex = -1;

    /**
     * Edits taken from poolApi by createEdit. Membership here decides whether a removed edit is
     * returned to the pool, and removeValue compares by identity.
     */
    final Array<UndoableEdit> pooledEdits = LangHelper.array();

    /**
     * The edit is applied before the history changes, so a failing apply leaves the list
     * untouched. pos is -1 when nothing is applied. With edits [A,B,C] and current A, pos is 0, so
     * B and C are removed before the new edit is appended.
     */
    public void addEdit(UndoableEdit edit) {
        edit.apply();
        UndoableEdit currentEdit = this.currentEdit.get();

        int pos = currentEdit == null ? -1 : edits.indexOf(currentEdit);

        // Удаляем наборот все инструкции после текущей
        for (; edits.size() > pos + 1; ) {
            UndoableEdit lastEdit = edits.remove(edits.size() - 1);
            // освобождаем пулованные эдиты
            if (pooledEdits.removeValue(lastEdit, true)) {
                poolApi.put(lastEdit);
            }
        }
        // The unmodified state was in the dropped redo branch and can no longer be reached.
        if (unmodifiedEditIndex > pos) {
            unmodifiedEditIndex = -2;
        }
        // Trims from the front until there is room. With maxEdits 3 and [A,B,C], A is dropped and
        // an unmodified index of 1 becomes 0, so adding D leaves [B,C,D].
        if (maxEdits > 0) {
            for (; edits.size() >= maxEdits; ) {
                edits.remove(0);
                // Indices shift down; -2 marks an unmodified state that can no longer be reached.
                if (unmodifiedEditIndex > -2) {
                    unmodifiedEditIndex--;
                }
            }
        }
        edits.add(edit);
        setCurrentEdit(edit);

        // Fired last, so listeners see the updated flags.
        events.fireEvent(UndoManagerEventType.edit, this);
    }

    /**
     * Guards undo and redo: throws IllegalStateException when the matching flag is false.
     */
    void checkAvailable(MBooleanHolder b) {
        if (!b.getBoolean()) {
            throw new IllegalStateException();
        }
    }

    public void undo() {
        checkAvailable(undoEnabled);

        UndoableEdit ce = currentEdit.get();
        // Reverts before moving the cursor back, so the model matches the earlier cursor position.
        ce.revert();
        UndoableEdit prevEdit = edits.findPrev(ce);
        setCurrentEdit(prevEdit);

        events.fireEvent(UndoManagerEventType.undo, this);
    }

    public void redo() {
        checkAvailable(redoEnabled);
        UndoableEdit edit = getNextEdit();
        edit.apply();
        setCurrentEdit(edit);

        events.fireEvent(UndoManagerEventType.redo, this);
    }

    /**
     * Every cursor change passes through here, and this is the one place the three flags are
     * derived. modified is true whenever the cursor's index differs from unmodifiedEditIndex, so a
     * value of -2 keeps it true until setUnmodified or clear.
     */
    void setCurrentEdit(UndoableEdit edit) {
        currentEdit.set(edit);

        undoEnabled.setBoolean(edit != null);

        UndoableEdit nextEdit = getNextEdit();
        redoEnabled.setBoolean(nextEdit != null);

        boolean modified = edits.indexOf(edit) != unmodifiedEditIndex;
        this.modified.setBoolean(modified);

    }

    /**
     * With no current edit, meaning everything is undone, the first edit is next; otherwise it is
     * the one after the cursor.
     */
    UndoableEdit getNextEdit() {
        UndoableEdit ce = currentEdit.get();
        UndoableEdit nextEdit;
        if (ce == null) {
            if (edits.isEmpty()) {
                nextEdit = null;
            } else {
                nextEdit = edits.get(0);
            }
        } else {
            nextEdit = edits.findNext(ce);
        }
        return nextEdit;
    }

    /**
     * Pooled edits are returned to poolApi before the list is emptied; non-pooled ones are simply
     * dropped.
     */
    public void clear() {
        currentEdit.setNull();
        UndoableEdit edit;
        for (int i = 0; i < edits.size(); i++) {
            edit = edits.get(i);
            if (pooledEdits.removeValue(edit, true)) {
                poolApi.put(edit);
            }
        }
        edits.clear();

        undoEnabled.setFalse();
        redoEnabled.setFalse();

        modified.setFalse();
        unmodifiedEditIndex = -1;
    }

    /**
     * Создаем эдит с использованием пула, которым нужно будет воспользоваться
     * потом
     */
    @SuppressWarnings("unchecked")
    public <T extends UndoableEdit> T createEdit(Class<T> type) {
        // Recording the edit in pooledEdits is what lets addEdit and clear return it to poolApi
        // later.
        T edit = poolApi.get(type);
        pooledEdits.add(edit);
        return edit;
    }

    @Override
    public void save(DataIO out) {
        // The cursor is stored as its position in edits rather than as an object, and load reads
        // the three values back in this same order.
        out.writeData(edits, editTypes);
        out.writeIndex(edits, currentEdit);
        out.writeInt(unmodifiedEditIndex);
    }

    @Override
    public void load(DataIO in) {
        in.readData(edits, editTypes, editFactory);
        UndoableEdit ce = in.readIndex(edits, currentEdit);
        unmodifiedEditIndex = in.readInt();
        // Recomputes the undo, redo and modified flags from the loaded cursor and unmodified
        // index.
        setCurrentEdit(ce);
    }

    /**
     * Marks the current cursor position as the unmodified state; setCurrentEdit later compares
     * cursor indices against the index stored here.
     */
    public void setUnmodified() {
        modified.setFalse();
        UndoableEdit ce = currentEdit.get();
        unmodifiedEditIndex = edits.indexOf(ce);
    }
}
