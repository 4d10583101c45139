/*
 * Loads and stores preference objects through a DataStore, which is transient unless replaced. get
 * looks up a prefs object by name, falling back to the class's simple name. When the store has
 * none, get creates one with getBean, marks it created and puts it in the store. Either way it
 * links the object back to this API under that name, so save or saveAsync later write it under the
 * same name. saveAsync hands writes to asyncExecutor, which destroy shuts down.
 */
package lorvario.common.api.preferences;

import java.util.concurrent.ScheduledExecutorService;

import lorvario.common.api.AbstractApi;
import lorvario.common.api.time.model.TimeTaskManager;
import lorvario.util.io.VersionedDataSerializer;
import lorvario.util.io.dataio.DataIO;
import lorvario.util.io.datastore.DataStore;
import lorvario.util.io.datastore.TransientDataStore;
import lorvario.util.lang.AbstractPrefs;
import lorvario.util.lang.LangHelper;

public class PreferencesApi extends AbstractApi
{
	public TimeTaskManager timeTaskManager;

	public DataStore dataStore = new TransientDataStore();

	// single thread executor for asynchronous saves
	public final ScheduledExecutorService asyncExecutor = LangHelper.newSingleThreadScheduledExecutor(this);

	@Override
	public void destroy()
	{
		asyncExecutor.shutdown();
		super.destroy();
	}

	/**
	 * Saves Pref's asynchronously in background
	 */
	public void saveAsync(final AbstractPrefs p)
	{
		// The name is read on the caller's thread, so the background save uses the name p had at
		// call time even if it changes before the task runs.
		final String name = p.name;
		Runnable task = new Runnable()
		{
			public void run()
			{
				dataStore.save(p, name);
			}
		};
		asyncExecutor.execute(task);
	}

	public void save(AbstractPrefs p)
	{
		final String name = p.name;
		dataStore.save(p, name);
	}

	public <X extends AbstractPrefs> X get(Class<X> clazz, String name)
	{
		if (name == null)
		{
			name = clazz.getSimpleName();
		}

		AbstractPrefs prefs = dataStore.get(clazz, name);

		if (prefs == null)
		{
			prefs = getBean(clazz);
			prefs.created = true;
			if (dataStore != null)
			{
				dataStore.put(prefs, name);
			}
		}

		prefs.preferencesApi = this;
		prefs.name = name;
		return (X) prefs;
	}

	/**
	 * Get Pref with name=simpleClassName
	 */
	public <X extends AbstractPrefs> X get(Class<X> clazz)
	{
		return get(clazz, null);
	}

	public boolean loadVersioned(VersionedDataSerializer f, String name)
	{
		DataIO in = dataStore.loadData(name);
		if (in != null)
		{
			in.loadVersioned(f);
			in.close();
		}
		// Returns false when the store has no data under name, and f is left untouched.
		return in != null;
	}

	public void saveVersioned(VersionedDataSerializer f, String name)
	{
		DataIO in = dataStore.saveData(name);
		in.saveVersioned(f);
		in.close();
	}

}
