// Stand-in for Google Play services' com.google.android.gms.games.snapshot.SnapshotMetadataChange; not the SDK's code.
package com.google.android.gms.games.snapshot;

/**
 * Changes to a snapshot's description applied on commit; a null value leaves that field as it
 * was.
 */
public class SnapshotMetadataChange {

    private final String description;
    private final Long playedTimeMillis;
    private final Long progressValue;

    SnapshotMetadataChange(String description, Long playedTimeMillis, Long progressValue) {
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
        this.progressValue = progressValue;
    }

    public String getDescription() {
        return description;
    }

    public Long getPlayedTimeMillis() {
        return playedTimeMillis;
    }

    public Long getProgressValue() {
        return progressValue;
    }

    /**
     * No cover image can be set here, unlike the Play Games builder, which also has setCoverImage.
     */
    public static final class Builder {
        private String description;
        private Long playedTimeMillis;
        private Long progressValue;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, playedTimeMillis, progressValue);
        }
    }
}
