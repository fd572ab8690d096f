/*
 * Shows a single image in a zoomable view, loading it with Picasso from the URL passed in the
 * launching intent's image_url extra.
 */
package com.dn.upnorth;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.Picasso;

public class AnnouncementImagePreviewActivity extends AppCompatActivity {

    ZoomageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_image_preview);

        img = findViewById(R.id.img);

        Picasso.with(this)
               .load(getIntent().getStringExtra("image_url"))
               .into(img);
    }
}
