// Stand-in for Google Play services' com.google.android.gms.games.snapshot.SnapshotMetadata; not the SDK's code.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A snapshot's description. The stand-in's snapshots have no cover image (aspect ratio 0) and
 * are written at once, so no change is ever pending.
 */
public class SnapshotMetadata implements Parcelable {

    private final String uniqueName;
    private final String description;
    private final String deviceName;
    private final long lastModifiedTimestamp;
    private final long playedTime;
    private final long progressValue;

    /**
     * A class with a public constructor here, holding only these six fields; Play Games exposes
     * SnapshotMetadata as an interface filled by the service, with more fields such as the game,
     * the owner and a cover image.
     */
    public SnapshotMetadata(String uniqueName, String description, String deviceName,
                            long lastModifiedTimestamp, long playedTime, long progressValue) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.deviceName = deviceName;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
        this.playedTime = playedTime;
        this.progressValue = progressValue;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public long getPlayedTime() {
        return playedTime;
    }

    public long getProgressValue() {
        return progressValue;
    }

    public float getCoverImageAspectRatio() {
        return 0f;
    }

    public boolean hasChangePending() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uniqueName);
        out.writeString(description);
        out.writeString(deviceName);
        out.writeLong(lastModifiedTimestamp);
        out.writeLong(playedTime);
        out.writeLong(progressValue);
    }

    public static final Parcelable.Creator<SnapshotMetadata> CREATOR = new Parcelable.Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString(), in.readString(), in.readString(),
                    in.readLong(), in.readLong(), in.readLong());
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}
