package com.dn.upnorth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * The launcher: signs in with email and password, keeps the user's "uid" and "email" in the "data"
 * preferences that the other screens read, then opens HomeActivity.
 */
public class LoginActivity extends AppCompatActivity {

    EditText emailField;
    EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Masuk");

        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
    }

    public void login(View v) {
        final AlertDialog dialog = Tool.createLoadingDialog(this, "Masuk...");
        dialog.show();

        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                dialog.dismiss();
                FirebaseUser user = authResult.getUser();
                SharedPreferences.Editor e = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                e.putString("uid", user.getUid());
                e.putString("email", user.getEmail());
                e.apply();

                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                finish();
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                dialog.dismiss();
                Tool.show(LoginActivity.this, "Gagal masuk. Periksa email dan kata sandi.");
            }
        });
    }
}
