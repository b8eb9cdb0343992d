/*
 * Exercises the donation screen under the two billing providers that BillingProvider.getInstance()
 * can return, asserting which one is active, which toast each button click produces and what the
 * button labels read. Each test drives the activity through start, select, idle and click, then
 * reads toasts through ShadowToast. The Amazon cases set the installer package before start(), so
 * the activity the test builds gets the Amazon provider.
 */
package com.galvalio.downloader;

import android.os.Bundle;

import com.amazon.device.iap.internal.ResponseContext;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.galvalio.downloader.billing.BillingProvider;
import com.galvalio.downloader.billing.amazon.AmazonBillingProvider;
import com.galvalio.downloader.billing.google.GoogleBillingProvider;
import com.galvalio.downloader.ui.DonationFragment;
import com.galvalio.downloader.ui.navigation.NavigationItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DonationTest extends AppTestBase {

    /**
     * Resource ids of the six donation buttons in screen order; index i pairs with label i in the
     * first test.
     */
    private static final int[] BUTTONS = {R.id.donation_button1, R.id.donation_button2, R.id.donation_button3,
            R.id.donation_button4, R.id.donation_button5, R.id.donation_button6};

    private String click(int button) {
        activity.findViewById(button).performClick();
        idle();
        // ShadowToast keeps the latest toast across steps, so a click that shows no toast of its
        // own returns the text of an earlier one.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void installedFromAmazon() {
        // Sets the installer package that, as the second test asserts, leads
        // BillingProvider.getInstance() to return an AmazonBillingProvider.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(
                "com.galvalio.downloader", "com.amazon.venezia");
    }

    /** Hands a purchase-updates answer to the listener the provider registered with the store. */
    private static void purchaseUpdate(boolean canceled) {
        // The single receipt carries the canceled flag that the thanks test toggles, and idle()
        // lets the answer reach the screen before the caller checks toasts.
        new ResponseContext().a(new PurchaseUpdatesResponse(new RequestId(),
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, Collections.singletonList(new Receipt("r1", canceled))));
        idle();
    }

    @Test
    public void sixPlaceholderButtonsAndUnavailablePlayStoreRefuses() {
        start();
        select(NavigationItem.DONATIONS);
        assertTrue(shown() instanceof DonationFragment);
        // Without the Amazon installer set, the Google provider is the one in use.
        assertTrue(BillingProvider.getInstance() instanceof GoogleBillingProvider);
        int[] labels = {R.string.donation_button_1_euro, R.string.donation_button_2_euro, R.string.donation_button_3_euro,
                R.string.donation_button_4_euro, R.string.donation_button_5_euro, R.string.donation_button_6_euro};
        for (int i = 0; i < 6; i++) {
            assertEquals(activity.getString(labels[i]), text(activity.findViewById(BUTTONS[i])));
        }
        // Setup reported BILLING_UNAVAILABLE: no connection, no prices, so the click only explains.
        assertEquals(activity.getString(R.string.error_oops_try_again), click(R.id.donation_button3));
        // No activity was started, so the click launched no purchase flow.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void amazonStoreWaitsForProductsThenRefusesUnpaid() {
        installedFromAmazon();
        start();
        select(NavigationItem.DONATIONS);
        // The app comes back on this screen: a new activity builds a new provider, and the restored screen
        // is there once resumed, before the store's answers have run.
        Bundle state = new Bundle();
        // Saving state before destroy and handing the same Bundle to create, restoreInstanceState
        // and postCreate rebuilds the activity on the donation screen.
        controller.pause().saveInstanceState(state).stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).create(state).start()
                .restoreInstanceState(state).postCreate(state).resume();
        activity = controller.get();
        assertTrue(BillingProvider.getInstance() instanceof AmazonBillingProvider);
        // This click comes before the store has answered, so the screen reports that verification
        // is still running instead of refusing.
        assertEquals(activity.getString(R.string.verification_running), click(R.id.donation_button1));
        // The answers (no user data, no products) have arrived now: nothing can be bought, labels stay.
        controller.visible();
        // With no products known, any button, here the last one, now gets the generic error.
        assertEquals(activity.getString(R.string.error_oops_try_again), click(R.id.donation_button6));
        assertEquals(activity.getString(R.string.donation_button_6_euro), text(activity.findViewById(R.id.donation_button6)));
    }

    @Test
    public void thanksToastWhenPurchasesChange() {
        installedFromAmazon();
        start();
        select(NavigationItem.DONATIONS);
        // Counts toasts instead of reading the latest, because a canceled receipt must add none at
        // all.
        int toasts = ShadowToast.shownToastCount();
        purchaseUpdate(true);
        assertEquals(toasts, ShadowToast.shownToastCount());
        purchaseUpdate(false);
        assertEquals(activity.getString(R.string.donation_thanks), ShadowToast.getTextOfLatestToast());
    }
}
