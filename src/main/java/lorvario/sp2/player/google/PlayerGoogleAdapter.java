/*
 * Connects a bound Player to Google Play Games. It keeps the stored sign-in preference in step
 * with the client, saves and loads the player's preferences and level data as one cloud snapshot,
 * opens the local-versus-remote compare and conflict views, and shows leaderboards. Each cloud
 * action first calls checkSignedIn, which starts sign-in and can queue a retry for when the client
 * reaches CONNECTED. Snapshot I/O runs in the async half of an AsyncSync on the player's worker,
 * and results and toasts are applied in sync. The snapshot is a TransientDataStore of Gson-written
 * entries, each stored under a name, and cloudLoad reads them back by name.
 */
package lorvario.sp2.player.google;

import java.io.StringReader;
import java.util.Date;

import lorvario.common.gdx.api.google.GoogleClientState;
import lorvario.common.gdx.api.google.GoogleGames;
import lorvario.common.gdx.api.view.state.ViewStateManager;
import lorvario.common.gdx.util.AsyncSync;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.sp2.SpFormat;
import lorvario.sp2.compare.CompareManager;
import lorvario.sp2.compare.CompareManagerEvent;
import lorvario.sp2.level.LevelApi;
import lorvario.sp2.level.LevelManager;
import lorvario.sp2.level.LevelSet;
import lorvario.sp2.level.LevelSetData;
import lorvario.sp2.level.PersistentLevelManager;
import lorvario.sp2.level.PersistentLevelSet;
import lorvario.sp2.level.PersistentLevelSetDetails;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.PlayerPreferences;
import lorvario.sp2.player.SupaplexView;
import lorvario.sp2.player.google.leaderboards.GoogleLeaderboards;
import lorvario.sp2.player.google.snapshots.GoogleSnapshotData;
import lorvario.sp2.player.google.snapshots.GoogleSnapshots;
import lorvario.sp2.player.google.snapshots.GoogleSnapshotsConflict;
import lorvario.sp2.player.google.snapshots.GoogleSnapshotsConflictException;
import lorvario.util.gson.GsonBeanIO;
import lorvario.util.io.datastore.DataStore;
import lorvario.util.io.datastore.TransientDataStore;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.PayloadEvent;

public class PlayerGoogleAdapter extends BindableImpl<Player> {
    /**
     * Snapshot name shared by cloudSave, cloudLoad and cloudCompare, so all three work on one
     * remote entry.
     */
    static final String GOOGLE_ENTRY_NAME = "supaplex";

    @Autowired
    public CompareManager compareManager;

    @Autowired
    public GoogleGames google;

    @Autowired
    @Bind(".google")
    public GoogleLeaderboards googleLeaderboards;

    @Autowired
    @Bind(".google")
    public GoogleSnapshots googleSnapshots;

    @Autowired
    public LevelApi levelApi;

    // refs
    DataStore localDS;

    /**
     * Like localDS, this is taken from the bound player in onBind and set to null in onUnbind, so
     * view and local-store calls only work while a player is bound.
     */
    ViewStateManager<SupaplexView> views;

    public final Holder<String> error = Holder.Impl.create();

    /**
     * Set to the current time only after a successful cloudSave; getLastSavedText formats it.
     */
    public final Holder<Date> lastSaved = Holder.Impl.create();

    @Override
    protected void onBind(Player player) {
        views = player.views;
        // The preferences data store is the local side: cloudLoad writes restored entries into it,
        // and cloudCompare passes it to compareManager.
        localDS = player.preferences.preferencesApi.dataStore;

        // A signed-in flag stored on a previous run triggers sign-in again with no user action.
        if (player.preferences.googlePlayerSignedIn.isTrue()) {
            // auto sign in
            google.signIn();
        }
    }

    @Override
    protected void onUnbind(Player player) {
        localDS = null;
        views = null;
        compareManager = null;
        super.onUnbind(player);
    }

    @BindMethodHolder(@Bind(".google.client.signedInHolder"))
    public void onSignedInChange() {
        // Mirrors every change of the client's sign-in state into preferences, which is what lets
        // onBind sign in automatically next time.
        boolean signedIn = google.isSignedIn();
        model.preferences.googlePlayerSignedIn.setBoolean(signedIn);
        model.preferences.saveAsync();
    }

    @BindMethodEvents(@Bind("googleAdapter.compareManager.events"))
    public void onCompareManagerEvent(PayloadEvent event) {
        CompareManagerEvent type = (CompareManagerEvent) event.getType();
        switch (type) {
            case compareClose:
                views.hide(SupaplexView.compare);
                break;
            // The resolution is sent to the service only when useLocal is set; if it is null, the
            // conflict view closes and nothing is sent.
            case conflictResolved:
                views.hide(SupaplexView.conflict);
                final GoogleSnapshotsConflict conflict = compareManager.conflict;
                if (conflict.useLocal != null) {
                    // Resolving is remote work, so it runs in async, and only the toasts run in
                    // sync.
                    model.worker.doWithWorking(new AsyncSync() {
                        @Override
                        public void async() throws Exception {
                            googleSnapshots.resolveConflict(conflict);
                        }

                        @Override
                        public void sync() {
                            model.showToast("Resolved");
                        }

                        @Override
                        public void syncError(Throwable e) {
                            model.showToast("Resolve failed");
                        }
                    });
                }
        }
    }


