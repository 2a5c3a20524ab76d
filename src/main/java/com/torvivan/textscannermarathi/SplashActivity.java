/*
 * Shows a splash screen for two seconds, then routes the user. The first launch ever goes to Help.
 * Later launches go to MainActivity if a Firebase user is signed in, otherwise to GoogleSign. The
 * delay runs on a background thread that onDestroy interrupts, which cancels the navigation if the
 * screen is destroyed first.
 */
package com.torvivan.textscannermarathi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class SplashActivity extends Activity {
    private Thread splashthread;
    /**
     * Null means the routing decision has not been made yet. openNextScreen checks this, so it
     * acts only once per activity instance.
     */
    private Boolean firstTime = null;
    FirebaseUser currentFirebaseUser;
    AdRequest adRequest;
    AdView mAdView;
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Read once at creation, so the routing below uses the sign-in state as it was when the
        // splash started.
        currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");


        // Both branches wait 2000 ms. The connected branch posts openNextScreen to the UI thread,
        // while the other branch calls it directly on the worker thread.
        if(isNetworkConnected())
        {
            splashthread = new Thread() {
                @Override
                public void run() {
                    try {
                        synchronized (this) {
                            // wait needs the thread's own monitor, hence the synchronized block.
                            // An interrupt from onDestroy ends the wait early with an
                            // InterruptedException.
                            wait(2000);
                        }
                    } catch (InterruptedException e) {
                        // Returning here skips navigation entirely when the splash was destroyed
                        // during the delay.
                        return;
                    }
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openNextScreen();
                        }

                    });
                }
            };
            splashthread.start();
        }
        else
        {

            splashthread = new Thread() {
                @Override
                public void run() {
                    try {
                        synchronized (this) {
                            wait(2000);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                    openNextScreen();

                }
            };
            splashthread.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending navigation if the activity is torn down before the two seconds pass.
        splashthread.interrupt();
        super.onDestroy();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active NetworkInfo counts as connected; its connection state is not checked beyond
        // null.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else {
            return true;
        }
    }



    private void openNextScreen() {
        if (firstTime == null) {
            SharedPreferences mPreferences = this.getSharedPreferences("first_time", Context.MODE_PRIVATE);
            // The default true makes the very first run take the Help branch. Writing false means
            // later runs skip it.
            firstTime = mPreferences.getBoolean("firstTime", true);
            if (firstTime) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("firstTime", false);
                editor.apply();
                finish();
                Intent intent=new Intent(SplashActivity.this, Help.class);
                // Help receives the value 11 under the key "vall".
                intent.putExtra("vall", 11);
                startActivity(intent);
            }
            else
            {
                finish();
                // MainActivity is started here without a uid extra. GoogleSign is shown only when
                // no Firebase user is signed in.
                if(currentFirebaseUser!=null)
                {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
                else
                {
                    startActivity(new Intent(SplashActivity.this, GoogleSign.class));
                }
            }

        }
    }
}
