/*
 * Stand-in for Firebase Storage's StorageReference: names a file that the FirebaseStorage
 * stand-in keeps.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, path + "/" + name);
    }

    /** Stores the Uri's bytes; fails when the Uri can't be read. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        File file = storage.file(path);
        try (InputStream in = storage.context().getContentResolver().openInputStream(uri)) {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return Tasks.forResult(new UploadTask.TaskSnapshot(Uri.fromFile(file)));
        } catch (Exception e) {
            file.delete();
            return Tasks.forException(e);
        }
    }

    /** The stored file's Uri; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        File file = storage.file(path);
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException(path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
