/*
 * Sells four in-app packs that add 100, 200, 500 or 1000 to a user's count, which is stored as a
 * string in Firebase under the user's uid. Each button records its pack number in the static pack
 * field and starts a Play Billing flow on that pack's own BillingProcessor. onActivityResult reads
 * pack, shows a blocking progress dialog and hands the result to the matching processor. Its
 * purchase handler reads the count once, writes back the increased value, consumes the product and
 * logs the purchase under a timestamp key. It then closes the dialog and returns to MainActivity
 * with the uid. A billing error only closes the dialog and shows a toast.
 */
package com.torvivan.textscannermarathi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Purchase extends AppCompatActivity {
    /**
     * One processor per pack, all built with the same license key. Each handler credits its own
     * fixed amount and consumes its own product ID, so purchase and consume for a pack must go
     * through the same processor.
     */
    BillingProcessor bp1;
    BillingProcessor bp2;
    BillingProcessor bp3;
    BillingProcessor bp4;
    /**
     * Shared by all four handlers. It is created in onActivityResult and closed either by the
     * Firebase success callback or by onBillingError. The error handlers check for null because
     * the field stays null until onActivityResult has run at least once.
     */
    ProgressDialog pDialog1;
    /**
     * Key under both the "Marathi User" and "Marathi Purchase" trees, and passed back to
     * MainActivity on every exit path.
     */
    String uid;
    /**
     * Play product IDs. Each one is used both to start its purchase and to consume it afterwards.
     */
    private static final String REQUEST100 = "com.marathitextscanner.pack100";
    private static final String REQUEST200 = "com.marathitextscanner.pack200";
    private static final String REQUEST500="com.marathitextscanner.pack500";
    private static final String REQUEST1000="com.marathitextscanner.pack1000";
    // Which pack (1-4) the running billing flow belongs to; picks the processor in onActivityResult
    public static int pack;
    Button btt1;
    Button btt2;
    Button btt3;
    Button btt4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_purchase);
        // Requires the launching intent to carry extras. With no extras bundle, getExtras()
        // returns null and this line throws a NullPointerException.
        uid=getIntent().getExtras().getString("uid");

        // Handler for the 100 pack. The count is read with a single-value listener, so the
        // increment runs once per purchase callback rather than on every later change to the node.
        bp1 = new BillingProcessor(this, getString(R.string.LICENSE_KEY), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull final String productId, @Nullable final TransactionDetails details) {
                // Holds the user's remaining count as a decimal string, not a number.
                final DatabaseReference myref = FirebaseDatabase.getInstance().getReference("Marathi User").child(uid).child("count");
                myref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                        Long cc;
                        // Parses the stored string. For example, "25" becomes 25, plus 100 gives
                        // 125, which is written back as "125". If the node is absent, getValue
                        // returns null and Long.parseLong throws a NumberFormatException.
                        cc=Long.parseLong(dataSnapshot.getValue(String.class));
                       final Long initial=cc;
                        cc=cc+100;
                        final Long total=cc;
                        // Written back as a string so the next read at the parse step sees the
                        // same format.
                        myref.setValue(String.valueOf(cc));
                        // Consuming the managed product lets the user buy the same pack again.
                        // Play does not offer an owned, unconsumed product for repurchase.
                        bp1.consumePurchase(REQUEST100);
                        Toast.makeText(getApplicationContext(),R.string.purchased1,Toast.LENGTH_SHORT).show();
                        Calendar cal = Calendar.getInstance();
                        // Builds a 14-digit key running from year down to second. It names this
                        // purchase's log node, so each purchase in a different second gets its own
                        // entry.
                        String s= new SimpleDateFormat("yyyyMMddhhmmss").format(cal.getTime());
                        DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference("Marathi Purchase");
                        // The log path is "Marathi Purchase"/uid/"100 Pack"/timestamp. The before
                        // and after counts are stored as strings, next to a status text.
                        databaseReference.child(uid).child("100 Pack").child(s).setValue("100 Pack");
                        databaseReference.child(uid).child("100 Pack").child(s).child("initial count").setValue(String.valueOf(initial));
                        databaseReference.child(uid).child("100 Pack").child(s).child("final count").setValue(String.valueOf(total));
                        databaseReference.child(uid).child("100 Pack").child(s).child("Status").setValue("Sucessfull");
                        // The dialog must be closed before finish(). The new MainActivity receives
                        // the uid so it can load the updated count.
                        pDialog1.dismiss();
                        finish();
                        Intent intent=new Intent(Purchase.this, MainActivity.class);
                        intent.putExtra("uid",uid);
                        startActivity(intent);


                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            // Called instead of onProductPurchased when the flow fails or is cancelled. The count
            // in Firebase is left unchanged.
            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                if (pDialog1 != null) {
                    pDialog1.dismiss();
                }
                Toast.makeText(Purchase.this,R.string.perror1, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onBillingInitialized() {
            }
        });

        // Same flow as the 100 pack, crediting 200 and consuming REQUEST200.
        bp2 = new BillingProcessor(this, getString(R.string.LICENSE_KEY), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull final String productId, @Nullable final TransactionDetails details) {
                final DatabaseReference myref = FirebaseDatabase.getInstance().getReference("Marathi User").child(uid).child("count");
                myref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                        Long cc;
                        // For example, "25" becomes 25, plus 200 gives 225, stored as "225".
                        cc=Long.parseLong(dataSnapshot.getValue(String.class));
                        final Long initial=cc;
                        cc=cc+200;
                        final Long total=cc;
                        myref.setValue(String.valueOf(cc));
                        bp2.consumePurchase(REQUEST200);
                        Toast.makeText(getApplicationContext(),R.string.purchased2,Toast.LENGTH_SHORT).show();
                        Calendar cal = Calendar.getInstance();
                        String s= new SimpleDateFormat("yyyyMMddhhmmss").format(cal.getTime());
                        DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference("Marathi Purchase");
                        databaseReference.child(uid).child("200 Pack").child(s).setValue("200 Pack");
                        databaseReference.child(uid).child("200 Pack").child(s).child("initial count").setValue(String.valueOf(initial));
                        databaseReference.child(uid).child("200 Pack").child(s).child("final count").setValue(String.valueOf(total));
                        databaseReference.child(uid).child("200 Pack").child(s).child("Status").setValue("Sucessfull");
                        pDialog1.dismiss();
                        finish();
                        Intent intent=new Intent(Purchase.this, MainActivity.class);
                        intent.putExtra("uid",uid);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                if (pDialog1 != null) {
                    pDialog1.dismiss();
                }
                Toast.makeText(Purchase.this,R.string.perror2, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onBillingInitialized() {
            }
        });
        // Same flow, crediting 500 and consuming REQUEST500.
        bp3 = new BillingProcessor(this, getString(R.string.LICENSE_KEY), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull final String productId, @Nullable final TransactionDetails details) {
                final DatabaseReference myref = FirebaseDatabase.getInstance().getReference("Marathi User").child(uid).child("count");
                myref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                        Long cc;
                        cc=Long.parseLong(dataSnapshot.getValue(String.class));
                        final Long initial=cc;
                        // For example, a stored count of 25 becomes 525.
                        cc=cc+500;
                        final Long total=cc;
                        myref.setValue(String.valueOf(cc));
                        bp3.consumePurchase(REQUEST500);
                        Toast.makeText(getApplicationContext(),R.string.purchased3,Toast.LENGTH_SHORT).show();
                        Calendar cal = Calendar.getInstance();
                        String s= new SimpleDateFormat("yyyyMMddhhmmss").format(cal.getTime());
                        DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference("Marathi Purchase");
                        databaseReference.child(uid).child("500 Pack").child(s).setValue("500 Pack");
                        databaseReference.child(uid).child("500 Pack").child(s).child("initial count").setValue(String.valueOf(initial));
                        databaseReference.child(uid).child("500 Pack").child(s).child("final count").setValue(String.valueOf(total));
                        databaseReference.child(uid).child("500 Pack").child(s).child("Status").setValue("Sucessfull");
                        pDialog1.dismiss();
                        finish();
                        Intent intent=new Intent(Purchase.this, MainActivity.class);
                        intent.putExtra("uid",uid);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                if (pDialog1 != null) {
                    pDialog1.dismiss();
                }
                Toast.makeText(Purchase.this,R.string.perror3, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onBillingInitialized() {
            }
        });

        // Same flow, crediting 1000 and consuming REQUEST1000.
        bp4 = new BillingProcessor(this, getString(R.string.LICENSE_KEY), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull final String productId, @Nullable final TransactionDetails details) {
                final DatabaseReference myref = FirebaseDatabase.getInstance().getReference("Marathi User").child(uid).child("count");
                myref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                        Long cc;
                        cc=Long.parseLong(dataSnapshot.getValue(String.class));
                        final Long initial=cc;
                        // For example, a stored count of 25 becomes 1025.
                        cc=cc+1000;
                        final Long total=cc;
                        myref.setValue(String.valueOf(cc));
                        bp4.consumePurchase(REQUEST1000);
                        Toast.makeText(getApplicationContext(),R.string.purchased4,Toast.LENGTH_SHORT).show();
                        Calendar cal = Calendar.getInstance();
                        String s= new SimpleDateFormat("yyyyMMddhhmmss").format(cal.getTime());
                        DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference("Marathi Purchase");
                        databaseReference.child(uid).child("1000 Pack").child(s).setValue("1000 Pack");
                        databaseReference.child(uid).child("1000 Pack").child(s).child("initial count").setValue(String.valueOf(initial));
                        databaseReference.child(uid).child("1000 Pack").child(s).child("final count").setValue(String.valueOf(total));
                        databaseReference.child(uid).child("1000 Pack").child(s).child("Status").setValue("Sucessfull");
                        pDialog1.dismiss();
                        finish();
                        Intent intent=new Intent(Purchase.this, MainActivity.class);
                        intent.putExtra("uid",uid);
                        startActivity(intent);

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                if (pDialog1 != null) {
                    pDialog1.dismiss();
                }
                Toast.makeText(Purchase.this,R.string.perror4, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onBillingInitialized() {
            }
        });
        // The four buttons map one-to-one, in order, to the 100, 200, 500 and 1000 packs.
        btt1 = findViewById(R.id.button1);
        btt2 = findViewById(R.id.button2);
        btt3 = findViewById(R.id.button3);
        btt4 = findViewById(R.id.button4);

        btt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before purchase() starts the flow, because onActivityResult uses
                // this value to pick which processor handles the returned result.
                pack=1;
                bp1.purchase(Purchase.this,REQUEST100);
            }
        });
        btt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the result to bp2.
                pack=2;
                bp2.purchase(Purchase.this,REQUEST200);
            }
        });

        btt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the result to bp3.
                pack=3;
                bp3.purchase(Purchase.this,REQUEST500);
            }
        });

        btt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the result to bp4.
                pack=4;
                bp4.purchase(Purchase.this,REQUEST1000);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each branch shows a non-cancelable dialog and then passes the result to one processor, so a
     * dialog stays up until that processor reports a purchase or an error. If pack is still 0
     * because no button was pressed in this process, no processor receives the result. Since pack
     * is static, it keeps its last value across instances of this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(pack==1) {
            pDialog1 = new ProgressDialog(this);
            pDialog1.setTitle(R.string.pleasewait);
            pDialog1.setMessage(getString(R.string.loading));
            pDialog1.setIndeterminate(false);
            pDialog1.setCancelable(false);
            pDialog1.show();
            bp1.handleActivityResult(requestCode, resultCode, data);
        }
        else if(pack==2)
        {
            pDialog1 = new ProgressDialog(this);
            pDialog1.setTitle(R.string.pleasewait);
            pDialog1.setMessage(getString(R.string.loading));
            pDialog1.setIndeterminate(false);
            pDialog1.setCancelable(false);
            pDialog1.show();
            bp2.handleActivityResult(requestCode,resultCode,data);
        }
        else if(pack==3)
        {
            pDialog1 = new ProgressDialog(this);
            pDialog1.setTitle(R.string.pleasewait);
            pDialog1.setMessage(getString(R.string.loading));
            pDialog1.setIndeterminate(false);
            pDialog1.setCancelable(false);
            pDialog1.show();
            bp3.handleActivityResult(requestCode,resultCode,data);
        }
        else if(pack==4)
        {
            pDialog1 = new ProgressDialog(this);
            pDialog1.setTitle(R.string.pleasewait);
            pDialog1.setMessage(getString(R.string.loading));
            pDialog1.setIndeterminate(false);
            pDialog1.setCancelable(false);
            pDialog1.show();
            bp4.handleActivityResult(requestCode,resultCode,data);
        }
        // Reached on every branch, including when pack matches none of the four values.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back navigation does not simply pop the stack. It finishes this screen and starts a fresh
     * MainActivity carrying the uid.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent intent=new Intent(Purchase.this, MainActivity.class);
        intent.putExtra("uid",uid);
        startActivity(intent);

    }

}
