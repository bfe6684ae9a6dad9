/*
 * Binds Play's billing service through an intent and reports the setup outcome through
 * SetupCallback; dispose unbinds and marks the connector unusable. The connection field also
 * serves as the bound flag: it is set while a bind is pending or live, and null otherwise.
 */
package melnevex.libv3.service.play.billing.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects to the Play billing service and reports once whether in-app billing can be used.
 */
public class BillingConnector {

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    private Context context;
    private ServiceConnection connection;
    private boolean disposed;

    /**
     * Nothing is bound here; startSetup binds. The public key is not used: purchases are sent to
     * the server, which verifies them.
     */
    public BillingConnector(Context context, String publicKey) {
        // The application context is kept when there is one, so the binding does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Binds the billing service and calls the callback once: with success when the service
     * connects, with billing unavailable when it cannot be bound. A second call while bound does
     * nothing.
     */
    public void startSetup(final SetupCallback callback) {
        // Calling after dispose is a programming error, so it throws instead of reporting through
        // the callback.
        if (disposed) {
            throw new IllegalStateException("BillingConnector was disposed");
        }
        // A bind already started, even one not yet connected, makes this call do nothing, so only
        // the first call's callback is registered.
        if (connection != null) {
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Guards against a connect that arrives after dispose, which would otherwise
                // report success on a released connector.
                if (!disposed) {
                    callback.onSetupFinished(new BillingResult(RESPONSE_OK, "Setup successful"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        boolean bound;
        try {
            // bindService can throw SecurityException when the caller may not bind; that case is
            // treated as unavailable.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            // Cleared so that a later startSetup can try again; the failure callback runs before
            // startSetup returns.
            connection = null;
            callback.onSetupFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
        }
    }

    /**
     * Unbinds the service. The connector cannot be set up again afterwards.
     */
    public void dispose() {
        disposed = true;
        if (connection != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection it no longer
                // knows, and that is ignored here.
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // not bound any more
            }
            connection = null;
        }
    }

    /**
     * Receives the outcome of startSetup.
     */
    public interface SetupCallback {
        void onSetupFinished(BillingResult result);
    }

    /**
     * Listener for the connection's later events; it has no calls of its own.
     */
    public interface ConnectionListener {
    }
}
