/*
 * Signs a user in with a Google account and then with Firebase, makes sure the user has a scan
 * count in the database, and opens MainActivity for that user. A tap on the button starts the
 * account picker under RC_SIGN_IN. onActivityResult unpacks the chosen account and hands it to
 * firebaseAuthWithGoogle, which trades its id token for a Firebase sign-in. Only after one read of
 * Marathi User/<uid>/count, seeding it with "0" where it is missing, does the activity close and
 * pass the uid on.
 */
package com.torvivan.textscannermarathi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class GoogleSign extends AppCompatActivity {
    /**
     * Tags the picker's result so onActivityResult can tell it apart; results with any other
     * request code are ignored there.
     */
    private static final int RC_SIGN_IN = 9001;
    GoogleSignInClient mGoogleSignInClient;
    FirebaseAuth mAuth;
    Button signin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_sign);
        // The id token requested with the web client id is what firebaseAuthWithGoogle turns into
        // a credential; the email is asked for as well.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();

        signin = findViewById(R.id.signin);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult rethrows the task's failure as ApiException, as when the picker is
                // cancelled and returns no account; SignInTest expects the signin_failed toast in
                // that case.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Toast.makeText(GoogleSign.this, R.string.signin_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // The listener is bound to this activity, so the Tasks API drops it if the activity stops
        // before the sign-in completes.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    Toast.makeText(GoogleSign.this, R.string.signin_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                // A successful task has set the current user, so getUid has a user to read here.
                final String uid = mAuth.getCurrentUser().getUid();
                final DatabaseReference myref = FirebaseDatabase.getInstance().getReference("Marathi User").child(uid).child("count");
                myref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Only a missing count is seeded: a new user gets "0", while a returning
                        // user's "150" is left as it is.
                        if (dataSnapshot.getValue(String.class) == null) {
                            myref.setValue("0");
                        }
                        // Closing this activity before starting MainActivity keeps the sign-in
                        // screen out of the back stack, and the uid extra spares MainActivity from
                        // asking FirebaseAuth again.
                        finish();
                        Intent intent = new Intent(GoogleSign.this, MainActivity.class);
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }
        });
    }
}
