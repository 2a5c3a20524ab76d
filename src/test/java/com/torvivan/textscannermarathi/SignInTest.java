/*
 * Tests GoogleSign and MainActivity against the in-process FirebaseAuth and the in-memory
 * database. signIn drives the whole sign-in: it taps the button and answers the picker intent the
 * activity started. It then idles the main looper so the auth task and the count read finish, and
 * returns the activity GoogleSign started next, or null if it stayed.
 */
package com.torvivan.textscannermarathi;

import static com.torvivan.textscannermarathi.PurchaseTest.database;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    // Answers the started sign-in intent as Play services' account picker would; returns where GoogleSign went.
    private static Intent signIn(Intent answer) {
        GoogleSign activity = Robolectric.setupActivity(GoogleSign.class);
        activity.findViewById(R.id.signin).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // receiveResult delivers the answer under the request code the picker was started with; a
        // null answer is sent as RESULT_CANCELED with no data.
        shadowOf(activity).receiveResult(picker, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent signIn(String token) throws JSONException {
        // The token goes into tokenId, and the in-process FirebaseAuth derives the uid from the id
        // token, so the same token always signs in the same user.
        return signIn(new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{id:'1',tokenId:'" + token
                + "',email:'a@example.com',expirationTime:'9999999999',obfuscatedIdentifier:'x',grantedScopes:['email']}")));
    }

    @Test
    public void newUserGetsCountZeroAndReturningUserKeepsHis() throws JSONException {
        Intent main = signIn("new-user");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(uid, main.getStringExtra("uid"));
        assertEquals("0", database().get("Marathi User/" + uid + "/count"));

        // A count set between sign-ins must survive a second sign-in with the same token.
        database().put("Marathi User/" + uid + "/count", "150");
        assertEquals(uid, signIn("new-user").getStringExtra("uid"));
        assertEquals("150", database().get("Marathi User/" + uid + "/count"));
    }

    @Test
    public void cancelledSignInStaysWithAMessage() {
        // With no account in the result, GoogleSign catches the ApiException, shows the toast and
        // starts nothing.
        assertNull(signIn((Intent) null));
        assertEquals("Sign-in failed, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenShowsCountAndOpensPurchase() {
        database().put("Marathi User/main-uid/count", "42");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("uid", "main-uid")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scans left: 42", ((TextView) main.findViewById(R.id.count)).getText().toString());
        main.findViewById(R.id.buy).performClick();
        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(Purchase.class.getName(), purchase.getComponent().getClassName());
        assertEquals("main-uid", purchase.getStringExtra("uid"));

        // After this sign-in, a MainActivity opened without a uid extra falls back to the current
        // user's uid.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("main", null));
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buy).performClick();
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), shadowOf(main).getNextStartedActivity().getStringExtra("uid"));
    }
}
