/*
 * Stand-in for Firebase Storage (FirebaseStorage), which is not served: stored files are kept
 * under the app's files folder, at their storage path.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.content.Context;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(this, path);
    }

    /** The app's context; Firebase gets it when the app starts, this stand-in asks the process. */
    Context context() {
        return ActivityThread.currentApplication();
    }

    File file(String path) {
        return new File(context().getFilesDir(), path);
    }
}
