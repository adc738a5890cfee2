// Stand-in for Google Play services (not served here): the changes a commit makes to a saved
// game's metadata. The cover image has nowhere to be shown here, so only the description is kept.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public final class SnapshotMetadataChange {

    final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    public static final class Builder {

        private String description;

        public Builder setCoverImage(Bitmap coverImage) {
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
