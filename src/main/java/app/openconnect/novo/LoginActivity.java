/*
 * Takes a voucher code, validates it with the server, and on success stores the returned VPN
 * credentials and voucher details before opening the home screen. When opened without a "from"
 * extra and a voucher number is already saved, it opens home at once and rechecks the saved
 * voucher in the background; otherwise it waits for the user to submit a code. voucherCheck posts
 * the code and device ID as JSON to the base URL held in the session, then writes the results into
 * both SessionManager and SharedPreference. openHomeOnSuccess decides whether a successful check
 * also navigates.
 */
package app.openconnect.novo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.openconnect.R;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText voucherCode;
    Button validateVoucher;
    TextView my_voucher;
    SessionManager session;
    /**
     * Set in onCreate before any response can arrive: true when a successful check should open
     * HomeActivity, false for the background recheck, where home is already open.
     */
    boolean openHomeOnSuccess;
    /**
     * Static, so the queue outlives this activity and is shared with every caller of requestQueue.
     */
    private static RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        voucherCode = findViewById(R.id.voucherCode);
        validateVoucher = findViewById(R.id.validateVoucher);
        my_voucher = findViewById(R.id.my_voucher);
        session = new SessionManager(this);

        validateVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trims before testing, so a code of only spaces counts as empty, and the trimmed
                // text is what gets sent.
                if (voucherCode.getText().toString().trim().isEmpty())
                    Toast.makeText(LoginActivity.this, "Enter Voucher Code", Toast.LENGTH_SHORT).show();
                else
                {
                    voucherCheck(voucherCode.getText().toString().trim(), false);
                }
            }
        });

        // A non-null extra skips the auto-login shortcut and instead shows the current voucher
        // with the entry form.
        String from = getIntent().getStringExtra("from");
        SharedPreference sharedPreference = new SharedPreference(LoginActivity.this);
        if (from == null)
        {
            // Tests the voucher number, not the voucher text: a rejected check clears only the
            // number, so after a rejection the user lands on this form and must enter a code.
            if (sharedPreference.getVoucherNo().length() != 0)
            {
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                // This screen finishes at once, so the check shows no progress dialog.
                voucherCheck(sharedPreference.getVoucher(), true);
                finish();
                // Set after finish() but before Volley can deliver the response on the main
                // thread, so the recheck does not start HomeActivity a second time.
                openHomeOnSuccess = false;
            }
            else
                openHomeOnSuccess = true;


        }
        else
        {
            my_voucher.setText("Current Voucher: " + sharedPreference.getVoucher());
            openHomeOnSuccess = true;

        }

        // Shows the saved voucher whenever one exists, which also covers the no-extra case where a
        // rejection cleared the number but left the text.
        if (sharedPreference.getVoucher().length() != 0)
        {
            my_voucher.setText("Current Voucher: " + sharedPreference.getVoucher());
        }



    }

    /**
     * Reads the Settings.Secure ANDROID_ID through this activity's content resolver; the server
     * receives it as deviceId alongside the voucher.
     */
    public String getDeviceId(Context context) {
        return Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Posts {voucherNo, deviceId} to the base URL plus /api/getconfigureApi. voucher_exists true
     * marks the background recheck, which shows no progress dialog. Both callbacks run on the main
     * thread.
     */
    public void voucherCheck(String vouchar, Boolean voucher_exists) {

        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait");
        if (!voucher_exists)
            progressDialog.show();

        // The base URL is read from the session, where the launch screen's Firebase listener
        // writes it.
        String url = session.getBaseUrl()+"/api/getconfigureApi";
        Map<String, String> params = new HashMap<String, String>();
        params.put("voucherNo", vouchar);
        params.put("deviceId", getDeviceId(this));
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest voucherRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            String status = response.getString("status");
                            Log.e("Status: ",""+status);
                            // getString also converts a JSON boolean, so a status of true or
                            // "true" passes this contains test.
                            if (status.contains("true"))
                            {
                                // If any of these keys is missing, a JSONException is thrown
                                // before anything is saved, and the catch below shows a generic
                                // toast.
                                String url = response.getString("url");
                                String voucherno = response.getString("voucherno");
                                String activationDate = response.getString("activation_date");
                                String expiry = response.getString("expiry");

                                String username = response.getString("username");
                                String password = response.getString("password");
                                String ip = response.getString("ip");

                                // Credentials go to SessionManager while the voucher fields go to
                                // SharedPreference; the two classes use separate preference files.
                                session.setUsername(username);
                                session.setPassword(password);
                                session.setHost(ip);

                                SharedPreference sharedPreference = new SharedPreference(LoginActivity.this);
                                sharedPreference.setOvpnUrl(url);
                                sharedPreference.setVoucherNumber(voucherno);
                                // Both voucher keys get the same number; a later rejection clears
                                // only the number, which is what the auto-login test in onCreate
                                // reads.
                                sharedPreference.setVoucher(voucherno);
                                sharedPreference.setActivationDate(activationDate);
                                sharedPreference.setExpiryDate(expiry);
                                voucherCode.setText("");

                                // False on the background recheck, where HomeActivity was already
                                // started.
                                if (openHomeOnSuccess)
                                {
                                    /* Create an intent that will start the main activity. */
                                    Intent Intent_Launch_App = new Intent(LoginActivity.this, HomeActivity.class);
                                    startActivity(Intent_Launch_App);
                                    finish();
                                }

                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {

                                }
                            }
                            else
                            {
                                // On rejection only the voucher number is cleared, and the voucher
                                // text is kept for display. The user still goes to HomeActivity
                                // and sees the server's message; a HomeActivity that is already
                                // open is replaced, not stacked.
                                progressDialog.dismiss();
                                // A missing message key throws at the next step after the number
                                // was already cleared, so the catch shows its generic toast
                                // instead of the server's text.
                                SharedPreference sharedPreference = new SharedPreference(LoginActivity.this);
                                sharedPreference.setVoucherNumber("");

                                String message = response.getString("message");

                                Intent Intent_Launch_App = new Intent(LoginActivity.this, HomeActivity.class);
                                Intent_Launch_App.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(Intent_Launch_App);
                                finish();

                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();

                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Only the user-started check showed the dialog, so only that path
                        // dismisses it; both paths show the toast.
                        if (!voucher_exists)
                            progressDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            // Adds an Accept header asking for JSON; the body's content type is set by
            // JsonObjectRequest itself.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        // add it to the RequestQueue
        requestQueue(this).add(voucherRequest);
    }

    /**
     * The app's one request queue, made on first use; every voucher check and server list fetch
     * goes through it.
     */
    static RequestQueue requestQueue(Context context) {
        // Built from the application context, so the queue holds no reference to the activity that
        // first asked for it.
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }
}
