/*
 * Has no view of its own. It gets the user's VPN consent, then hands the profile UUID on to the
 * service, and it finishes whether consent was given or not.
 */
package app.openconnect.api;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import app.openconnect.core.OpenVpnService;

/**
 * Asks for VPN permission, then starts OpenVpnService for the profile whose UUID the extra
 * "<package>.UUID" names, and finishes.
 */
public class GrantPermissionsActivity extends Activity {

    private String mUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything else because onActivityResult may run at once, inside this same
        // call, and needs it.
        mUUID = getIntent().getStringExtra(getPackageName() + ".UUID");
        Intent prepare = VpnService.prepare(this);
        // VpnService.prepare returns null when consent is already held, so the result path runs
        // directly with RESULT_OK and no system dialog appears.
        if (prepare == null) {
            onActivityResult(0, RESULT_OK, null);
        } else {
            startActivityForResult(prepare, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a refusal or cancel nothing is started; finish() runs on both paths.
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, OpenVpnService.class).putExtra(getPackageName() + ".UUID", mUUID));
        }
        finish();
    }
}
