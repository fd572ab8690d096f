/*
 * Stand-in for Firebase Storage's UploadTask: only its TaskSnapshot, the result of the
 * StorageReference stand-in's putFile task.
 */
package com.google.firebase.storage;

import android.net.Uri;

public class UploadTask {

    public static class TaskSnapshot {

        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
