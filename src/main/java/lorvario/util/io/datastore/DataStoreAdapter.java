/*
 * Keeps a DataSerializer model, reached through a ModifiedAdapter, in sync with one DataStore
 * entry: setup records store and name then loads, and onModified, bound to count, saves after each
 * change. While load runs, the loading flag suppresses those saves, so loading never writes back.
 */
package lorvario.util.io.datastore;

import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.util.io.DataSerializer;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.ModifiedAdapter;

/**
 * Setups dataStore - related save/load logic for model adapter.
 */
public class DataStoreAdapter<T extends DataSerializer> extends BindableImpl<ModifiedAdapter<T>> {
	public DataStore dataStore;
	public boolean loading;
	public String resource;

	@BindMethodHolder(value = @Bind("count"), invokeOnBind = false)
	public void onModified() {
		if (!loading) {
			save();
		}
	}

	public void save() {
		if (loading) {
			return;
		}

		DataSerializer model = (DataSerializer) ((ModifiedAdapter<?>) this.model).getModel();
		dataStore.saveData(model, resource);
		out("saved: " + model.getClass().getSimpleName());
	}

	public void load() {
		loading = true;
		try {
			DataSerializer model = (DataSerializer) ((ModifiedAdapter<?>) this.model).getModel();
			dataStore.loadData(model, resource);
		} finally {
			// Cleared in finally so a failed load does not block later saves.
			loading = false;
		}
	}

	public void setup(DataStore dataStore, String resource) {
		this.dataStore = dataStore;
		this.resource = resource;

		load();
	}
}
