/*
 * Shows how many scans the user has left and leads to Purchase. The uid comes from the launching
 * intent or, failing that, from the signed-in Firebase user, and both the count read and the
 * Purchase intent use it.
 */
package com.torvivan.textscannermarathi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MainActivity extends AppCompatActivity {
    TextView count;
    Button buy;
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        uid = getIntent().getStringExtra("uid");
        // Opening this screen without a uid extra requires a signed-in user, because
        // getCurrentUser() is read directly.
        if (uid == null) {
            uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }

        count = findViewById(R.id.count);
        // This is a single read, so the text shows the count at opening and does not follow later
        // changes; a stored "42" shows as "Scans left: 42".
        FirebaseDatabase.getInstance().getReference("Marathi User").child(uid).child("count").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                count.setText(getString(R.string.scans_left, dataSnapshot.getValue(String.class)));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        buy = findViewById(R.id.buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen closes before Purchase opens; PurchaseTest expects Purchase to start
                // a new MainActivity with the uid when it is done.
                finish();
                Intent intent = new Intent(MainActivity.this, Purchase.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });
    }
}
