/*
 * Signs a driver in. On start it asks for any missing location and storage permissions. A driver
 * whose session is still active goes straight to the main screen with the location tracking
 * service running. Otherwise the screen stores the messaging registration id in the session and
 * waits for the Login button, which checks connectivity, location providers, the stored id and the
 * two fields in that order before running REQ_LOGIN. That task posts the form off the main thread
 * and writes its outcome into the activity fields success, message and the driver fields, which
 * onPostExecute reads back on the main thread to save the driver in LoginSession and move on.
 */
package com.belmenia.account;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belmenia.R;
import com.belmenia.base.BaseScreen;
import com.belmenia.base.GroceryActivity;
import com.belmenia.common.Constants;
import com.belmenia.common.CustomProgressDialog;
import com.belmenia.common.LoginSession;
import com.belmenia.service.ApiCall;
import com.belmenia.service.LocationTrack;
import com.belmenia.service.ServerRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreen extends GroceryActivity {

    /**
     * Request code sent with the permission request in checkAndRequestPermissions.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    EditText phoneNumberEditText;
    EditText passwordEditText;
    Button LoginButton;
    TextView signUpTextView;
    FirebaseMessaging fcm;
    CustomProgressDialog customProgressDialog;
    OkHttpClient client;
    protected LocationManager locationManager;
    /**
     * Both flags start false and are set only in onResume. The login handler shows the settings
     * alert when neither provider is on.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    ServerRequest serverRequest;
    /**
     * Boxed value written by REQ_LOGIN on the worker thread and read in onPostExecute. It is reset
     * to 0 at the start of each request, so any path that never reads the server's value counts as
     * a failure.
     */
    Integer success;
    LoginSession login_session;
    String token;
    /**
     * Strings shared by the button handler, the background task and its onPostExecute. username
     * and password are copied from the fields just before the task starts.
     */
    String username = "", password = "", gcmid = "", fcmid = "", message = "";
    /**
     * Driver details, filled only when the server answers success 1 and saved to LoginSession
     * after that login.
     */
    String driverid = "", driverName = "", driverPhone = "", currency = "", driverImage = "", driverStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login);
        hideActionBar();

        // The returned flag is ignored; the call only prompts for the location and storage
        // permissions not yet granted, and it runs before the logged-in check, so it runs on every
        // launch.
        checkAndRequestPermissions();
        phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        LoginButton = findViewById(R.id.LoginButton);
        signUpTextView = findViewById(R.id.signUpTextView);
        login_session = new LoginSession(this);
        serverRequest = ServerRequest.getInstance(this);
        customProgressDialog = new CustomProgressDialog(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A driver still logged in goes straight on, with tracking started as after a login.
        if (login_session.isLoggedin()) {
            startService(new Intent(this, LocationTrack.class));
            startActivity(new Intent(this, BaseScreen.class));
            finish();
            return;
        }
        // Reached only when no session is active.
        fcm = FirebaseMessaging.getInstance();
        client = new OkHttpClient();
        //* FCM registration id generation
        token = FirebaseInstanceId.getInstance().getToken();
        // The id stored under regId in the ah_firebase preferences replaces the value just read,
        // and it is null when nothing has been stored under that key.
        token = getApplicationContext().getSharedPreferences("ah_firebase",
                Context.MODE_PRIVATE).getString("regId", null);
        // Whatever was read, null included, goes into the session, and the login handler reads it
        // back as fcmid.
        login_session.Save_fcm_id(token);
        Log.e("FcmTokeninSession", login_session.get_fcm_id());

        // Html.fromHtml renders the font tag, so only the Sign Up part takes the accent colour.
        signUpTextView.setText(Html.fromHtml("Don't have an account?"
                + "<font color='#F26722'> Sign Up </font>"));
        signUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginScreen.this, SignUpScreen.class);
                startActivity(intent);
            }
        });
        LoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces counts as empty.
                username = phoneNumberEditText.getText().toString().trim();
                password = passwordEditText.getText().toString().trim();
                fcmid = login_session.get_fcm_id();

                // Only the first failing check is reported. For example, with internet and a
                // provider on but an empty fcm id, connectPlaystore is called before either field
                // is looked at.
                if (!CheckInternet()) {
                    noInternetAlertDialog();
                } else if (!isGPSEnabled && !isNetworkEnabled) {
                    showSettingsAlert();
                } else if (fcmid.isEmpty()) {
                    connectPlaystore();
                } else if (username.isEmpty()) {
                    toast("Please enter your mobile number");
                } else if (password.isEmpty()) {
                    toast("Please enter your password");
                } else {
                    // A new task each time, since an AsyncTask instance can be executed only once.
                    new REQ_LOGIN().execute();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume. Turning a provider on in the settings screen and coming back is
        // therefore seen by the next tap on Login.
        isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Runs the login request. Its parameters and return value are unused, and all results travel
     * through the activity fields.
     */
    private class REQ_LOGIN extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground starts, and hidden first in
            // onPostExecute.
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = null;
            // Defaults for this attempt, so the outcome of an earlier attempt cannot carry over.
            success = 0;
            message = Constants.REQUEST_FAILED;
            // device_id carries the stored messaging id, not a hardware identifier.
            FormBody formBody = new FormBody.Builder()
                    .add("action", "DriverLogin")
                    .add("username", username)
                    .add("password", password)
                    .add("device_name", "android")
                    .add("device_id", login_session.get_fcm_id())
                    .build();
            Log.e("formBody", login_session.get_fcm_id());
            try {
                // If the call throws IOException or returns null, success stays 0 and the failure
                // message is shown; the driver fields keep whatever values they held before.
                response = ApiCall.POST(client, "https://driver-api.example/v1/MobileApi/request", formBody);
                Log.e("DriverLogin", "response" + response);


                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing or non-numeric success, or any missing key after it, throws
                        // JSONException and stops parsing there with the values set so far.
                        success = jsonObject.getInt("success");
                        if (success == 1) {
                            Log.e("Login", "login" + success);
                            message = jsonObject.getString("message");
                            driverid = jsonObject.getString("driverid");
                            driverName = jsonObject.getString("driverName");
                            driverPhone = jsonObject.getString("driverPhone");
                            // The server's currency_symbol key is kept in the currency field.
                            currency = jsonObject.getString("currency_symbol");
                            driverImage = jsonObject.getString("driverImage");
                            driverStatus = jsonObject.getString("driverStatus");
                        } else {
                            message = jsonObject.getString("message");
                        }
                    } catch (JSONException e) {
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("CustomerDetails", "CustomerDetails" + response);
            // Always null; onPostExecute does not use its argument.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideProgressDialog();
            try {

                // success is never null here, because doInBackground assigns 0 before anything
                // else.
                if (success == 1) {
                    toast(message);
                    // The driver is saved in the session before the tracking service and
                    // BaseScreen are started.
                    login_session.saveDriverNumber(driverPhone);
                    login_session.saveDriver(driverid, driverName, driverImage, driverStatus, currency);
                    startService(new Intent(LoginScreen.this, LocationTrack.class));
                    Intent intent = new Intent(LoginScreen.this, BaseScreen.class);
                    // On a plain login the three extras are sent empty.
                    intent.putExtra("message", "");
                    intent.putExtra("type", "");
                    intent.putExtra("OrderDetails", "");
                    startActivity(intent);
                    // Finishing takes the login screen off the back stack, so Back on BaseScreen
                    // does not return here.
                    finish();
                } else {
                    toast(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the current messaging token, saves it in the session and posts it under action FCM,
     * behind a dialog the user cannot cancel.
     */
    public class Get_FCM_Id extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LoginScreen.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            // fcm is still null when onCreate returned early for a logged-in driver, so it is
            // fetched here.
            if (fcm == null) {
                fcm = FirebaseMessaging.getInstance();
            }
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.e("fCm Registration id", "Your Registration id is :" + token);
            // The request sends the value read back from the session rather than the local token.
            login_session.Save_fcm_id(token);
            FormBody formBody = new FormBody.Builder()
                    .add("action", "FCM")
                    .add("gcm", login_session.get_fcm_id())
                    .build();
            try {
                response = ApiCall.POST(client, "https://driver-api.example/v1/MobileApi/request", formBody);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("fcmresponse", "response" + response);
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed whether or not the post succeeded; the response is only logged.
            progressDialog.dismiss();
        }
    }

    /* ---------------------- Runtime permissions -----------------------*/
    private boolean checkAndRequestPermissions() {
        //* Location and storage permissions
        int locationPermissionCourse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int locationPermissionFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int readExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Collects only the permissions not yet granted and asks for all of them in one request.
        // The method returns false when a request was made and true when all four were already
        // granted. The user's answer arrives later through the activity's permission callback.
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (locationPermissionCourse != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (locationPermissionFine != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (readExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Sizing the array to the list lets toArray fill it directly.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }
}
