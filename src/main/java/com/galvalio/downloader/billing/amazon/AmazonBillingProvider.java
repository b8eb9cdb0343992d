/*
 * Sells a fixed list of products through the Amazon purchasing service and reports back through
 * the shared listener. onCreate registers a purchasing listener that forwards purchase updates.
 * Each onResume then asks the service for user data, product data for every SKU and purchase
 * updates. setProducts stores the returned catalogue and signals onReady. loadPrices formats the
 * stored products' prices with the currency set through setCurrency. purchase maps a coin index to
 * a SKU and only buys it once the catalogue holds that SKU.
 */
package com.galvalio.downloader.billing.amazon;

import android.app.Activity;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.RequestId;
import com.galvalio.SCObj;
import com.galvalio.downloader.R;
import com.galvalio.downloader.billing.BillingProvider;
import com.galvalio.downloader.util.LocaleUtils;

import util.log.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AmazonBillingProvider  extends BillingProvider {
    /**
     * Product identifiers in a fixed order. purchase and getProducts treat an array index as a
     * position in this list, so reordering it changes which product each coin index buys.
     */
    public static final String[] skus = {
            SCObj.SCDec("ScKit-da2337b130b842026b710567c749fe0f6c56fd6b382325f24590296f244e681f","ScKit-4a907691f01da4c1"),
            SCObj.SCDec("ScKit-da2337b130b842026b710567c749fe0fd5f748417920b008792b6ff73f320585","ScKit-4a907691f01da4c1"),
            SCObj.SCDec("ScKit-da2337b130b842026b710567c749fe0ff48299513297bf5b04a4174f79670d06","ScKit-4a907691f01da4c1"),
            SCObj.SCDec("ScKit-da2337b130b842026b710567c749fe0f6dabc2a0ba856b6c72c711b7283ca6da","ScKit-4a907691f01da4c1"),
            SCObj.SCDec("ScKit-da2337b130b842026b710567c749fe0f04b20f1fac98a5f57606066342375d50","ScKit-4a907691f01da4c1"),
            SCObj.SCDec("ScKit-da2337b130b842026b710567c749fe0f7989d7a96aafa53b9c15cda5183d5cb1a77cf76bd10ffe34fc7235be9b945f41","ScKit-4a907691f01da4c1"),
    };

    /**
     * Keyed by SKU and empty until setProducts replaces it, so hasProduct is false for every SKU
     * before then.
     */
    Map<String, Product> products =new HashMap<>();
    /**
     * Empty until setCurrency is called. It is passed to LocaleUtils.removeDecimalSuffix when
     * prices are formatted.
     */
    String currency = "";

    /**
     * Set only by setProducts. It lets purchase tell a catalogue that is still loading from a
     * product that is missing.
     */
    boolean loaded = false;
    // Exits the app when the named class cannot be loaded
    public static void checkPkg() {try {Class.forName("c o m . . d o w n l o a d e r . d . a . a ".replace(" ",""));} catch (Exception e){System.exit(0);}}


    @Override
    public void purchase(Activity act, int coins) {
        // coins indexes skus directly, so a value outside 0..5 throws
        // ArrayIndexOutOfBoundsException before the map is checked.
        if(hasProduct(skus[coins])) {
           RequestId requestId= PurchasingService.purchase(skus[coins]);
            Logger.debug(SCObj.SCDec("ScKit-3edf79e461ef8b8932aed1c95a5c425a5ee4c9f60314418844e9d20b0cd84692c5f57284fd696c5dc209f4956e9820dc","ScKit-9663f898f5fc6267") + requestId+SCObj.SCDec("ScKit-c31ba8dbe0a1a0ebc1f303a2b6cc6166","ScKit-9663f898f5fc6267"));
        }else{
           // The product was not found. If no catalogue has arrived yet, the user is told
           // verification is running. Otherwise the SKU is absent from the loaded map and a
           // generic error is shown.
           if(!isLoaded()) {
               Logger.info(SCObj.SCDec("ScKit-853297484eaf1f672dc99f539e2db55b","ScKit-9663f898f5fc6267"), SCObj.SCDec("ScKit-a58a05f2478fa703eda624dddeb9108447f40d0f9f99162d84dd2733afc9e6e5","ScKit-9663f898f5fc6267"));
               Toast.makeText(act, R.string.verification_running, Toast.LENGTH_SHORT).show();
           }else{
               Logger.info(SCObj.SCDec("ScKit-853297484eaf1f672dc99f539e2db55b","ScKit-9663f898f5fc6267"), SCObj.SCDec("ScKit-8f968c431f85793bf0d95b64dcfe934b991c0b0fbacf4713de7e82f010afcefe","ScKit-9663f898f5fc6267"));
               Toast.makeText(act, R.string.error_oops_try_again, Toast.LENGTH_SHORT).show();
           }
        }

    }
    /**
     * Replaces the whole product map rather than merging, and signals onReady on every call.
     */
    public void setProducts(Map<String, Product> map){
        loaded = true;
        products = map;
        if(listener != null)
            listener.onReady();
    }



    public boolean hasProduct(String sku){
        return products.keySet().contains(sku);
    }
    @Override
    public void loadPrices() {
        // Prices are reported in the order getProducts returns them, which follows the skus array.
        Product[] mproducts = getProducts();
        String[] prices= new String[mproducts.length];
        for(int i=0; i< mproducts.length; i++){
            prices[i] = LocaleUtils.removeDecimalSuffix(mproducts[i].getPrice(), getCurrency());
            Logger.debug(SCObj.SCDec("ScKit-44aa57f9a290fd7ad7dca2685f959cfdc7f27f80133c629ac0522dd08136f1a11885c0dea1f81188d972647a358a4090","ScKit-9663f898f5fc6267") + prices[i]);
        }
      if(listener != null)
          listener.onPricesLoaded(prices);
    }


    @Override
    public void onCreate( Activity act) {
        super.onCreate(act);
        // Registers with the application context. Every purchase update is forwarded as
        // onPurchasesChanged when a listener is set.
        PurchasingService.registerListener(act.getApplicationContext(), new AmazonPurchasingListener() {
            @Override
            public void onPurchasesUpdated() {
                if(listener != null)
                    listener.onPurchasesChanged();
            }
        });
        Logger.debug(SCObj.SCDec("ScKit-23639c35f23cd72f7fa4ea6d256b0776c5f57284fd696c5dc209f4956e9820dc","ScKit-9663f898f5fc6267") + PurchasingService.IS_SANDBOX_MODE);
    }
    public void setCurrency(String curr)
    {
        currency = curr;
    }
    @Override
    public void onResume( Activity act) {

        super.onResume(act);
        // Every resume repeats these three requests. Their answers arrive later, through the
        // listener registered in onCreate.
        PurchasingService.getUserData();

        final Set<String> productSkus = new HashSet<String>(Arrays.asList(skus));

        Logger.info(SCObj.SCDec("ScKit-853297484eaf1f672dc99f539e2db55b","ScKit-9663f898f5fc6267"), SCObj.SCDec("ScKit-b9efd817d301565bf1571b23e6b26c47279f89d4e0ea60e6f0a5137379abc80c","ScKit-9663f898f5fc6267"));
        PurchasingService.getProductData(productSkus);
        // false asks only for updates since the last sync, not the full purchase history.
        PurchasingService.getPurchaseUpdates(false);

    }

    public  Product[] getProducts(){
        // The array is sized by the map but filled by position in skus. For example, a map holding
        // 3 products makes the loop look up only skus[0] to skus[2], and a slot stays null when
        // that SKU is not in the map.
        Product[] productList = new Product[products.size()];
        for(int i=0; i<products.size(); i++){
            // Stops before indexing past skus if the map holds more entries than there are SKUs.
            if(i>=skus.length)break;
          Product p=  products.get(skus[i]);
          if(p!=null)
            productList[i] = p;
        }
        return productList;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
