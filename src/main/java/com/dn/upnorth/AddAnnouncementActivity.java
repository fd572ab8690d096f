/*
 * Lets the user pick an image and type some text, then uploads the image to Firebase Storage. Once
 * the upload succeeds, it writes the image's download URL and the text as a new announcement in
 * the Realtime Database. selectPicture opens the system chooser, and onActivityResult stores the
 * chosen Uri in imageUri. save requires both that Uri and non-empty text. On success the activity
 * returns RESULT_OK with the same two values as extras and closes; on failure it stays open with
 * the inputs kept.
 */
package com.dn.upnorth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.UUID;

public class AddAnnouncementActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks to recognise the result of the chooser started in
     * selectPicture.
     */
    private final int PICK_IMAGE = 1;

    EditText contentView;
    /**
     * Stays null until a picture is picked, and save will not upload while it is null.
     */
    Uri imageUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_announcement);

        contentView = findViewById(R.id.content);

    }

    public void selectPicture(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picked content arrives in onActivityResult under the PICK_IMAGE request code.
        startActivityForResult(Intent.createChooser(intent,"Pilih Gambar"), PICK_IMAGE);
    }

    public void save(View v) {

        // The image is checked before the text, so when both are missing only the image message is
        // shown.
        if (imageUri == null) {
            Tool.show(this, "Mohon isi gambar");
        } else if (contentView.getText().toString().equals("")) {
            Tool.show(this, "Mohon isi konten");
        } else {
            // Not cancelable, so the user cannot leave the screen while the upload is pending;
            // both the success and failure callbacks dismiss it.
            final ProgressDialog saveDialog = new ProgressDialog(this);
            saveDialog.setCancelable(false);
            saveDialog.setMessage("Menyimpan pengumuman...");
            saveDialog.show();
            // Read once when save is pressed; it becomes the announcement's database key, so two
            // saves in the same millisecond would write to the same node.
            final long time = System.currentTimeMillis();
            final String content = contentView.getText().toString();
            FirebaseStorage storage = FirebaseStorage.getInstance();
            // A random name keeps uploads from replacing one another; the .jpg suffix is added
            // whatever the picked file's real type.
            String announcementImageName = UUID.randomUUID().toString();
            StorageReference storageRef = storage.getReference("announcement_images").child(announcementImageName + ".jpg");
            storageRef.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    final String imageUrl = taskSnapshot.getDownloadUrl().toString();
                    // The announcements node is written only after the upload has produced a URL,
                    // so a failed upload leaves the database untouched.
                    DatabaseReference ref = FirebaseDatabase.getInstance().getReference("announcements").child(Long.toString(time));
                    ref.child("image_url").setValue(imageUrl);
                    ref.child("content").setValue(content);

                    // show success message
                    Tool.show(AddAnnouncementActivity.this, "Sukses menambah pengumuman.");

                    // The result carries the same URL and text that were written to the database.
                    Intent i = new Intent();
                    i.putExtra("image_url", imageUrl);
                    i.putExtra("content", content);
                    setResult(RESULT_OK, i);

                    // close activity
                    saveDialog.dismiss();
                    // The two setValue calls are not awaited; the activity finishes as soon as
                    // they have been issued.
                    finish();
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // dismiss dialog
                    saveDialog.dismiss();

                    // show failed message
                    Tool.show(AddAnnouncementActivity.this, "Gagal menambah pengumuman.");

                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE) {
            // Only a successful pick with this request code replaces imageUri, so a cancelled pick
            // keeps any earlier choice.
            imageUri = data.getData();
        }
    }

}
