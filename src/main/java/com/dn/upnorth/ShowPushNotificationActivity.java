/*
 * Displays the push message text passed in the "message" extra by the notification tap; a missing
 * extra shows an empty text view.
 */
package com.dn.upnorth;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ShowPushNotificationActivity extends AppCompatActivity {

    TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_push_notification);

        message = findViewById(R.id.text);
        message.setText(getIntent().getStringExtra("message"));
    }
}
