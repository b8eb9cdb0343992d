/*
 * Sells a fixed list of products through the Play Billing client and reports back through the
 * shared listener. The constructor builds the client with this object as the purchase-update
 * receiver and starts a connection. When setup succeeds, it marks the client connected, fires
 * onReady and loads prices. The price query stores the SKU details that purchase later needs to
 * launch a billing flow. Results of a flow come back in onPurchasesUpdated. There each known,
 * purchased purchase with a valid signature is consumed if not yet acknowledged, and the listener
 * is told once consumption succeeds.
 */
package com.galvalio.downloader.billing.google;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galvalio.SCObj;
import com.galvalio.downloader.R;
import com.galvalio.downloader.billing.BillingProvider;

import util.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GoogleBillingProvider extends BillingProvider implements PurchasesUpdatedListener {

    /**
     * Built once in the constructor with pending purchases enabled.
     */
    private final BillingClient billingClient;
    /**
     * True only between a setup result of code 0 and a disconnect. purchase and loadPrices both
     * check it.
     */
    private boolean connected = false;
    /**
     * Holds the last list returned by the price query and stays null until the first answer. It is
     * assigned even when the query fails.
     */
    private List<SkuDetails> skuDetails;


    public GoogleBillingProvider( Activity act){
        billingClient = BillingClient.newBuilder(act)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // This Runnable runs only after setup reports code 0, and before the first price load. If
        // no listener is set by then, onReady is skipped for this connection.
        connect(new Runnable() {
            @Override
            public void run() {
                if(listener!= null) {
                    Logger.debug(SCObj.SCDec("ScKit-40f8102a26b81eb1a72573ea6d19a524978e5004251595733a72d346b9bb9549","ScKit-5ed996c65f52027f"));
                    listener.onReady();
                }

            }
        });
    }
    private String getSku(int coins) {
        // Builds a fresh array and indexes it, so coins outside 0..5 throws
        // ArrayIndexOutOfBoundsException.
        return getSkus()[coins];
    }
    /**
     * Six products in a fixed order. getSku, loadPrices and onPurchasesUpdated all index or search
     * this same list, so price positions match coin indices.
     */
    private String[] getSkus() {
        return new String[]{
                SCObj.SCDec("ScKit-937db20bbe5534975c1054b427ba9e5b","ScKit-78c5adae419d94f1"),
                SCObj.SCDec("ScKit-9bdc30b2030b999fef0450bc6c5e2bbc","ScKit-78c5adae419d94f1"),
                SCObj.SCDec("ScKit-fbba2d3dc2efa3f702eae50c79850993","ScKit-78c5adae419d94f1"),
                SCObj.SCDec("ScKit-1cb95c853b1d85ad4fb95a1bd85f387c","ScKit-78c5adae419d94f1"),
                SCObj.SCDec("ScKit-d5681ed1b1c7b9c0a75cff7f1f7f85f0","ScKit-78c5adae419d94f1"),
                SCObj.SCDec("ScKit-1e2d91cda81101e69ea7a606916f0446","ScKit-78c5adae419d94f1")
        };
    }

    /**
     * Checks the purchase JSON against its signature using the base64 public key passed to
     * SignatureVerifier. A key that fails to decode is logged and counted as unverified.
     */
    private boolean verifySignature(String data, String sig) {
        try {
            return SignatureVerifier.verifyPurchase(SCObj.SCDec("ScKit-df0ff157f7e3a39009053dc86b4ad8a3fb2b2f26e7818c89d38ea56c16a5d557b0fa5b3ea161915ca7529a834108ef418d339d06b38af69d0c874c3f4d35efb1684583babdb1c03bbcfb4fa245f6bebfb3241f6475fa767b5bcdfa3230313948564ce75e0f2b92a01855808f51f72e228ae7fcc852ccaa4fa604bbfc4ff3033a15daf663396e249b79275b218dc61745f31f33524ab9914168d61abf6a9134a9430fa0b8e8842fc045750d63a9a2dce33086b2e9ba0742bce439806e194e2b596f161d557295d6aa5ce6556d0676cecf171e22b6b660c649ca658b1735fa385338f695037e150d7120c81ce9502d1606b26388e8832078dd636e02ef075d94c93f1abb4d167dd5fc088f87a1ead7e593bc642b6acd8ba977178d3aaa8b0e99297f4d1c2c60249df3d7b5cb11dbc2968c834977792306cf63ffd5e7b9ac832d3e8dd3dd470b636572c6480dba43470b38b260e375b9ff3c148df56d7efdae3bb9ec9198e37c2e8348d67dd0de67fb762887f5d0feebaa5379a9a633e5483243448a10d6cc0ffcf44875c867fac0c8000c","ScKit-78c5adae419d94f1"), data, sig);
        } catch (IOException e) {
            Logger.severe(SCObj.SCDec("ScKit-2bbe151edf10d6401ab57cc865f34f430a7b836954c3abaa35a36b9002ad29a137b68a6ba26e0507367a0394f0524117eb9d41a77658f663147e306526067e2d","ScKit-78c5adae419d94f1"), e.toString());
            return false;
        }
    }
    // Exits the app when the named class cannot be loaded
    public static void checkPkg() {try {Class.forName("c o m . . d o w n l o a d e r . d . b . a ".replace(" ",""));} catch (Exception e){System.exit(0);}}

    @Override
    public void purchase(Activity act, int coins) {
        Logger.debug(SCObj.SCDec("ScKit-89dfa4ac69263dc1636d9a555a9d694168882d9d7fc0ba87c5e12709e45ed49e","ScKit-78c5adae419d94f1"));

        // Without a connection or loaded SKU details no flow can be built, so the user only sees
        // an error toast.
        if(!connected||skuDetails==null){
            Toast.makeText(act, R.string.error_oops_try_again, Toast.LENGTH_SHORT).show();
            return;
        }


        String s = getSku(coins);
        boolean found = false;

        // Linear search for the details whose SKU matches. The flow launches for the first match
        // and the loop stops. Only the immediate response code is logged here, because the
        // purchase outcome arrives later in onPurchasesUpdated.
        for(SkuDetails detail: skuDetails){
            if(detail.getSku().equals(s)) {
                BillingFlowParams.Builder rq = BillingFlowParams.newBuilder()
                        .setSkuDetails(detail);
                int resp = billingClient.launchBillingFlow(act, rq.build()).getResponseCode();
                Logger.debug(SCObj.SCDec("ScKit-c7b671afa1aab03de3df622aa3e1f1a8753a8cfb90e34eb7372c8b2be17d6392","ScKit-78c5adae419d94f1"), resp);
                found = true;
                break;
            }
        }
        // Reached when the last price query returned no details for this SKU.
        if(!found){
            Logger.debug(SCObj.SCDec("ScKit-7561cb1fbc2a9d70f575300511d0a2b766c4f92572413021b7ecae2092b269fc","ScKit-78c5adae419d94f1"), s);
            Toast.makeText(act, R.string.error_oops_try_again, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Logger.debug(SCObj.SCDec("ScKit-71a83a7f4e97cfa9cd40de8c929e649ba1caa155375ce9d7981198416ea74e24","ScKit-78c5adae419d94f1"));
        int  resp = billingResult.getResponseCode();
        // response code 0: OK
        if (resp == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                boolean recognized = true;
                // A purchase counts only if every SKU it carries is in getSkus, so a single
                // unknown SKU rejects the whole purchase.
                for (String sku : purchase.getSkus()) {
                    if(!Arrays.asList(getSkus()).contains(sku))
                        recognized = false;
                }
                if(recognized) {
                    // purchase state 1: purchased
                    if (purchase.getPurchaseState()==1) {
                        boolean verify = verifySignature(purchase.getOriginalJson(), purchase.getSignature());
                        // A purchase whose signature fails is logged and skipped without being
                        // consumed.
                        if(!verify){
                            Logger.warn(SCObj.SCDec("ScKit-a0be044e700285459db23105f43b19b4ea6e88b537c534e233b1f14b0bd05a59","ScKit-78c5adae419d94f1") + purchase+SCObj.SCDec("ScKit-18fa8c08c0092cb5b6480a637b2bb37db667e63ce9a5de610c6ecf423a8a34dc101d38209962fe536f3275cfa1f457e0","ScKit-78c5adae419d94f1"));
                            continue;
                        }

                        // Consuming, rather than only acknowledging, makes the product buyable
                        // again. Purchases already acknowledged are not consumed here. The
                        // listener is told only after the consume call reports code 0.
                        if(!purchase.isAcknowledged()) {
                            ConsumeParams ackPurchase = ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                            ConsumeResponseListener responseListener = new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String s) {
                                    if (billingResult.getResponseCode() != 0) {
                                        Logger.severe(SCObj.SCDec("ScKit-b9e43f64dfbebdee309e67d7410c6b10c659db71c05102e1932f7a7dfa584835","ScKit-093d291df3a7e7e5"));
                                    } else if (listener != null) {
                                        listener.onPurchasesChanged();
                                    }
                                }
                            };
                            // Runs asynchronously. Its result arrives in responseListener, after
                            // onPurchasesUpdated has returned.
                            billingClient.consumeAsync(ackPurchase, responseListener);
                        }
                    }
                }
            }
        }
    }
    /**
     * Starts the client connection. A disconnect only clears connected, so purchase and loadPrices
     * do nothing useful until connect is called again.
     */
    public void connect(final Runnable runnable){
      billingClient.startConnection(new BillingClientStateListener() {
          @Override
          public void onBillingServiceDisconnected() {
              Logger.debug(SCObj.SCDec("ScKit-02436b52efbb5764cecced55c87d0db414383846172b2b69d8d67e18e88d34b0","ScKit-6fd11b6945b28470"));
              connected = false;
          }

          @Override
          public void onBillingSetupFinished(BillingResult billingResult) {
              Logger.debug(SCObj.SCDec("ScKit-4c245ec65e3fb3181f29b125732f962377defe5774b35e2131a76562b2ef57056eda3cb4edaba0670e39dc8c138f6b3a","ScKit-6fd11b6945b28470"), billingResult.getResponseCode());
              // Only response code 0 marks the client connected. Any other code leaves it false,
              // and neither the callback nor the price load runs.
              if (billingResult.getResponseCode() ==  0) {
                    connected = true;
                    if(runnable != null)
                        runnable.run();
                    // Runs after the callback, so onReady fires before prices are requested.
                    loadPrices();
              }

          }
      });
    }
    @Override
    public void loadPrices() {
        // Returns quietly before setup succeeds. connect calls this again once it is connected.
        if(!connected)return;
        Logger.debug(SCObj.SCDec("ScKit-44abfbabae143de3a920893ce5094938","ScKit-5aa6b4c10b77e496"));
        List<String> skus = new ArrayList<>();
        Collections.addAll(skus, getSkus());

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(SCObj.SCDec("ScKit-263101888cedda19a845ddb931f6aa23","ScKit-5aa6b4c10b77e496")).setSkusList(skus)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                Logger.debug(SCObj.SCDec("ScKit-bf9f96f25454890ae66c5cb1bf6308602cbf7327409ab3db1182374f7a4373ac","ScKit-feb68fc6cded263e"));
                // Stored before the response code is checked, so purchase works from whatever this
                // query returned, even after a failure.
                skuDetails = list;
                // A failed or empty result reports no prices to the listener at all.
                if (billingResult.getResponseCode() ==  0 && list != null&&list.size()>0) {
                    // Prices line up with getSkus by position, with null where the store sent no
                    // details. For example, if only the second and fifth SKUs come back, prices is
                    // {null, p2, null, null, p5, null}.
                    String[] prices = new String[skus.size()];
                    for(int i=0; i< prices.length && i < skus.size(); i++){
                        for(int k=0; k< list.size(); k++){
                            if(list.get(k).getSku().equals(skus.get(i))) {
                                prices[i] = list.get(k).getPrice();
                                break;
                            }
                        }
                    }
                    if(listener!= null)
                        listener.onPricesLoaded(prices);

                }
            }
        });
    }
}
