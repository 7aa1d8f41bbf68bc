/*
 * Wraps the Checkout billing library in one lazily created shared object that sells a single
 * subscription product. init builds the app-wide Billing and Checkout once and connects.
 * createActivity binds an ActivityCheckout to the current screen, and startCheckoutActivity starts
 * it and registers the purchase flow that forwards results to a PurchaseListener. purchase,
 * loadActivityInventory and onCheckoutActivityResult all use that activity checkout, so they need
 * createActivity to have run first. onCheckoutDestroy then stops it and drops the listener.
 */
package app.recordtv.library.payement;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.Arrays;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Products;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;

public class ITVBilling {

    private ITVBilling() {

    }

    private static ITVBilling itvBilling;

    /**
     * Creates the instance on the first call only, so every caller shares the Billing, Checkout
     * and listener state held below.
     */
    public static ITVBilling getInstance(){
        if(itvBilling == null){
            itvBilling = new ITVBilling();
        }
        return itvBilling;
    }


    /**
     * billing and checkout are app-wide and set once by init; activityCheckout is replaced on each
     * createActivity call.
     */
    private Billing billing;
    private Checkout checkout;
    private ActivityCheckout activityCheckout;
    /**
     * Set by startCheckoutActivity and cleared by onCheckoutDestroy; all callbacks read this field
     * when they fire, not when they were registered.
     */
    PurchaseListener purchaseListener;

    public void   init(Application application) {
        // The null check makes repeated init calls keep the first Billing instead of building and
        // connecting a second one.
        if (billing == null) {
            billing = new Billing(application, new Billing.DefaultConfiguration() {
                @Override
                public String getPublicKey() {
                    return "YOUR_BASE64_PUBLIC_KEY";
                }
            });

            // Declares the "subs" product type with one SKU; purchase asks for the same type and
            // SKU, so the two must be changed together.
            checkout = Checkout.forApplication(billing, Products.create()
                    .add("subs", Arrays.asList(new String[]{"com.drarafen.subscription_premium"}))
            );
            billing.connect();
        }


    }


    public void createActivity(Activity activity) {

        // Each call replaces the previous activity checkout, so later calls here act on the most
        // recent activity.
        activityCheckout = Checkout.forActivity(activity, checkout);

    }


    public void startCheckoutActivity(PurchaseListener listener) {
        purchaseListener = listener;
        // The checkout is started before the purchase flow is created, and purchase later reuses
        // that flow through getPurchaseFlow.
        activityCheckout.start();
        activityCheckout.createPurchaseFlow(new RequestListener<Purchase>() {
            @Override
            public void onSuccess(Purchase result) {
                if (purchaseListener != null) {
                    // A success callback with no Purchase is reported through onPurchaseError, so
                    // the listener never receives a null SKU.
                    if (result != null) {
                        purchaseListener.onPurchaseSuccess(result.sku);
                    } else {
                        purchaseListener.onPurchaseError(new Exception("Cannnot fins inventory."));
                    }
                }
            }

            @Override
            public void onError(int response, Exception e) {
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseError(e);
                }
            }
        });
    }

    public void purchase() {
        activityCheckout.whenReady(new Checkout.ListenerAdapter() {
            @Override
            public void onReady(BillingRequests requests) {
                // Runs only once the checkout reports ready; passes no developer payload and needs
                // startCheckoutActivity to have created the purchase flow.
                requests.purchase("subs", "com.drarafen.subscription_premium", null, activityCheckout.getPurchaseFlow());
            }
        });
    }


    public void onCheckoutDestroy() {
        // The listener is cleared before stopping, so any callback that arrives late is dropped.
        purchaseListener = null;
        activityCheckout.stop();
    }

    public void onCheckoutActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the activity's onActivityResult so the purchase flow receives the
        // billing result.
        activityCheckout.onActivityResult(requestCode, resultCode, data);
    }

    public interface PurchaseListener {
        void onPurchaseSuccess(String product);

        void onPurchaseError(Exception exception);

        void onInventoryLoaded();
    }

    public void loadActivityInventory() {

        Inventory inventory = activityCheckout.loadInventory();

        // The loaded products are not passed on; the listener only learns that loading finished.
        inventory.whenLoaded(new Inventory.Listener() {
            @Override
            public void onLoaded(Inventory.Products products) {
                if (purchaseListener != null) {
                    purchaseListener.onInventoryLoaded();
                }
            }
        });

    }


}
