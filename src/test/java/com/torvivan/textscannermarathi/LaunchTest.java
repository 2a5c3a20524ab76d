/*
 * Checks, under Robolectric, where the splash screen leads on each launch and what the guide
 * shows. launch() waits out the splash's delay and reports the next screen as its short class name
 * followed by its vall extra, so ".Help11" means Help opened with vall 11. The first test chains
 * launches whose results depend on what earlier launches and the sign-in left behind, so the order
 * of its steps matters.
 */
package com.torvivan.textscannermarathi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static String launch() throws InterruptedException {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The splash is expected to move on only after this real-time wait and after the main
        // looper's queued work has run.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getShortClassName() + next.getIntExtra("vall", 0);
    }

    @Test
    public void firstRunOpensTheGuideThenSignInOrMain() throws InterruptedException {
        // FirebaseAuth keeps its instance and user in a static field for the whole process;
        // clearing it means no user is signed in when the launches start.
        ReflectionHelpers.setStaticField(FirebaseAuth.class, "instance", null);
        // A splash destroyed before its delay ends must start nothing.
        SplashActivity left = Robolectric.buildActivity(SplashActivity.class).setup().destroy().get();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(left).getNextStartedActivity());
        assertEquals(".Help11", launch());
        assertEquals(".GoogleSign0", launch());
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        assertEquals(".MainActivity0", launch());
    }

    @Test
    public void guideShowsFourSlidesThenOpensSignIn() {
        Help help = Robolectric.buildActivity(Help.class, new Intent().putExtra("vall", 11)).setup().get();
        ViewPager pager = help.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // The slide images are expected in the order a1, a2, a4, a3, while the titles run from 1
        // to 4.
        int[] images = {R.drawable.a1, R.drawable.a2, R.drawable.a4, R.drawable.a3};
        int[] titles = {R.string.title1, R.string.title2, R.string.title3, R.string.title4};
        for (int i = 0; i < 4; i++) {
            View slide = (View) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(images[i], shadowOf(((ImageView) slide.findViewById(R.id.imgg1)).getDrawable()).getCreatedFromResId());
            assertEquals(help.getString(titles[i]), ((TextView) slide.findViewById(R.id.heading)).getText().toString());
        }
        help.findViewById(R.id.next).performClick();
        assertEquals(GoogleSign.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());
    }
}
