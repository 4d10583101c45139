/*
 * Implements saved-game snapshots on Google Play Games, using a SnapshotsClient that exists only
 * between onConnected and onDisconnected. getSnapshot opens a file through
 * AndroidHelper.getTaskResult. It turns a conflict into a GoogleSnapshotsConflictException
 * carrying both versions, and a not-found status into null; the read, write and resolve methods
 * build on it. Choices made in the saved-games UI come back as activity results and are re-fired
 * as uiSnapshotSelected or uiSnapshotNew events.
 */
package lorvario.supaplex.android.snapshots;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import lorvario.common.gdx.android.ActivityResult;
import lorvario.common.gdx.android.GdxActivity;
import lorvario.common.gdx.android.GdxActivityEvent;
import lorvario.common.gdx.android.api.google.AndroidGoogleGames;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.sp2.player.google.snapshots.GoogleSnapshotData;
import lorvario.sp2.player.google.snapshots.GoogleSnapshots;
import lorvario.sp2.player.google.snapshots.GoogleSnapshotsConflict;
import lorvario.sp2.player.google.snapshots.GoogleSnapshotsConflictException;
import lorvario.sp2.player.google.snapshots.GoogleSnapshotsEvent;
import lorvario.supaplex.android.AndroidHelper;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.PayloadEvent;

public class AndroidGoogleSnapshots extends GoogleSnapshots {

    /**
     * Request code that ties the saved-games UI launched by showSavedGamesUI to its result in
     * onActivityEvent.
     */
    static final int RC_SAVED_GAMES = 9009;

    @Autowired
    public AndroidGoogleGames games;

    @Autowired
    public GdxActivity activity;

    public SnapshotsClient snapshotsClient;

    @Override
    public void init() {
        // Added before super.init so the scope is already in the list when the base initialisation
        // runs. Play Games snapshots need Drive app-folder access.
        games.androidClient.signInScopes.add(Drive.SCOPE_APPFOLDER);
        super.init();
    }

    @Override
    protected void onConnected() {
        super.onConnected();
        GoogleSignInAccount account = games.getAccount();
        snapshotsClient = Games.getSnapshotsClient(activity, account);
    }

    @Override
    protected void onDisconnected() {
        snapshotsClient = null;
        super.onDisconnected();
    }

