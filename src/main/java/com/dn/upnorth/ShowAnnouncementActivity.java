/*
 * Shows one announcement's text and image, both taken from the starting intent, and opens a full
 * preview of the image when it is tapped.
 */
package com.dn.upnorth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ShowAnnouncementActivity extends AppCompatActivity {

    TextView text;
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_announcement);

        text = findViewById(R.id.text);
        // Lets long announcement text scroll inside the TextView itself.
        text.setMovementMethod(new ScrollingMovementMethod());
        image = findViewById(R.id.image);
        // Declared final so the click listener below can capture the values.
        final String annText = getIntent().getStringExtra("announcement_text");
        final String imageUrl = getIntent().getStringExtra("image_url");

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ShowAnnouncementActivity.this, AnnouncementImagePreviewActivity.class);
                i.putExtra("image_url", imageUrl);
                startActivity(i);
            }
        });

        text.setText(annText);
        // Picasso loads the image asynchronously and sets it into the view when it arrives.
        Picasso.with(this).load(imageUrl).into(image);

    }
}
