/*
 * Shows the shared photo gallery in a two-column grid and uploads new photos. collectPhotos reads
 * the gallery node once; each child key plus ".jpg" names a file under gallery in Firebase
 * Storage, whose download URL becomes a Photo. The floating button asks the activity for an image,
 * and addPhoto takes the chosen Uri, re-encodes it as JPEG, uploads it under a random name, then
 * shows it and records that name under the gallery node so later loads find it.
 */
package com.dn.upnorth.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dn.upnorth.HomeActivity;
import com.dn.upnorth.Photo;
import com.dn.upnorth.R;
import com.dn.upnorth.Tool;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

public class GalleryFragment extends Fragment {

    View v;
    HomeActivity activity;
    FloatingActionButton fab;
    RecyclerView gallery;
    ArrayList<Photo> photos;
    GalleryAdapter galleryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        v = inflater.inflate(R.layout.fragment_gallery, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        activity = (HomeActivity) getActivity();
        gallery = v.findViewById(R.id.gallery);
        fab = v.findViewById(R.id.fab);
        photos = new ArrayList<>();
        gallery.setLayoutManager(new GridLayoutManager(activity, 2));
        gallery.setItemAnimator(new DefaultItemAnimator());
        galleryAdapter = new GalleryAdapter(activity, photos);
        gallery.setAdapter(galleryAdapter);
        collectPhotos();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Started from the activity, not the fragment, so its request code is delivered to
                // HomeActivity's onActivityResult.
                activity.startActivityForResult(Intent.createChooser(intent, "Tambah Gambar"), HomeActivity.ADD_PHOTO);
            }
        });

    }

    public void collectPhotos() {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        final FirebaseStorage storage = FirebaseStorage.getInstance();
        DatabaseReference ref = db.getReference("gallery");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    String firebaseImageName = d.getKey() + ".jpg";
                    StorageReference storageRef = storage.getReference("gallery").child(firebaseImageName);
                    // Only success is handled; a key whose file or URL cannot be fetched adds
                    // nothing to the grid.
                    storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            String url =  uri.toString();

                            Photo ph = new Photo();
                            ph.setUrl(url);

                            // Photos are appended as their URL requests finish, so the grid order
                            // can differ from the key order.
                            photos.add(ph);

                            galleryAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            // A cancelled read leaves the grid empty with no message.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Takes the Uri of a picked image; its steps run in order: copy to a local file, upload, then
     * on success update the grid and the database.
     */
    public void addPhoto(final Uri uri) {
        Tool.log("Adding photo");
        try {
            // The same file name is reused for every upload, so each call overwrites the previous
            // local copy.
            final File imageFile = new File(activity.getFilesDir(), "photo.jpg");
            InputStream input = activity.getContentResolver().openInputStream(uri);
            // If the stream cannot be decoded as an image, the null bitmap makes compress throw,
            // and the outer catch reports the failure.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                // Quality 100 is the maximum JPEG quality, so the copy is as close to the picked
                // image as JPEG allows.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }


            FirebaseStorage storage = FirebaseStorage.getInstance();

            // A random UUID gives each upload its own storage name, so uploads do not overwrite
            // one another.
            final String firebaseImageName = UUID.randomUUID().toString();

            StorageReference ref = storage.getReference("gallery").child(firebaseImageName + ".jpg");

            ref.putFile(Uri.fromFile(imageFile)).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Tool.log("Upload success");

                    String url = taskSnapshot.getDownloadUrl().toString();
                    Tool.log("URL: " + url);

                    Photo photo = new Photo();
                    photo.setUrl(url);
                    photos.add(photo);
                    galleryAdapter.notifyDataSetChanged();

                    FirebaseDatabase db = FirebaseDatabase.getInstance();
                    DatabaseReference ref = db.getReference("gallery");
                    // Only the key matters: collectPhotos reads d.getKey() and ignores the stored
                    // "0".
                    ref.child(firebaseImageName).setValue("0");


                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Failures during the upload itself land here, outside the try block, so they
                    // get this dialog instead of the catch below.
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage("Upload foto gagal.")
                            .setPositiveButton("OK", null)
                            .create();
                    dialog.show();
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
            Tool.show(activity, "Upload foto gagal.");
        }
    }
}