    @BindMethodEvents(@Bind(".activity.events"))
    public void onActivityEvent(PayloadEvent event) {
        GdxActivityEvent eventType = event.getType();
        switch (eventType) {

            case onActivityResult: {
                ActivityResult result = event.getPayload();
                Intent data = result.data;
                // Results with other request codes, or with no data intent, are ignored. The
                // existing-snapshot extra is checked before the new-snapshot extra.
                switch (result.requestCode) {
                    case RC_SAVED_GAMES:
                        if (data != null) {
                            if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
                                SnapshotMetadata sm = data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
                                // The selection is stored before the event fires, so listeners can
                                // read uiSelectedSnapshot from the manager passed with the event.
                                uiSelectedSnapshot = fillMetadata(sm);
                                events.fireEvent(GoogleSnapshotsEvent.uiSnapshotSelected, this);
                            } else if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
                                events.fireEvent(GoogleSnapshotsEvent.uiSnapshotNew, this);
                            }
                        }
                }
            }
            break;
        }
    }

    /**
     * Copies the metadata fields into d, allocating a new GoogleSnapshotData when d is null, and
     * links the result back to this manager. Content is left untouched.
     */
    GoogleSnapshotData fillMetadata(SnapshotMetadata sm, GoogleSnapshotData d) {
        if (d == null) {
            d = new GoogleSnapshotData();
        }

        d.id = sm.getUniqueName();

        d.coverImageAspectRatio = sm.getCoverImageAspectRatio();
        d.description = sm.getDescription();
        d.deviceName = sm.getDeviceName();
        d.lastModifiedTimestamp = sm.getLastModifiedTimestamp();
        d.playedTime = sm.getPlayedTime();
        d.progressValue = sm.getProgressValue();
        d.changePending = sm.hasChangePending();

        d.manager = this;

        return d;
    }

    GoogleSnapshotData fillMetadata(SnapshotMetadata sm) {
        return fillMetadata(sm, null);
    }

    @Override
    public void showSavedGamesUI(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        snapshotsClient.getSelectSnapshotIntent(title, allowAddButton, allowDelete, maxSnapshots)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        games.activity.startActivityForResult(intent, RC_SAVED_GAMES);
                    }
                });
    }

    @Override
    public int getMaxDataSize() {
        // Needs a connected client. The Integer from the task is unboxed into the returned int.
        return AndroidHelper.getTaskResult(snapshotsClient.getMaxDataSize());
    }


    /**
     * Fills metadata first, then the full content bytes. Any exception goes to handle and the
     * partly filled object is still returned, so its content may be missing.
     */
    GoogleSnapshotData readSnapshot(Snapshot snapshot) {
        GoogleSnapshotData d = createSnapshot();

        try {
            SnapshotMetadata sm = snapshot.getMetadata();
            fillMetadata(sm, d);

            d.content = snapshot.getSnapshotContents().readFully();

        } catch (Exception e) {
            handle(e);
        }

        return d;
    }

    /**
     * @throws GoogleSnapshotsConflictException
     * @param fileName name of the snapshot
     * @param allowCreate if true, non existing snapshot will be created, if false - returns null
     * @return null only if snapshot don't exists and allowCreate = false
     */
    Snapshot getSnapshot(String fileName, boolean allowCreate) throws GoogleSnapshotsConflictException {
        // With allowCreate false, a missing file makes the open fail. That failure is recognised
        // in the catch below by its ApiException status.
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapshotsClient.open(fileName, allowCreate);
        Snapshot snapshot = null;
        try {
            SnapshotsClient.DataOrConflict<Snapshot> dc = AndroidHelper.getTaskResult(task);
            // Both versions are read into the exception, so the caller can choose one and pass the
            // conflict to resolveConflict. The raw SnapshotConflict is kept for that call.
            if (dc.isConflict()) {
                AndroidGoogleSnapshotsConflict conflict = new AndroidGoogleSnapshotsConflict();
                SnapshotsClient.SnapshotConflict snc = dc.getConflict();
                conflict.snapshotConflict = snc;
                snapshot = snc.getSnapshot();
                conflict.id = snc.getConflictId();
                conflict.local = readSnapshot(snapshot);
                conflict.remote = readSnapshot(snc.getConflictingSnapshot());
                throw new GoogleSnapshotsConflictException(conflict);
            } else {
                snapshot = dc.getData();
            }
        } catch (Exception e) {
            // Unless an ApiException in the cause chain carries the not-found status, the failure
            // is passed to LangHelper.handleRuntime.
            ApiException ae = LangHelper.findCause(ApiException.class, e);
            if (ae != null) {
                // status code for a snapshot that was not found
                if (ae.getStatusCode() == 26570) {
                    return null;
                }
            }
            LangHelper.handleRuntime(e);
        }
        return snapshot;
    }

    @Override
    public GoogleSnapshotData readSnapshot(String fileName) {
        // Opens without creating, so a missing file yields null rather than a new empty snapshot.
        Snapshot sn = getSnapshot(fileName, false);
        return sn != null ? readSnapshot(sn) : null;
    }

    @Override
    public void writeSnapshot(String fileName, GoogleSnapshotData data) {
        Snapshot snapshot = getSnapshot(fileName, true);
        // Creation is allowed here, so validate checks that a snapshot really came back before its
        // contents are written.
        validate(snapshot != null);

        snapshot.getSnapshotContents().writeBytes(data.content);

        // Only description, played time and progress value are committed. Other fields of data,
        // such as coverImageAspectRatio, are not written.
        SnapshotMetadataChange sc = new SnapshotMetadataChange.Builder()
                .setDescription(data.description)
                .setPlayedTimeMillis(data.playedTime)
                .setProgressValue(data.progressValue)
                .build();

        Task<SnapshotMetadata> tx = snapshotsClient.commitAndClose(snapshot, sc);
        // The commit's outcome is fetched through AndroidHelper and discarded.
        AndroidHelper.getTaskResult(tx);
    }

    @Override
    public void resolveConflict(GoogleSnapshotsConflict conflict) {
        Task<SnapshotsClient.DataOrConflict<Snapshot>> pendingTask;
        try {
            // The cast only succeeds for a conflict built by getSnapshot. Any other
            // GoogleSnapshotsConflict throws ClassCastException, which, like every failure here,
            // goes to handle.
            AndroidGoogleSnapshotsConflict agsc = (AndroidGoogleSnapshotsConflict) conflict;
            SnapshotsClient.SnapshotConflict snc = agsc.snapshotConflict;
            // useLocal keeps the version read as local; otherwise the one read as remote wins.
            Snapshot snapshot = conflict.useLocal ? snc.getSnapshot() : snc.getConflictingSnapshot();
            pendingTask = snapshotsClient.resolveConflict(conflict.id, snapshot);

            AndroidHelper.getTaskResult(pendingTask);
        } catch (Exception e) {
            handle(e);
        }
    }

}
