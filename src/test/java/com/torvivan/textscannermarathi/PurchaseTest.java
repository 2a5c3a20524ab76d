/*
 * Tests the Purchase screen against the in-memory database and against PlayBillingService, which
 * is registered as the billing service the library binds to. open() seeds a count of 40 for a uid,
 * starts Purchase for that uid and taps a pack button. The tests then check the toasts, the stored
 * count, the purchase log and the return to MainActivity. The database lives for the whole
 * process, so each case uses its own uid to keep counts and logs apart.
 */
package com.torvivan.textscannermarathi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    // The in-memory database's leaves, by path
    static Map<String, Object> database() {
        return ReflectionHelpers.getField(FirebaseDatabase.getInstance(), "leaves");
    }

    @Before
    public void playBillingServiceAnswersUnpaid() {
        // Any bindService call with the billing BIND intent for the com.android.vending package
        // now connects to PlayBillingService, which answers that nothing is owned and that no pack
        // can be bought.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Play"), new PlayBillingService());
    }

    private static Purchase open(String uid, int button) {
        database().put("Marathi User/" + uid + "/count", "40");
        Purchase purchase = Robolectric.buildActivity(Purchase.class, new Intent().putExtra("uid", uid)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        purchase.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return purchase;
    }

    private static void assertOpensMain(Purchase purchase, String uid) {
        Intent main = shadowOf(purchase).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(uid, main.getStringExtra("uid"));
        assertTrue(purchase.isFinishing());
    }

    @Test
    public void unpaidPackShowsItsErrorAndBackReturnsToMain() {
        Purchase purchase = open("unpaid", R.id.button3);
        // The service refuses the buy request, so the pack's own error toast shows and the count
        // stays at the seeded "40".
        assertEquals(purchase.getString(R.string.perror3), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(purchase).getNextStartedActivity());
        assertEquals("40", database().get("Marathi User/unpaid/count"));
        purchase.onBackPressed();
        assertOpensMain(purchase, "unpaid");
    }

    @Test
    public void answerThatCannotBeVerifiedIsRefused() {
        Purchase purchase = open("refused", R.id.button2);
        // The library's PURCHASE_FLOW_REQUEST_CODE is read by reflection so that this answer
        // arrives as the reply to its own purchase flow.
        purchase.onActivityResult(ReflectionHelpers.getStaticField(BillingProcessor.class, "PURCHASE_FLOW_REQUEST_CODE"), Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{purchaseToken:'t',productId:'com.marathitextscanner.pack200'}").putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
        shadowOf(Looper.getMainLooper()).idle();
        // There are two toasts: the click's refused buy request shows one, and the answer that
        // fails verification shows the second, again perror2; nothing is credited.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(purchase.getString(R.string.perror2), ShadowToast.getTextOfLatestToast());
        assertEquals("40", database().get("Marathi User/refused/count"));
        assertNull(shadowOf(purchase).getNextStartedActivity());
    }

    @Test
    public void eachCreditedPackAddsItsSizeAndLogsIt() {
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
        int[] sizes = {100, 200, 500, 1000};
        for (int i = 0; i < 4; i++) {
            String uid = "buyer" + i;
            Purchase purchase = open(uid, buttons[i]);
            // Play's answer reaches onActivityResult; behind the library's check, the activity's own handler gets the purchase
            purchase.onActivityResult(0, Activity.RESULT_OK, null);
            BillingProcessor processor = new BillingProcessor[] {purchase.bp1, purchase.bp2, purchase.bp3, purchase.bp4}[i];
            // The handler is taken by reflection and called as the library would call it after a
            // verified purchase; every pack gets the same "pack" id, so the size must come from
            // which processor was used.
            ReflectionHelpers.<BillingProcessor.IBillingHandler>getField(processor, "eventHandler").onProductPurchased("pack", null);
            shadowOf(Looper.getMainLooper()).idle();

            // Example: button2 is the 200 pack, so 40 + 200 gives "240" as the new count.
            String total = String.valueOf(40 + sizes[i]);
            assertEquals(total, database().get("Marathi User/" + uid + "/count"));
            assertTrue(ShadowToast.showedToast(sizes[i] + " scans added"));
            String prefix = "Marathi Purchase/" + uid + "/" + sizes[i] + " Pack/";
            // The log entry sits under a key the test cannot know in advance, so it is found by
            // its Status leaf and cut back to the entry's path ending in "/".
            String log = database().keySet().stream().filter(p -> p.startsWith(prefix) && p.endsWith("/Status")).findFirst().get().replace("Status", "");
            assertEquals("Sucessfull", database().get(log + "Status"));
            assertEquals("40", database().get(log + "initial count"));
            assertEquals(total, database().get(log + "final count"));
            assertOpensMain(purchase, uid);
        }
    }
}
