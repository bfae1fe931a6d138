// Stand-in for the Google Drive API (com.google.android.gms.drive.MetadataChangeSet), which no
// registry serves: the title, type and star of a Drive file to create.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    public final String title;
    public final String mimeType;
    public final boolean starred;

    private MetadataChangeSet(Builder builder) {
        title = builder.title;
        mimeType = builder.mimeType;
        starred = builder.starred;
    }

    public static class Builder {
        private String title = "";
        private String mimeType = "";
        private boolean starred = false;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setStarred(boolean starred) {
            this.starred = starred;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}
