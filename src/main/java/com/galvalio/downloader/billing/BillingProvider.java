/*
 * Keeps one process-wide billing provider, chosen by store in create and returned by getInstance
 * afterwards. Callers set a listener on it, pass on activity lifecycle calls, ask for prices and
 * start purchases by coin index. Subclasses override the empty lifecycle hooks as they need, and
 * they report results through the shared listener field.
 */
package com.galvalio.downloader.billing;

import android.app.Activity;

import com.galvalio.downloader.billing.amazon.AmazonBillingProvider;
import com.galvalio.downloader.billing.google.GoogleBillingProvider;
import com.galvalio.downloader.util.ActionType;

public abstract class BillingProvider {
    /**
     * Stays null until create is first called.
     */
    private static BillingProvider instance;
    protected BillingListener listener;

    public static BillingProvider getInstance() {
        return instance;
    }

    /**
     * Builds the Amazon provider for the Amazon store, else the Google one, and replaces any earlier
     * instance.
     */
    public static void create(Activity act) {
        instance = ActionType.isAmazon(act) ? new AmazonBillingProvider() : new GoogleBillingProvider(act);
    }

    public abstract void purchase( Activity act,int coins);


    public void onCreate( Activity act) {

    }

    public void onResume( Activity act) {

    }


    abstract public void loadPrices();

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

}