    /**
     * Returns true only if already signed in. Otherwise it requests sign-in and returns false so
     * the caller stops. If a Runnable is given, a listener waits for the first client state not
     * flagged temporal, removes itself, and posts the Runnable through GdxHelper.post only when
     * that state is CONNECTED. Any other settled state drops the Runnable.
     */
    boolean checkSignedIn(final Runnable runAfterSignIn) {
        if (google.isSignedIn()) {
            return true;
        }
        if (runAfterSignIn != null) {
            final HolderView state = google.client.getClientState();
            state.addListener(new HolderListener.Adapter<GoogleClientState>() {
                @Override
                public void afterSet(HolderView<GoogleClientState> holder, GoogleClientState newValue, GoogleClientState oldValue) {
                    // States flagged temporal are skipped, so the listener stays attached until
                    // sign-in settles.
                    if (newValue.temporal) return;
                    state.removeListener(this);
                    switch (newValue) {
                        case CONNECTED:
                            GdxHelper.post(runAfterSignIn);
                            break;
                    }
                }
            });
        }
        // Sign-in is requested even with no Runnable, so the user has to start the action again
        // afterwards.
        google.signIn();
        return false;
    }

    boolean checkSignedIn() {
        return checkSignedIn(null);
    }

    /**
     * Serializes o with GsonBeanIO and stores the bytes in the snapshot store under name.
     */
    void write(TransientDataStore ds, Object o, String name) {
        byte[] bytes = GsonBeanIO.instance.write(o);
        if (log.isDebugEnabled())
            log.debug("write, type=%s, name=%s, len=%d", o.getClass().getSimpleName(), name, bytes.length);
        ds.save(bytes, name);
    }

    /**
     * The default entry name is the class's simple name, for example PlayerPreferences. The
     * one-argument read uses the same name, so the two pair up.
     */
    void write(TransientDataStore ds, Object o) {
        write(ds, o, o.getClass().getSimpleName());
    }

    <T> T read(TransientDataStore ds, Class<T> clazz, String name) {
        byte[] bytes = ds.get(byte[].class, name);
        if (log.isDebugEnabled())
            log.debug("read, type=%s, name=%s, len=%d", clazz.getSimpleName(), name, bytes.length);
        // Reverses write by decoding the stored bytes as UTF-8 JSON text before Gson parses them
        // into clazz.
        String s = StringHelper.getStringUtf8(bytes);
        return GsonBeanIO.instance.read(clazz, new StringReader(s));
    }

    <T> T read(TransientDataStore ds, Class<T> clazz) {
        return read(ds, clazz, clazz.getSimpleName());
    }

    /**
     * Only a snapshot conflict is handled here. It is handed to compareManager and the conflict
     * view is shown, and the user's choice later comes back as conflictResolved. Other errors are
     * left to the caller's toast.
     */
    void checkError(Throwable e) {
        if (e instanceof GoogleSnapshotsConflictException) {
            GoogleSnapshotsConflictException ex = (GoogleSnapshotsConflictException) e;
            compareManager.conflictBegin(ex.conflict);
            views.show(SupaplexView.conflict, compareManager);
        }
    }

    /**
     * The whole snapshot is built on the calling thread from the current in-memory state, and only
     * the upload runs in async. No retry is queued if sign-in was still needed.
     */
    public void cloudSave() {
        if (!checkSignedIn())
            return;

        final TransientDataStore ds = new TransientDataStore();
        // PlayerPreferences
        write(ds, model.preferences);

        // PersistentLevelManager
        LevelManager levelManager = model.levelManager;
        // The persistent form's sets list drives the per-set entries written below.
        PersistentLevelManager persistentLevelManager = levelManager.save();
        write(ds, persistentLevelManager);

        // PersistentLevelSetDetails for each level set
        for (PersistentLevelSet set : persistentLevelManager.sets) {
            // Each set's details are stored under details.name, and imported sets also store their
            // raw data under its id.
            LevelSet setImpl = levelManager.sets.get(set.id);
            PersistentLevelSetDetails details = setImpl.saveDetails();
            write(ds, details, details.name);
            // LevelSetData for each imported set
            if (setImpl.isImported()) {
                LevelSetData levelSetData = setImpl.getData();
                write(ds, levelSetData, levelSetData.id);
            }
        }

        model.worker.doWithWorking(new AsyncSync() {
            @Override
            public void async() throws Exception {
                GoogleSnapshotData googleData = googleSnapshots.createSnapshot();
                // The content is the whole packed store, written as one byte array.
                googleData.content = ds.writeBytes();
                googleSnapshots.writeSnapshot(GOOGLE_ENTRY_NAME, googleData);
            }

            @Override
            public void sync() {
                lastSaved.set(new Date());
                model.showToast("Save successful");
            }

            @Override
            public void syncError(Throwable e) {
                log.error(e);
                model.showToast("Save failed");
            }
        });
    }

