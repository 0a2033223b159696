/*
 * Completes IabHelper setup when the billing service binds: it stores the service in the helper,
 * marks setup done and reports success to the setup listener. Disconnection only clears the
 * service and leaves setupDone true.
 */
package com.support.checkout.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

public class IabServiceConnection implements ServiceConnection {
    final IabHelper helper;
    final IabHelper.OnSetupFinishedListener listener;

    public IabServiceConnection(IabHelper helper, IabHelper.OnSetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        // Set before the listener runs, so the listener can start purchases right away.
        helper.setupDone = true;
        listener.onIabSetupFinished(new IabResult(0, "Setup done"));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.service = null;
    }
}
