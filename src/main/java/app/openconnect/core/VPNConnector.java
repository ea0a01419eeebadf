/*
 * Binds on construction with BIND_AUTO_CREATE, so creating a connector starts the service if
 * needed. The owner must call unbind() once when it is done; unbind also deregisters the listener.
 */
package app.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to OpenVpnService and exposes it as service. onUpdate runs on the main thread once the
 * service is bound and, unless the connector only reads the state, at each change of the service.
 */
public abstract class VPNConnector {

    /**
     * Null until binding completes and null again after the service disconnects, so callers check
     * it before use.
     */
    public OpenVpnService service;
    private final Context mContext;
    private final boolean mStateOnly;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            // A state-only connector is never registered, so its only onUpdate is the one made on
            // binding.
            if (!mStateOnly) {
                service.addListener(VPNConnector.this);
            }
            onUpdate(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, unbind skips removeListener, because no service reference is held.
            service = null;
        }
    };

    /**
     * @param stateOnly true when the owner only reads the connection state and wants no updates
     */
    public VPNConnector(Context context, boolean stateOnly) {
        mContext = context;
        mStateOnly = stateOnly;
        context.bindService(new Intent(context, OpenVpnService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    public void stopActiveDialog() {
        if (service != null) {
            service.stopActiveDialog();
        }
    }

    public void unbind() {
        if (service != null) {
            service.removeListener(this);
        }
        // Unbinds even when the service never connected. Android rejects a second unbindService
        // for the same connection.
        mContext.unbindService(mConnection);
    }
}
