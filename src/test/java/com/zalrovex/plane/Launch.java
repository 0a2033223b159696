/*
 * Robolectric tests that start MainActivity with an IInAppBillingService.Stub store bound as the
 * billing service, or with no store, and then check the log. Pay and query outcomes are expected
 * under the tag plane as lines such as "vpr 1 1", that is, billing id then Cocos status. start
 * makes the bind intent resolvable, registers the store, sets up the activity, then pumps the main
 * looper until Cocos.payment is ready. paidStore reports one owned purchase with token t1 and
 * records every token it consumes.
 */
package com.zalrovex.plane;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.client.Cocos;
import com.android.vending.billing.IInAppBillingService.Stub;
import com.google.android.gms.ads.BannerView;
import com.support.google.PaymentConfigHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The start (launch): MainActivity on a device with the Play Store stand-in. Then the jobs. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Has no orderId, so Purchase.orderId parses as an empty string; the tests expect billing id 1
     * to map to this sku.
     */
    static final String PURCHASE = "{\"productId\":\"plane.coins.small\",\"purchaseToken\":\"t1\"}";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tokens consumed by paidStore, in call order.
     */
    final List<String> consumed = new ArrayList<>();
    /** Test code only: a store that owns plane.coins.small and consumes it. */
    final Stub paidStore = new Stub(app) {
        @Override
        public Bundle getPurchases(int version, String packageName, String type, String token) {
            // Reports the purchase as owned on every call, even after it was consumed, so each
            // query sees it again.
            return answer("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(List.of(PURCHASE)));
        }

        @Override
        public int consumePurchase(int version, String packageName, String token) {
            consumed.add(token);
            return 0;
        }
    };

    ActivityController<MainActivity> start(Stub store) throws Exception {
        ShadowLog.stream = System.out;
        // With a null store nothing is bound, so the wait loop below is skipped.
        if (store != null) {
            for (PaymentConfigHolder.PaymentConfig.ProductItem item : PaymentConfigHolder.load(app).products.values())
                store.prices.put(item.sku, Math.round(item.price * 1e6));
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            // Makes the billing bind intent resolvable; the next line hands the store back as the
            // binder for the bind.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, new ResolveInfo());
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "Billing"), store);
        }
        // setup() drives the activity through create, start, resume and visible.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper so posted
        // setup callbacks run. Running out of time does not fail here; the later assertions catch
        // it.
        for (int i = 0; store != null && i < 500 && !Cocos.payment.isReady(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static List<String> logs(String tag) {
        // Idles first so that callbacks posted to the main looper have logged before the logs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(item -> lines.add(item.msg));
        return lines;
    }

    static int requestCode() {
        // Request code of the last startIntentSenderForResult, which is the one launchPurchaseFlow
        // used.
        return shadowOf(MainActivity.instance).getLastIntentSenderRequest().requestCode;
    }

    static void pay(int billingId, int resultCode, int response) {
        Cocos.pay(billingId);
        // Feeds the outcome straight back with the same request code, always carrying PURCHASE as
        // the purchase data.
        shadowOf(MainActivity.instance).callOnActivityResult(requestCode(), resultCode, new Intent().putExtra("RESPONSE_CODE", response).putExtra("INAPP_PURCHASE_DATA", PURCHASE));
    }

    @Test
    public void launch() throws Exception {
        MainActivity activity = start(new Stub(app)).get();
        assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertTrue(Cocos.payment.isReady());
    }

    @Test
    public void prices() throws Exception {
        start(new Stub(app));
        // The currency plus each billing id's price string, built from the config's own prices.
        assertEquals("{\"currency\":\"USD\",\"1\":\"0.99\",\"2\":\"4.99\",\"3\":\"2.99\"}", Cocos.payment.getPrices());
        assertNotNull(Cocos.payment.getSkuInfo(1));
    }

    @Test
    public void purchase() throws Exception {
        start(paidStore);
        pay(1, Activity.RESULT_OK, 0);
        pay(1, Activity.RESULT_CANCELED, 0);
        pay(1, Activity.RESULT_OK, 7);
        pay(2, Activity.RESULT_OK, 6);
        // OK with response 0 is expected to succeed and cancel to report 2. OK with response 7
        // still logs success, and OK with response 6 on id 2 fails.
        assertEquals(List.of("vpr 1 1", "vpr 1 2", "vpr 1 1", "vpr 2 0"), logs("plane"));
        // Only the two purchases that logged success consume t1.
        assertEquals(List.of("t1", "t1"), consumed);
        Cocos.pay(3);
        // The launch for id 3 is expected to use request code 44976.
        assertEquals(44976, requestCode());
    }

    @Test
    public void query() throws Exception {
        start(paidStore);
        Cocos.query(1);
        Cocos.query(2);
        Cocos.pay(2);
        Cocos.query(-1);
        Cocos.query(-1);
        // Five calls are expected to give four lines: the owned sku of id 1 succeeds and is
        // consumed once, both calls for id 2 fail, and id -1 appears only once.
        assertEquals(List.of("vpr 1 1", "vpr 2 0", "vpr 2 0", "vpr -1 0"), logs("plane"));
        assertEquals(List.of("t1"), consumed);
    }

    @Test
    public void noStore() throws Exception {
        start(null);
        Cocos.pay(1);
        // Without a store, pay is expected to fail at once, and the first SdkLog line is expected
        // to be a payment error with code 3.
        assertEquals(List.of("vpr 1 0"), logs("plane"));
        assertTrue(logs("SdkLog").get(0).startsWith("payment error 3"));
    }

    @Test
    public void lifecycle() throws Exception {
        start(new Stub(app)).pause().stop().destroy();
        assertTrue(logs("SdkLog").contains("onPause"));
        // Destroy is expected to unbind exactly one connection, the billing one.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void textInput() throws Exception {
        start(null);
        MainActivity.showEditTextBox(" Ace ", 2);
        // Runs anything MainActivity posted to the main looper before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" Ace ", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        MainActivity.inputCallBack(" Ace ");
        assertEquals(List.of("transInprtStr Ace 2"), logs("plane"));
    }

    @Test
    public void reward() throws Exception {
        start(null);
        MainActivity.rr(true, 5);
        // rr(true, 5) is expected to log vrr with 1 for true and the amount 5.
        assertEquals(List.of("vrr 1 5"), logs("plane"));
    }

    @Test
    public void bannerView() {
        // Both constructors are expected to provide a video controller without any ad being
        // loaded.
        assertNotNull(new BannerView(app).getVideoController());
        assertNotNull(new BannerView(app, Robolectric.buildAttributeSet().build()).getVideoController());
    }
}