    /**
     * Downloads the snapshot in async and applies it in sync, in this order: preferences, the
     * level manager index, then each set's details and any imported set data, all saved into
     * localDS. The level manager is reloaded last. If no remote snapshot exists, the remoteMissing
     * view is shown instead.
     */
    public void cloudLoad() {
        if (!checkSignedIn())
            return;

        model.worker.doWithWorking(new AsyncSync() {
            GoogleSnapshotData data;

            @Override
            public void async() throws Exception {
                data = googleSnapshots.readSnapshot(GOOGLE_ENTRY_NAME);
            }

            @Override
            public void sync() {
                if (data == null) {
                    model.views.show(SupaplexView.remoteMissing);
                    return;
                }
                final TransientDataStore ds = new TransientDataStore(data.content);

                // PlayerPreferences
                PlayerPreferences playerPreferences = read(ds, PlayerPreferences.class);
                // The downloaded values are copied into the live preferences and saved locally.
                // The custom control layout is then rebuilt from the restored customInputLayout
                // string.
                model.preferences.setFrom(playerPreferences).save();

                String layoutData = model.preferences.customInputLayout.get();
                model.customControl.loadLayoutData(layoutData);

                PersistentLevelManager persistentLevelManager;

                // PersistentLevelManager
                persistentLevelManager = read(ds, PersistentLevelManager.class);
                // Stored locally under the class's simple name, the same key write uses in the
                // snapshot.
                localDS.save(persistentLevelManager, PersistentLevelManager.class.getSimpleName());

                // PersistentLevelSetDetails for each level set
                for (PersistentLevelSet set : persistentLevelManager.sets) {
                    // levelApi derives the details name from each set id, and that name is both
                    // the snapshot key and the local key.
                    String name = levelApi.getPersistentLevelSetDetailsName(set.id);
                    PersistentLevelSetDetails details = read(ds, PersistentLevelSetDetails.class, name);
                    localDS.save(details, name);

                    // LevelSetData for each imported set, stored under the details name without its prefix
                    if (levelApi.isImportedSet(name)) {
                        name = name.substring(4);
                        LevelSetData levelSetData = read(ds, LevelSetData.class, name);
                        localDS.save(levelSetData, name);
                    }
                }

                // The level manager is reloaded from the restored index only after every entry has
                // been written to localDS.
                model.levelManager.load(persistentLevelManager);

                model.views.hide(SupaplexView.settings);

                model.showToast("Load ok");
            }

            @Override
            public void syncError(Throwable e) {
                // On a conflict, the conflict view opens and the "Load failed" toast is still
                // shown.
                checkError(e);
                model.showToast("Load failed");
            }
        });
    }

    /**
     * Kept as a field so that one Runnable instance retries cloudCompare after sign-in.
     */
    final Runnable cloudCompareCmd = new Runnable() {
        @Override
        public void run() {
            cloudCompare();
        }
    };

    /**
     * Reads the remote snapshot in async. In sync, it hands localDS and the remote data to
     * compareManager, labels the local side with this device's model name, and opens the compare
     * view; compareClose later hides that view through onCompareManagerEvent.
     */
    public void cloudCompare() {
        if (!checkSignedIn(cloudCompareCmd)) {
            return;
        }
        model.worker.doWithWorking(new AsyncSync() {
            GoogleSnapshotData remoteData;

            @Override
            public void async() throws Exception {
                remoteData = googleSnapshots.readSnapshot(GOOGLE_ENTRY_NAME);
            }

            @Override
            public void sync() {
                if (remoteData == null) {
                    model.views.show(SupaplexView.remoteMissing);
                    return;
                }
                compareManager.compareBegin(localDS, remoteData);
                compareManager.local.deviceName = model.platformApi.getPlatformInfo().deviceModel;
                model.views.show(SupaplexView.compare, compareManager);
            }

            @Override
            public void syncError(Throwable e) {
                checkError(e);
                model.showToast("Compare failed");
            }
        });
    }

    public String getLastSavedText() {
        // lastSaved stays null until a save succeeds in this session, and SpFormat.formatDate
        // receives that null as it is.
        return SpFormat.formatDate(lastSaved.get());
    }

    public void onRemoteMissingOk() {
        model.views.hide(SupaplexView.remoteMissing);
    }

    /**
     * When not signed in, a Runnable that calls this method again with the same id is queued. It
     * runs only once the client settles in CONNECTED, and by then the check passes.
     */
    public void showLeaderboard(final String leaderboardId) {
        if (!checkSignedIn(new Runnable() {
            @Override
            public void run() {
                showLeaderboard(leaderboardId);
            }
        })) {
            return;
        }
        googleLeaderboards.showLeaderboard(leaderboardId);
    }
}
