/*
 * Runs the driver's main screen: a drawer with the duty status, a frame holding the ongoing,
 * completed, waiting-order or account view, and a full-screen dialog for orders pushed to the
 * driver. Status changes, offer replies, logout and both order lists are posted through one static
 * Volley queue, which onCreate builds before committing any fragment and which both nested
 * fragments reuse. The waiting-order badge comes from an OkHttp call inside an AsyncTask. Pushes
 * arrive in the launch intent or, while resumed, through a local broadcast receiver, and lead to
 * ShowNewOrder, logout or an ongoing-tab reload.
 */
package com.belmenia.orders;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.belmenia.R;
import com.belmenia.account.LoginScreen;
import com.belmenia.account.MyAccountScreen;
import com.belmenia.account.ProfileScreen;
import com.belmenia.base.GroceryActivity;
import com.belmenia.base.PrivacyPolicy;
import com.belmenia.common.Constants;
import com.belmenia.common.CustomProgressDialog;
import com.belmenia.common.LoginSession;
import com.belmenia.common.MyApplication;
import com.belmenia.common.Utility;
import com.belmenia.model.GetOrdersList;
import com.belmenia.model.OrderList;
import com.belmenia.service.LocationTrack;
import com.belmenia.service.OnLocationListener;
import com.belmenia.service.RequestID;
import com.belmenia.service.ServerListener;
import com.belmenia.service.ServerRequest;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the tab fragments in R.id.frameLayout and owns the static request queue they borrow.
 * LoginSession is the source of the driver id, name, currency symbol and saved status used
 * throughout.
 */
public class OrdersPage extends GroceryActivity implements OnLocationListener {
    RadioGroup OrdersRadioGroup, driverStatusRadioGroup;
    RadioButton OngoingRadioButton, CompletedRadioButton;
    TextView switchStatus, profileTextView, privacyTextView, Logout;
    ImageView driverImageView;
    Switch driverStatusSwitch;
    /**
     * Status to send next. The drawer radios and the duty switch set it just before calling
     * changeDriverStatus, and that request's success handler saves this same field to the session,
     * reading it when the reply arrives.
     */
    String DriverCurrentStatus;
    LinearLayout leftDrawerLayout;
    DrawerLayout drawerLayout;
    TextView driverNameToolbar, driverStatusToolbar;
    TextView waitingOrdersTextView, driverNameTextView;
    LoginSession loginSessionActivity;
    BroadcastReceiver broadcastReceiver;
    /**
     * Looked up again from the system each time a push is handled or an offer is answered;
     * cancelAll clears every notification this app has posted, the one that carried the offer
     * included.
     */
    NotificationManager notificationManager = null;
    ServerRequest serverRequest;
    Utility utility;
    int SHORT_REQUEST_PHONE_STATE;
    /**
     * Set once READ_PHONE_STATE was asked for, so a refusal is not asked again on every resume.
     */
    boolean phoneStateAsked;
    /**
     * Checked for null by the launch, push, reply and count handlers before they load the ongoing
     * tab; the tab listener and onActivityResult load that tab without this check.
     */
    Fragment fragment;
    /**
     * Written on the AsyncTask worker thread and read in onPostExecute on the main thread. It is
     * static, and set to 0 before each request, so one that fails hides the badge.
     */
    private static int waitingCountSuccess;
    private static OkHttpClient client;
    /**
     * The reply for the current offer. The accept and cancel handlers set it to "Driver Accepted"
     * or "Reject" right before changeAcceptStaus posts it under the status key.
     */
    String OrderStatus = "NoStatus";
    /**
     * Static, so it outlives one activity instance and can be read by the static nested fragments.
     * onCreate creates it before it commits any fragment, which is why the fragments find it set
     * in onCreateView.
     */
    static RequestQueue queue;
    /**
     * Created by the first offer and then reused for every later one; the reply request's failure
     * paths show it again so the driver can answer once more.
     */
    Dialog newOrderDialog;
    /**
     * Filled by ShowNewOrder from the latest parsed offer. The addresses are shown in the dialog,
     * and OrderID is the value changeAcceptStaus later sends as orderid.
     */
    String Resaddress, CustomerAddress, OrderDate, OrderTime, OrderPrice, OrderID;
    double reslatitude, reslongitude, cuslatitude, cuslongitude;
    String order = "";
    /**
     * Tick counter behind the offer dialog's progress ring. Each offer starts it again from 0.
     */
    int tickCount = 0;
    /**
     * The countdown of the latest offer; the next offer cancels it.
     */
    CountDownTimer countDownTimer;
    /**
     * The count as text from the server. The worker thread writes it and onPostExecute parses it
     * on the main thread; it is set to "0" when the reply's success is not 1.
     */
    String waitingCount = "0";
    LocationTrack locationTrack;

    /**
     * Wires the views and listeners, builds the shared queue, reacts to a push carried by the
     * launch intent and shows the saved status. The order matters: the queue exists before any
     * fragment is committed, and CheckDriverStatus and setChecked run before their listeners are
     * attached, so startup sends no status.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ongoing_order);

        driverNameToolbar = findViewById(R.id.driverNameTextView);
        driverStatusToolbar = findViewById(R.id.driverStatusTextView);
        waitingOrdersTextView = findViewById(R.id.waitingCount);
        switchStatus = findViewById(R.id.switchStatusTV);
        driverStatusSwitch = findViewById(R.id.switchButton);
        leftDrawerLayout = findViewById(R.id.LeftDrawerLayout);
        driverNameTextView = findViewById(R.id.DriverName);
        driverImageView = findViewById(R.id.DriverImage);
        driverStatusRadioGroup = findViewById(R.id.DriverStatusGroup);
        profileTextView = findViewById(R.id.Profile);
        privacyTextView = findViewById(R.id.PrivacyPolicy);
        Logout = findViewById(R.id.Logout);

        OrdersRadioGroup = findViewById(R.id.OrderGroup);
        OngoingRadioButton = findViewById(R.id.OnGoingTab);
        CompletedRadioButton = findViewById(R.id.CompletedOrderTab);

        utility = new Utility(OrdersPage.this);
        loginSessionActivity = new LoginSession(OrdersPage.this);
        serverRequest = ServerRequest.getInstance(OrdersPage.this);

        // The location tracker is a shared instance. This activity is handed to it just below, and
        // changeAcceptStaus reads its latitude and longitude when a reply is built.
        locationTrack = LocationTrack.getInstance();
        client = new OkHttpClient();

        // Only the first activity instance creates the queue; a later instance keeps the existing
        // one.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }

        locationTrack.locationInstance(this);

        drawerLayout = findViewById(R.id.drawerLayout);
       findViewById(R.id.IcDrawericon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(leftDrawerLayout);
            }
        });

        // The waiting orders and the account are fragments, shown in the frame. No tab stays
        // checked, so a tap on either tab brings its list back.
        findViewById(R.id.bellImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrdersRadioGroup.clearCheck();
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, new WaitingOrderScreen()).commit();
            }
        });

        findViewById(R.id.userImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrdersRadioGroup.clearCheck();
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, new MyAccountScreen()).commit();
            }
        });

        // A launch intent may carry a push. "assignorder" opens the offer, "logout" logs the
        // driver out, and any other type closes a showing offer and loads the ongoing tab. Without
        // a type extra, type is null, equalsIgnoreCase throws, and the catch below ends the block;
        // the list then comes from the waiting-count task that onResume starts.
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String type = intent.getStringExtra("type");
                String OrderDetailsResponse = intent.getStringExtra("OrderDetails");

                if (type.equalsIgnoreCase("assignorder")) {
                    if (!OrderDetailsResponse.isEmpty() && OrderDetailsResponse != null) {
                        Log.e("order details", "details came" + OrderDetailsResponse);
                        // Clears the notification tray before the offer dialog takes over, so the
                        // notification that carried the order does not stay behind.
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        ShowNewOrder(OrderDetailsResponse);
                    }
                } else if (type.equalsIgnoreCase("logout")) {
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    logout();
                } else {

                    if (newOrderDialog != null && newOrderDialog.isShowing()) {
                        newOrderDialog.dismiss();
                    }

                    if (utility.CheckInternet()) {
                        // Loads the ongoing tab straight away for a non-offer push, without
                        // waiting for the count task started on resume.
                        if (fragment == null) {
                            OngoingOrder_Fragments ongoingFragment = new OngoingOrder_Fragments();
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frameLayout, ongoingFragment).commit();
                        }

                    } else {
                        utility.showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Runs before the listener below is attached, so checking the saved status's radio here
        // sends no request.
        CheckDriverStatus();

        // A choice in the drawer sends its status; the saved one, which CheckDriverStatus also
        // checks after a change, is not sent again.
        driverStatusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Maps the checked radio to its status. Any id not matched, the Available radio
                // included, falls through to AVAILABLE.
                String status = checkedId == R.id.OnBreakRadio ? Constants.ON_BREAK
                        : checkedId == R.id.EndOfShiftRadio ? Constants.END_OF_SHIFT
                        : checkedId == R.id.OfflineRadio ? Constants.OFFLINE : Constants.AVAILABLE;
                // The comparison ignores case, so a saved status that differs only in case from
                // the chosen one is not sent.
                if (!status.equalsIgnoreCase(loginSessionActivity.getDriverStaus())) {
                    DriverCurrentStatus = status;
                    if (utility.CheckInternet()) {
                        changeDriverStatus();
                    } else {
                        utility.showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                    }
                }
            }
        });


        // Each check replaces the frame with a new fragment for that tab, and that fragment
        // fetches its own list in onCreateView. The clearCheck calls from the bell and user icons
        // fire this with -1, which matches no case, so nothing is loaded by them here.
        OrdersRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.OnGoingTab:
                        if (utility.CheckInternet()) {
                            OngoingOrder_Fragments ongoingFragment = new OngoingOrder_Fragments();
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frameLayout, ongoingFragment).commit();
                            // Only the ongoing branch asks for the options menu to be rebuilt; the
                            // completed branch does not.
                            invalidateOptionsMenu();
                        } else {
                            utility.showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                        }

                        break;
                    case R.id.CompletedOrderTab:
                        if (utility.CheckInternet()) {
                            CompletedOrdersFragment completedOrdersFragment = new CompletedOrdersFragment();
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frameLayout, completedOrdersFragment).commit();
                        } else {
                            utility.showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                        }
                        break;
                }
            }
        });


        // Set before the listener is attached, so opening the screen posts nothing. Every later
        // toggle updates the label at once and posts "Available" or "Offline", a path separate
        // from the drawer radios.
        driverStatusSwitch.setChecked(true);
        driverStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    switchStatus.setText("On Duty");
                    DriverCurrentStatus = "Available";
                    if (utility.CheckInternet()) {
                        changeDriverStatus();
                    } else {
                        utility.showAlertDialog("No Internet Connection!!!");
                    }

                } else {
                    switchStatus.setText("Off Duty");
                    DriverCurrentStatus = "Offline";
                    if (utility.CheckInternet()) {
                        changeDriverStatus();
                    } else {
                        utility.showAlertDialog("No Internet Connection!!!");
                    }

                }
            }
        });

        profileTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent = new Intent(getApplicationContext(), ProfileScreen.class);
                startActivity(profileIntent);
            }
        });

        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                startActivity(profileIntent);
            }
        });

        Logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utility.CheckInternet()) {
                    logout();
                } else {
                    utility.showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                }

            }
        });

        // Built here but registered only in onResume and unregistered in onPause and onStop, so
        // pushes reach it only while the screen is in front. It handles the same three push types
        // as the launch intent.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("pushNotification")) {
                    Log.e("Inside App", "open on broadcastReceiver");
                    String type = intent.getStringExtra("type");
                    String OrderDetailsResponse = intent.getStringExtra("OrderDetails");
                    Log.e("OrderDetailsResponse", "" + OrderDetailsResponse);

                    // Unlike the launch path, the null check comes first here, so a null or empty
                    // payload is skipped without an exception.
                    if (type.equalsIgnoreCase("assignorder")) {
                        if (OrderDetailsResponse != null && !OrderDetailsResponse.isEmpty()) {
                            Log.e("order details", "details came" + OrderDetailsResponse);
                            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancelAll();
                            ShowNewOrder(OrderDetailsResponse);
                        }
                    } else if (type.equalsIgnoreCase("logout")) {
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        logout();
                    } else {

                        if (newOrderDialog != null && newOrderDialog.isShowing()) {
                            newOrderDialog.dismiss();
                        }

                        if (utility.CheckInternet()) {
                            if (fragment == null) {
                                OngoingOrder_Fragments ongoingFragment = new OngoingOrder_Fragments();
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.frameLayout, ongoingFragment).commit();
                            }

                        } else {
                            utility.showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                        }

                    }

                }
            }
        };

    }

    /**
     * Mirrors the saved status onto the drawer radio and the toolbar dot: green_round_small for
     * Available, yellow for On break, orange for End of shift, red for Offline, matched ignoring
     * case. Any other value leaves both as they were. Checking a radio fires the group's listener,
     * which posts nothing while the choice equals the saved status.
     */
    public void CheckDriverStatus() {

        String driverStatus = loginSessionActivity.getDriverStaus();
        if (driverStatus.equalsIgnoreCase("Available")) {
            driverStatusRadioGroup.check(R.id.AvailableRadio);
            driverStatusToolbar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_round_small, 0, 0, 0);
        } else if (driverStatus.equalsIgnoreCase("On break")) {
            driverStatusRadioGroup.check(R.id.OnBreakRadio);
            driverStatusToolbar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yellow_round_small, 0, 0, 0);
        } else if (driverStatus.equalsIgnoreCase("End of shift")) {
            driverStatusRadioGroup.check(R.id.EndOfShiftRadio);
            driverStatusToolbar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.orange_round_small, 0, 0, 0);
        } else if (driverStatus.equalsIgnoreCase("Offline")) {
            driverStatusRadioGroup.check(R.id.OfflineRadio);
            driverStatusToolbar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_round_small, 0, 0, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.isDrawerOpen(leftDrawerLayout);
        }

        // Every item, the home item included, is handed on to the superclass afterwards.
        return super.onOptionsItemSelected(item);
    }

    /**
     * On API 23 and above, READ_PHONE_STATE is asked for first, once per screen. Until that is
     * answered, nothing else here runs on resume: no push receiver, no driver-name refresh, no
     * waiting-count fetch. The resume after the answer loads the screen, granted or not.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED && !phoneStateAsked) {
            phoneStateAsked = true;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    SHORT_REQUEST_PHONE_STATE);
        } else {
            MyApplication.activityResumed();
            driverNameToolbar.setText(loginSessionActivity.getDriverName());
            driverNameTextView.setText(loginSessionActivity.getDriverName());
            // Paired with the unregister in onPause, so the receiver is registered once for each
            // time the screen is in front.
            LocalBroadcastManager.getInstance(this).
                    registerReceiver(broadcastReceiver, new IntentFilter("pushNotification"));

            // A disabled location service only brings up the settings prompt; the count fetch
            // below still runs.
            if (!utility.checkLocationService()) {
                utility.showSettingsAlert();
            }
            // The count task also reloads the ongoing tab when it finishes, so each full resume
            // refreshes both the badge and the list.
            getWaitingCounts();
        }
    }

    /**
     * Undoes the resume steps: the app is marked paused and the push receiver is removed, so
     * pushes received from here on are not handled by this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.activityPaused();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Repeats the pause steps; onStop follows onPause in the lifecycle, so both run when the
     * screen leaves view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.activityPaused();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * CheckInternet and noInternetAlertDialog here are the inherited ones, not utility's. Each
     * call starts a new AsyncTask, because a task instance can be executed only once.
     */
    public void getWaitingCounts() {
        if (CheckInternet()) {
            new GET_WAITINGCOUNT_RESPONSE().execute();
        } else {
            noInternetAlertDialog();
        }
    }

    /**
     * RESULT_FIRST_USER is this app's code, not RESULT_OK (which is -1). The request code is not
     * checked, so any screen that returns 1 reloads the ongoing tab. That includes the OrderRoute
     * screen started from the list adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        Log.e("Result =", "" + resultCode);
        if (resultCode == RESULT_FIRST_USER) {
            if (utility.CheckInternet()) {
                // If the tab was not checked yet, this fires the tab listener, which loads an
                // ongoing fragment too, before the replace below commits its own.
                OrdersRadioGroup.check(R.id.OnGoingTab);
                OngoingOrder_Fragments ongoingFragment = new OngoingOrder_Fragments();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, ongoingFragment).commit();
            } else {
                utility.showAlertDialog(getResources().getString(R.string.NoInternetConnection));
            }

        }
    }

    /**
     * Shows the offer for a pushed order. The address, coordinates, date, time, price and OrderID
     * are kept on the activity, and changeAcceptStaus later sends that OrderID. The dialog is
     * built once and reused, so texts, click listeners and the ring's countdown are set again on
     * every call.
     */
    public void ShowNewOrder(String orderdetails) {
        String StoreName = "", CustomerName = "", paymentType = "", OrderGenerateId;
        int waitingcount = 0;
        // If parsing fails, the exception is logged and no offer is shown, so accept can't send
        // the previous offer's OrderID.
        try {
            // The order sits inside an OrderDetails object. Every field is read with getString or
            // getInt, so a missing key throws JSONException and a coordinate that is not a number
            // throws NumberFormatException; both end the method through the catches below.
            JSONObject payload = new JSONObject(orderdetails);

            JSONObject orderObject = payload.getJSONObject("OrderDetails");
            StoreName = orderObject.getString("StoreName");
            Resaddress = orderObject.getString("SourceAddress");
            reslatitude = Double.parseDouble(orderObject.getString("SourceLatitude"));
            reslongitude = Double.parseDouble(orderObject.getString("SourceLongitude"));

            CustomerName = orderObject.getString("CustomerName");
            CustomerAddress = orderObject.getString("DestinationAddress");
            cuslatitude = Double.parseDouble(orderObject.getString("DestinationLatitude"));
            cuslongitude = Double.parseDouble(orderObject.getString("DestinationLongitude"));

            OrderDate = orderObject.getString("OrderDate");
            OrderTime = orderObject.getString("OrderTime");
            OrderPrice = orderObject.getString("OrderPrice");
            OrderID = orderObject.getString("OrderId");
            paymentType = orderObject.getString("paymentType");
            OrderGenerateId = orderObject.getString("OrderGenerateId");
            // The offer carries the current waiting count, so the badge is updated without a
            // separate request.
            waitingcount = orderObject.getInt("waitingCount");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return;
        }

        // A count of 0 hides the badge.
        if (waitingcount == 0) {
            waitingOrdersTextView.setVisibility(View.GONE);
        } else {
            waitingOrdersTextView.setText(waitingcount + "");
            waitingOrdersTextView.setVisibility(View.VISIBLE);
        }

        // Full screen, no title and a translucent background colour. Later offers reuse this
        // dialog, so only the view lookups and the bindings below run again each time.
        if (newOrderDialog == null) {
            newOrderDialog = new Dialog(this);
            newOrderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            newOrderDialog.setContentView(R.layout.order_details);
            newOrderDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            newOrderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blacktrans)));
        }
        ImageView closeImage = newOrderDialog.findViewById(R.id.close);
        final CircularProgressBar circularProgressBar = newOrderDialog.findViewById(R.id.circularProgressbar);
        TextView resNameTextView = newOrderDialog.findViewById(R.id.resNameTextView);
        TextView sourceTextView = newOrderDialog.findViewById(R.id.Source);
        TextView cusNameTextView = newOrderDialog.findViewById(R.id.cusNameTextView);
        TextView destinationTextView = newOrderDialog.findViewById(R.id.Destination);
        TextView deliveryTimeTextView = newOrderDialog.findViewById(R.id.DeliveryTime);
        TextView orderPriceTextView = newOrderDialog.findViewById(R.id.OrderPrice);
        TextView paymentTypeTextView = newOrderDialog.findViewById(R.id.paymentTypeTV);
        Button acceptButton = newOrderDialog.findViewById(R.id.acceptButton);
        TextView cancelTextView = newOrderDialog.findViewById(R.id.cancelTextView);
        Chronometer chronometer = newOrderDialog.findViewById(R.id.CountTime);


        // The chronometer counts up from this offer's arrival: the base is set to now here, and it
        // is started just before the dialog is shown.
        chronometer.setBase(SystemClock.elapsedRealtime());
        // Stops the previous offer's countdown so two timers never drive the same ring.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        tickCount = 0;
        circularProgressBar.setProgress(tickCount);
        // Advances the progress ring once per second for one minute
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                Log.v("Log_tag", "Tick of Progress" + tickCount + leftTimeInMilliseconds);
                tickCount++;

                // Progress is ticks as a percentage of 60 with integer division: tick 1 gives
                // 100/60 = 1, tick 30 gives 3000/60 = 50 and tick 60 gives 6000/60 = 100.
                circularProgressBar.setProgress(tickCount * 100 / 60);

            }

            @Override
            public void onFinish() {
                tickCount++;
                // At the end of the minute the ring goes back to empty; nothing closes the dialog,
                // so the offer can still be answered.
                circularProgressBar.setProgress(0);
            }
        };
        countDownTimer.start();


        resNameTextView.setText(StoreName);
        sourceTextView.setText(Resaddress);
        cusNameTextView.setText(CustomerName);
        destinationTextView.setText(CustomerAddress);
        deliveryTimeTextView.setText(OrderTime);

        // Payment types are matched ignoring case. A cod order is labelled COD in the dark primary
        // colour; Card, Online and Wallet are labelled as sent and coloured green. In each case
        // the price is shown after the session's currency symbol and a space.
        if (paymentType.equalsIgnoreCase("cod")) {
            orderPriceTextView.setText(loginSessionActivity.getCurrencySymbol() + " " + OrderPrice);
            paymentTypeTextView.setText("COD");
            paymentTypeTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        } else if (paymentType.equalsIgnoreCase("Card") || paymentType.equalsIgnoreCase("Online")) {
            orderPriceTextView.setText(loginSessionActivity.getCurrencySymbol() + " " + OrderPrice);
            paymentTypeTextView.setText(paymentType);
            paymentTypeTextView.setTextColor(getResources().getColor(R.color.green));
        } else if (paymentType.equalsIgnoreCase("Wallet")) {
            orderPriceTextView.setText(loginSessionActivity.getCurrencySymbol()
                    + " " + OrderPrice);
            paymentTypeTextView.setText(paymentType);
            paymentTypeTextView.setTextColor(getResources().getColor(R.color.green));

        }
        chronometer.start();
        // Back does not dismiss the offer; it closes through the close icon or through
        // changeAcceptStaus after accept or reject.
        newOrderDialog.setCancelable(false);
        newOrderDialog.show();


        // Setting a listener replaces the one from the previous offer. The handlers read OrderID
        // and the other fields when clicked, so they act on whatever the last ShowNewOrder call
        // left there.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utility.CheckInternet()) {
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    OrderStatus = "Driver Accepted";

                    changeAcceptStaus();
                } else {
                    utility.showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                }
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utility.CheckInternet()) {
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    OrderStatus = "Reject";
                    changeAcceptStaus();
                } else {
                    utility.showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                }
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only hides the dialog: no reply is sent, and the countdown keeps running
                // until its minute ends or the next offer cancels it.
                newOrderDialog.dismiss();
            }
        });
    }

    /**
     * Posts the driver's reply ("Driver Accepted" or "Reject") for the OrderID of the latest
     * offer, along with the current position. The offer dialog is closed before the request is
     * sent, so the outcome shows only as a toast or a reloaded list; a failed request shows the
     * offer again.
     */
    private void changeAcceptStaus() {

        // The driver id comes from the session, so a reply made after logout has cleared the
        // session would carry whatever the session then returns.
        String driverId = loginSessionActivity.getuserid();

        String ServerUrl = "https://app-server.example/v1/MobileApi/request";
        Log.d("Server url is : ", ServerUrl);

        Map<String, String> param = new HashMap<String, String>();

        param.put("action", "OrderStatus");
        param.put("driverid", driverId);
        param.put("orderid", OrderID);
        param.put("status", OrderStatus);
        // The position is read when the reply is built, so the server gets the coordinates
        // LocationTrack holds at the moment of the answer.
        param.put("latitude", String.valueOf(locationTrack.getLatitude()));
        param.put("longitude", String.valueOf(locationTrack.getLongitude()));


        if (newOrderDialog != null && newOrderDialog.isShowing()) {
            newOrderDialog.dismiss();
        }


        // The progress dialog replaces the offer on screen while the request is in flight; every
        // branch of both listeners hides it again.
        showProgressDialog();

        Log.e("Param", "Login param" + param);
        Log.e("server data", "" + param);
        // Volley sends getParams as a form-encoded POST body and calls both listeners on the main
        // thread, so they can change views and fragments directly.
        StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.POST, ServerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("Processing orders", "" + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");


                            // On success, getWaitingCounts refreshes the badge and, when its task
                            // finishes, loads the ongoing tab again; the replace right after it
                            // loads the tab at once.
                            if (success == 1) {
                                hideProgressDialog();

                                if (utility.CheckInternet()) {
                                    if (fragment == null) {
                                        getWaitingCounts();
                                        OngoingOrder_Fragments ongoingFragment = new OngoingOrder_Fragments();
                                        FragmentManager fragmentManager = getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.frameLayout, ongoingFragment).commit();

                                    }

                                } else {
                                    utility.showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                                }

                            } else {
                                // A success other than 1 shows the server's message; the offer
                                // stays closed, unlike the two failure paths below.
                                hideProgressDialog();
                                String errorMsg = jsonObject.getString("message");
                                utility.ToastUI(errorMsg);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressDialog();
                            // A reply that is not valid JSON, or that has no success key, brings
                            // the offer back so it can be answered again.
                            newOrderDialog.show();
                            utility.toast(Constants.REQUEST_FAILED);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        // The reply was not sent: the offer comes back so it can be sent again.
                        hideProgressDialog();
                        newOrderDialog.show();
                        utility.toast(Constants.REQUEST_FAILED);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                return param;
            }

        };
        // The first attempt waits up to two minutes. With Volley's default single retry and a
        // backoff multiplier of 1, the retry waits 120000 + 120000 × 1 = 240000 ms.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Added to the shared static queue; the outcome arrives later through the listeners above.
        queue.add(strRequest);
    }


    /**
     * Posts DriverCurrentStatus as the driver's status. The session keeps the old status until the
     * server answers with success 1; then the new one is saved and CheckDriverStatus brings the
     * drawer radio and toolbar dot in line. On any failure the saved status stays as it was,
     * though the radio or the switch label already shows the new choice.
     */
    public void changeDriverStatus() {

        String driverId = loginSessionActivity.getuserid();

        String ServerUrl = "https://app-server.example/v1/MobileApi/request";
        Log.d("Server url is : ", ServerUrl);

        Map<String, String> param = new HashMap<String, String>();

        param.put("action", "DriverStatus");
        param.put("driverid", driverId);
        param.put("status", DriverCurrentStatus);

        Log.e("Param", "Login param" + param);

        showProgressDialog();

        Log.e("server data", "" + param);
        StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.POST, ServerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("Processing orders", "" + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");


                            if (success == 1) {
                                hideProgressDialog();
                                // DriverCurrentStatus is read when the reply arrives, so if
                                // another change set it in the meantime, that later value is the
                                // one saved.
                                loginSessionActivity.saveDriverStatus(DriverCurrentStatus);
                                invalidateOptionsMenu();
                                // Since the saved status now equals the chosen one, the radio
                                // check made here does not trigger another request.
                                CheckDriverStatus();
                            } else {

                                String errorMsg = jsonObject.getString("message");
                                utility.ToastUI(errorMsg);
                                hideProgressDialog();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressDialog();
                            utility.toast(Constants.REQUEST_FAILED);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        hideProgressDialog();
                        utility.toast(Constants.REQUEST_FAILED);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                return param;
            }

        };
        // Same two-minute timeout and default retry as the offer reply.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(strRequest);
    }

    /**
     * Sends the logout for the saved driver id. Only a success of 1 clears the session, ends this
     * screen, stops the LocationTrack service and opens the login screen; otherwise the driver
     * stays signed in and sees the server's message or the failure toast.
     */
    public void logout() {
        showProgressDialog();
        String driverId = loginSessionActivity.getuserid();
        String ServerUrl = "https://app-server.example/v1/MobileApi/request";
        Log.d("Server url is : ", ServerUrl);

        Map<String, String> param = new HashMap<String, String>();

        param.put("action", "DriverLogOut");
        param.put("driverid", driverId);

        Log.e("Param", "Login param" + param);

        StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.POST, ServerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("Processing orders", "" + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");

                            if (success == 1) {
                                hideProgressDialog();
                                loginSessionActivity.logout();
                                // finish only marks the activity to end, so the stopService and
                                // startActivity calls after it still run with this activity as
                                // their context.
                                finish();
                                stopService(new Intent(OrdersPage.this, LocationTrack.class));
                                Intent intent = new Intent(OrdersPage.this, LoginScreen.class);
                                startActivity(intent);

                            } else {
                                String errorMsg = jsonObject.getString("message");
                                utility.ToastUI(errorMsg);
                                hideProgressDialog();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressDialog();
                            utility.toast(Constants.REQUEST_FAILED);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        hideProgressDialog();
                        utility.toast(Constants.REQUEST_FAILED);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                return param;
            }

        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(strRequest);
    }

    // verify certificate
    private HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(s, sslSession);
            }
        };
    }

    private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                        try {
                            if (certs != null && certs.length > 0) {
                                certs[0].checkValidity();
                            } else {
                                originalTrustManager.checkClientTrusted(certs, authType);
                            }
                        } catch (java.security.cert.CertificateException e) {
                            Log.w("checkClientTrusted", e.toString());
                        }
                    }

                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    private SSLSocketFactory getSSLSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        InputStream caInput = getResources().openRawResource(R.raw.random);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();

        KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, wrappedTrustManagers, null);

        return sslContext.getSocketFactory();
    }

    @Override
    public void onLocationListener(Location location) {

    }


    /**
     * Ongoing tab. It fetches the driver's accepted orders with the page's Volley queue whenever
     * its view is created.
     */
    public static class OngoingOrder_Fragments extends Fragment implements ServerListener {
        ListView ongoingordersListView;
        LoginSession loginSessionOngoingFragment;
        Dialog progressdialog;
        ServerRequest serverRequest;
        Utility utility;
        CustomProgressDialog customProgressDialog;
        Activity activity;
        /**
         * The activity's static queue: a queue of its own per fragment would leave its threads
         * running after the fragment goes.
         */
        private RequestQueue queue = null;
        /**
         * Rows parsed by the last fetch. The adapter is given this list itself, not a copy of it.
         */
        ArrayList<OrderList> onGoingOrdersList = new ArrayList<>();


        /**
         * Inflates the ongoing_order layout and uses only its onGoingList view. The fetch starts
         * here, so every new view of this fragment asks the server again; without internet an
         * alert is shown and the list stays empty.
         */
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ongoing_order, container, false);

            activity = getActivity();
            utility = new Utility(getActivity());
            ongoingordersListView = view.findViewById(R.id.onGoingList);


            loginSessionOngoingFragment = new LoginSession(activity);
            serverRequest = ServerRequest.getInstance(getActivity());

            // OrdersPage.queue is set in the activity's onCreate before any fragment is committed,
            // so it is not null by the time this view is created.
            if (queue == null) {
                queue = OrdersPage.queue;
            }

            customProgressDialog = new CustomProgressDialog(getActivity());

            if (utility.CheckInternet()) {
                getOnGoingORders();
            } else {
                utility.showAlertDialog("No Internet Connection!!!");
            }

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);


        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            Log.e("Result code=", "" + resultCode);
        }

        @Override
        public void onStop() {
            super.onStop();

        }

        @Override
        public void onDestroy() {
            super.onDestroy();


        }


        /**
         * ServerListener callback for ServerRequest replies. Utility's dialog is dismissed for
         * every request id, but only REQ_ONGOING_ORDERS is handled: its result is cast to
         * GetOrdersList and the orders become the list's rows through a new adapter.
         */
        @Override
        public void onSuccess(Object result, RequestID requestId) {

            utility.DismissDialog();

            Log.e("ongoing orders", "result");

            switch (requestId) {
                case REQ_ONGOING_ORDERS:
                    GetOrdersList getOrders = (GetOrdersList) result;
                    List<OrderList> orders = getOrders.orders;
                    CustomOrderList customOngoingList = new CustomOrderList(getActivity(), orders);
                    ongoingordersListView.setAdapter(customOngoingList);
                    break;
            }

        }

        /**
         * Any failure dismisses utility's dialog and shows the message as given, whatever the
         * request id.
         */
        @Override
        public void onFailure(String errorMsg, RequestID requestId) {

            utility.DismissDialog();
            utility.toast(errorMsg);


        }

        /**
         * Binds OrderList rows into the custom_ongoing_order layout. The view fields hold only the
         * row being bound at the moment; they are looked up again on every getView call, recycled
         * rows included.
         */
        public class CustomOrderList extends BaseAdapter {
            Activity activity;
            List<OrderList> orders;
            TextView resNameTextView, SourceAddressTextView, DestinationAddressTextView, OrderTime, orderPriceTextView;
            TextView deliveryTimeTextView, cusNameTextView, paymentTypeTextView, orderIdTextView, viewLineHorizonrl;
            LinearLayout buttonLayout;

            public CustomOrderList(Activity activity, List<OrderList> orders) {
                this.activity = activity;
                this.orders = orders;
            }

            @Override
            public int getCount() {
                return orders.size();
            }

            @Override
            public OrderList getItem(int position) {
                return orders.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0, so nothing in this adapter tells rows apart by id.
                return 0;
            }

            /**
             * Reuses a recycled row when one is passed in. Inflating with a null parent is what
             * the lint suppression covers; the list sets the row's layout parameters when it adds
             * it.
             */
            @SuppressLint("InflateParams")
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = activity.getLayoutInflater();


                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.custom_ongoing_order, null);
                }


                resNameTextView = convertView.findViewById(R.id.resNameTextView);
                SourceAddressTextView = convertView.findViewById(R.id.SourceAddressTextView);
                cusNameTextView = convertView.findViewById(R.id.cusNameTextView);
                DestinationAddressTextView = convertView.findViewById(R.id.DesAreaTextView);
                OrderTime = convertView.findViewById(R.id.orderTimeTV);
                deliveryTimeTextView = convertView.findViewById(R.id.deliveryTimeTextView);
                orderPriceTextView = convertView.findViewById(R.id.orderPriceTextView);
                paymentTypeTextView = convertView.findViewById(R.id.paymentTypeTextView);
                orderIdTextView = convertView.findViewById(R.id.orderIdTextView);
                buttonLayout = convertView.findViewById(R.id.buttonLayout);


                resNameTextView.setText(orders.get(position).getResName());
                // The row's action buttons are hidden for every ongoing order.
                buttonLayout.setVisibility(View.GONE);
                SourceAddressTextView.setText(orders.get(position).getSourceAddress());
                cusNameTextView.setText(orders.get(position).getCusName());
                DestinationAddressTextView.setText(orders.get(position).getDesAddress());
                // Keeps Created from index 10 onward, so its first ten characters are not shown; a
                // value shorter than ten characters throws StringIndexOutOfBoundsException.
                OrderTime.setText(orders.get(position).getOrderCreatedTime().substring(10));

                deliveryTimeTextView.setText(orders.get(position).getOrderTime());
                orderIdTextView.setText(orders.get(position).getOrderNo());

                // Payment types are matched ignoring case. Cod, cash and any type not listed use
                // the dark primary colour; Card, online and Wallet use green. The label is always
                // the type as stored.
                if (orders.get(position).getPaymentType().equalsIgnoreCase("cod") || orders.get(position).getPaymentType().equalsIgnoreCase("cash")) {
                    paymentTypeTextView.setText(orders.get(position).getPaymentType());
                    paymentTypeTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                } else if (orders.get(position).getPaymentType().equalsIgnoreCase("Card") || orders.get(position).getPaymentType().equalsIgnoreCase("online")) {
                    paymentTypeTextView.setText(orders.get(position).getPaymentType());
                    paymentTypeTextView.setTextColor(getResources().getColor(R.color.green));
                } else if (orders.get(position).getPaymentType().equalsIgnoreCase("Wallet")) {
                    paymentTypeTextView.setText(orders.get(position).getPaymentType());
                    paymentTypeTextView.setTextColor(getResources().getColor(R.color.green));

                } else {
                    paymentTypeTextView.setText(orders.get(position).getPaymentType());
                    paymentTypeTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }

                // The price follows the session's currency symbol and a space.
                orderPriceTextView.setText(loginSessionOngoingFragment.getCurrencySymbol() + " " + orders.get(position).getOrderPrice());

                // A tap needs internet and a running location service. It passes the order's id,
                // status, both coordinate pairs, number, time and store name and address to
                // OrderRoute, started through the host activity with request code 2, so the result
                // arrives in OrdersPage.onActivityResult.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (utility.CheckInternet()) {
                            if (utility.checkLocationService()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("orderId", orders.get(position).getOrderid());
                                bundle.putString("order_status", orders.get(position).getOrderStatus());
                                bundle.putString("res_lat", orders.get(position).getSourceLat());
                                bundle.putString("res_lon", orders.get(position).getSourceLon());
                                bundle.putString("cus_lat", orders.get(position).getDesLat());
                                bundle.putString("cus_lon", orders.get(position).getDesLon());
                                bundle.putString("order_no", orders.get(position).getOrderNo());
                                bundle.putString("order_time", orders.get(position).getOrderTime());
                                bundle.putString("rest_name", orders.get(position).getResName());
                                bundle.putString("rest_address", orders.get(position).getSourceAddress());

                                Log.e("values pass", "" + bundle);

                                Intent intent = new Intent(activity, OrderRoute.class);
                                intent.putExtras(bundle);

                                activity.startActivityForResult(intent, 2);

                            } else {
                                utility.showSettingsAlert();
                            }
                        } else {
                            utility.showAlertDialog("No Internet Connection!!!");
                        }
                    }
                });


                return convertView;
            }
        }

        /**
         * Posts the DriverAcceptedOrders action for the session's driver id and fills the list
         * from the orders array of the reply. A success other than 1 shows the message and removes
         * the adapter; a reply that cannot be parsed or a network error shows the failure toast.
         */
        public void getOnGoingORders() {

            showProgressDialog();
            String driverId = loginSessionOngoingFragment.getuserid();

            String ServerUrl = "https://app-server.example/v1/MobileApi/request";
            Log.d("Server url is : ", ServerUrl);

            Map<String, String> param = new HashMap<String, String>();

            param.put("driverid", driverId);
            param.put("action", "DriverAcceptedOrders");


            Log.e("Param", "Login param" + param);

            Log.e("server data", "" + param);
            StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.POST, ServerUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.e("Processing orders", "" + response);


                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                int success = jsonObject.getInt("success");


                                // The progress dialog is closed before the rows are read, so a
                                // parse failure below leaves no dialog up.
                                if (success == 1) {
                                    hideProgressDialog();
                                    // A success reply without an orders array throws here and ends
                                    // in the outer catch with the failure toast.
                                    JSONArray ordersArray = jsonObject.getJSONArray("orders");
                                    for (int j = 0; j < ordersArray.length(); j++) {
                                        JSONObject ordersObject = ordersArray.getJSONObject(j);
                                        String StoreName = ordersObject.getString("StoreName");
                                        String CustomerName = ordersObject.getString("CustomerName");
                                        String SourceAddress = ordersObject.getString("SourceAddress");
                                        String SourceLatitude = ordersObject.getString("SourceLatitude");
                                        String SourceLongitude = ordersObject.getString("SourceLongitude");

                                        String DestinationAddress = ordersObject.getString("DestinationAddress");
                                        String DestinationLatitude = ordersObject.getString("DestinationLatitude");
                                        String DestinationLongitude = ordersObject.getString("DestinationLongitude");

                                        String OrderDate = ordersObject.getString("OrderDate");
                                        String OrderTime = ordersObject.getString("OrderTime");
                                        String OrderPrice = ordersObject.getString("OrderPrice");
                                        String OrderId = ordersObject.getString("OrderId");
                                        String OrderGenerateId = ordersObject.getString("OrderGenerateId");
                                        String paymentType = ordersObject.getString("PaymentType");

                                        // A row without OrderStatus or Created ends the whole
                                        // parse here, before any adapter is set, so the rows
                                        // already read are not shown. A row missing an earlier
                                        // field throws past this try into the outer catch.
                                        try {
                                            String OrderStatus = ordersObject.getString("OrderStatus");
                                            String Created = ordersObject.getString("Created");
                                            OrderList placeOrderDetails = new OrderList();
                                            placeOrderDetails.setOrderid(OrderId);
                                            placeOrderDetails.setResName(StoreName);
                                            placeOrderDetails.setCusName(CustomerName);
                                            placeOrderDetails.setOrderNo(OrderGenerateId);
                                            placeOrderDetails.setOrderDate(OrderDate);
                                            placeOrderDetails.setOrderTime(OrderTime);
                                            placeOrderDetails.setOrderPrice(OrderPrice);
                                            placeOrderDetails.setOrderStatus(OrderStatus);
                                            placeOrderDetails.setPaymentType(paymentType);
                                            placeOrderDetails.setSourceAddress(SourceAddress);
                                            placeOrderDetails.setSourceLat(SourceLatitude);
                                            placeOrderDetails.setSourceLon(SourceLongitude);
                                            placeOrderDetails.setDesAddress(DestinationAddress);
                                            placeOrderDetails.setDesLat(DestinationLatitude);
                                            placeOrderDetails.setDesLon(DestinationLongitude);
                                            placeOrderDetails.setOrderCreatedTime(Created);
                                            onGoingOrdersList.add(placeOrderDetails);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                    }


                                    // The adapter is created once all rows are read and is handed
                                    // the field list directly.
                                    CustomOrderList customOngoingList = new CustomOrderList(getActivity(), onGoingOrdersList);
                                    ongoingordersListView.setAdapter(customOngoingList);

                                } else {
                                    hideProgressDialog();
                                    String errorMsg = jsonObject.getString("message");
                                    utility.ToastUI(errorMsg);
                                    // Removing the adapter empties the visible list when the
                                    // server reports no orders or an error.
                                    ongoingordersListView.setAdapter(null);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideProgressDialog();
                                utility.toast(Constants.REQUEST_FAILED);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            error.printStackTrace();
                            hideProgressDialog();
                            utility.toast(Constants.REQUEST_FAILED);
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    return param;
                }

            };
            strRequest.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Uses the activity's shared queue; the reply is handled later on the main thread.
            queue.add(strRequest);


        }

        // verify certificate
        private HostnameVerifier getHostnameVerifier() {
            return new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify(s, sslSession);
                }
            };
        }

        private SSLSocketFactory getSSLSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = getResources().openRawResource(R.raw.random);
            Certificate ca = cf.generateCertificate(caInput);
            caInput.close();

            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, wrappedTrustManagers, null);

            return sslContext.getSocketFactory();
        }

        private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
            final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
            return new TrustManager[]{
                    new X509TrustManager() {
                        public X509Certificate[] getAcceptedIssuers() {
                            return originalTrustManager.getAcceptedIssuers();
                        }

                        public void checkClientTrusted(X509Certificate[] certs, String authType) {
                            try {
                                if (certs != null && certs.length > 0) {
                                    certs[0].checkValidity();
                                } else {
                                    originalTrustManager.checkClientTrusted(certs, authType);
                                }
                            } catch (CertificateException e) {
                                Log.w("checkClientTrusted", e.toString());
                            }
                        }

                        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                            originalTrustManager.checkServerTrusted(certs, authType);
                        }
                    }
            };
        }

        /**
         * One dialog per fragment, built on first use with the custom_progressbar layout and shown
         * as not cancelable; later calls show the same dialog again.
         */
        public void showProgressDialog() {

            if (progressdialog == null) {
                progressdialog = new Dialog(getActivity());
                progressdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressdialog.setContentView(R.layout.custom_progressbar);
                progressdialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT);
            }
            progressdialog.setCancelable(false);
            progressdialog.show();
        }

        /**
         * If the dialog was never created, progressdialog is null and the call ends in the empty
         * catch without effect.
         */
        public void hideProgressDialog() {

            try {
                if (progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }

            } catch (Exception e) {

            }

        }
    }

    /**
     * Completed tab: lists finished orders for a date picked from a calendar dialog and opens
     * OrderView for a tapped row. The first request sends an empty date, because none has been
     * picked yet.
     */
    public static class CompletedOrdersFragment extends Fragment {
        /**
         * Empty until a date is picked; after that it holds year-month-day with a two-digit month
         * and day, and completedOder sends it as it is.
         */
        String selectedDate = "";
        /**
         * Today's day, zero-based month and year, read once in onCreateView; the date picker
         * always opens on them, since a pick does not update them.
         */
        int date, month, year;
        ListView completedOrdersListView;
        TextView datePickerView;
        LoginSession loginSessionCompletedFragment;
        Calendar calendar;
        EditText dateEditText;
        Activity activity;
        Utility utility;
        ArrayList<OrderList> CompletedOrdersList = new ArrayList<>();
        Dialog progressdialog;
        private RequestQueue queue = null;

        /**
         * Inflates the completed_orders layout, takes the shared queue, records today's date and
         * loads the list. Without internet it shows an alert, and the date button can still start
         * a load later.
         */
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.completed_orders, container, false);

            activity = getActivity();
            utility = Utility.getInstance(getActivity());
            completedOrdersListView = view.findViewById(R.id.completedList);
            datePickerView = view.findViewById(R.id.calendarButton);
            dateEditText = view.findViewById(R.id.dateEditText);
            loginSessionCompletedFragment = new LoginSession(activity);

            // The activity's static queue, as the ongoing tab's
            if (queue == null) {
                queue = OrdersPage.queue;
            }
            this.calendar = Calendar.getInstance();
            date = calendar.get(Calendar.DATE);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);

            if (utility.CheckInternet()) {
                completedOder();
            } else {
                utility.showAlertDialog("No Internet Connection!!!");
            }
            datePickerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog datePckr = new DatePickerDialog(getActivity(), new To_datepicker_class(),
                            year, month, date);
                    // Passing the current time as the maximum keeps future days out of the picker.
                    datePckr.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePckr.show();
                }
            });
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        /**
         * Pads to two digits: 7 gives "07", 12 gives "12" and 0 gives "00"; numbers from 10 up are
         * returned unchanged.
         */
        public String checkDigit(int number) {
            return number <= 9 ? "0" + number : String.valueOf(number);
        }

        /**
         * Posts the CompletedOrders action with the driver id and selectedDate and fills the list
         * from the reply's orders array. It is called on view creation and again after each date
         * pick.
         */
        public void completedOder() {

            showProgressDialog();
            String driverId = loginSessionCompletedFragment.getuserid();

            String ServerUrl = "https://app-server.example/v1/MobileApi/request";

            Map<String, String> param = new HashMap<String, String>();

            param.put("driverid", driverId);
            param.put("action", "CompletedOrders");
            param.put("date", selectedDate);
            // Cleared before each request, so a newly picked date replaces the rows instead of
            // adding to them. The list view lets go of it first.
            completedOrdersListView.setAdapter(null);
            CompletedOrdersList.clear();

            Log.e("Param", "Login param" + param);

            StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.POST, ServerUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.e("Processing orders", "" + response);


                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                int success = jsonObject.getInt("success");


                                // The progress dialog is hidden before parsing, as in the ongoing
                                // tab; a row missing OrderStatus or Created returns before any
                                // adapter is set.
                                if (success == 1) {
                                    hideProgressDialog();
                                    JSONArray ordersArray = jsonObject.getJSONArray("orders");
                                    for (int j = 0; j < ordersArray.length(); j++) {
                                        JSONObject ordersObject = ordersArray.getJSONObject(j);
                                        String StoreName = ordersObject.getString("StoreName");
                                        String CustomerName = ordersObject.getString("CustomerName");
                                        String SourceAddress = ordersObject.getString("SourceAddress");
                                        String SourceLatitude = ordersObject.getString("SourceLatitude");
                                        String SourceLongitude = ordersObject.getString("SourceLongitude");

                                        String DestinationAddress = ordersObject.getString("DestinationAddress");
                                        String DestinationLatitude = ordersObject.getString("DestinationLatitude");
                                        String DestinationLongitude = ordersObject.getString("DestinationLongitude");

                                        String OrderDate = ordersObject.getString("OrderDate");
                                        String OrderTime = ordersObject.getString("OrderTime");
                                        String OrderPrice = ordersObject.getString("OrderPrice");
                                        String OrderId = ordersObject.getString("OrderId");
                                        String OrderGenerateId = ordersObject.getString("OrderGenerateId");
                                        String paymentType = ordersObject.getString("PaymentType");
                                        try {
                                            String OrderStatus = ordersObject.getString("OrderStatus");
                                            String Created = ordersObject.getString("Created");
                                            OrderList placeOrderDetails = new OrderList();
                                            placeOrderDetails.setOrderid(OrderId);
                                            placeOrderDetails.setResName(StoreName);
                                            placeOrderDetails.setCusName(CustomerName);
                                            placeOrderDetails.setOrderNo(OrderGenerateId);
                                            placeOrderDetails.setOrderDate(OrderDate);
                                            placeOrderDetails.setOrderTime(OrderTime);
                                            placeOrderDetails.setOrderPrice(OrderPrice);
                                            placeOrderDetails.setPaymentType(paymentType);
                                            placeOrderDetails.setSourceAddress(SourceAddress);
                                            placeOrderDetails.setSourceLat(SourceLatitude);
                                            placeOrderDetails.setSourceLon(SourceLongitude);
                                            placeOrderDetails.setDesAddress(DestinationAddress);
                                            placeOrderDetails.setDesLat(DestinationLatitude);
                                            placeOrderDetails.setDesLon(DestinationLongitude);
                                            placeOrderDetails.setOrderStatus(OrderStatus);
                                            placeOrderDetails.setOrderCreatedTime(Created);
                                            CompletedOrdersList.add(placeOrderDetails);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                    }


                                    // Each load creates a new adapter over the same cleared and
                                    // refilled list.
                                    CustomOrderList customCompletedList = new CustomOrderList(getActivity(), CompletedOrdersList);
                                    completedOrdersListView.setAdapter(customCompletedList);

                                } else {
                                    // The failure message here uses utility.toast, and the list is
                                    // emptied before the dialog is hidden.
                                    String errorMsg = jsonObject.getString("message");
                                    utility.toast(errorMsg);
                                    completedOrdersListView.setAdapter(null);
                                    hideProgressDialog();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideProgressDialog();
                                utility.toast(Constants.REQUEST_FAILED);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            error.printStackTrace();
                            hideProgressDialog();
                            utility.toast(Constants.REQUEST_FAILED);
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    return param;
                }

            };
            strRequest.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Uses the activity's shared queue with the same two-minute timeout as the other
            // requests.
            queue.add(strRequest);


        }

        // verify certificate
        private HostnameVerifier getHostnameVerifier() {
            return new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify(s, sslSession);
                }
            };
        }

        private SSLSocketFactory getSSLSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = getResources().openRawResource(R.raw.random);
            Certificate ca = cf.generateCertificate(caInput);
            caInput.close();

            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, wrappedTrustManagers, null);

            return sslContext.getSocketFactory();
        }

        private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
            final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
            return new TrustManager[]{
                    new X509TrustManager() {
                        public X509Certificate[] getAcceptedIssuers() {
                            return originalTrustManager.getAcceptedIssuers();
                        }

                        public void checkClientTrusted(X509Certificate[] certs, String authType) {
                            try {
                                if (certs != null && certs.length > 0) {
                                    certs[0].checkValidity();
                                } else {
                                    originalTrustManager.checkClientTrusted(certs, authType);
                                }
                            } catch (CertificateException e) {
                                Log.w("checkClientTrusted", e.toString());
                            }
                        }

                        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                            originalTrustManager.checkServerTrusted(certs, authType);
                        }
                    }
            };
        }

        public void showProgressDialog() {

            if (progressdialog == null) {
                progressdialog = new Dialog(getActivity());
                progressdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressdialog.setContentView(R.layout.custom_progressbar);
                progressdialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT);
            }
            progressdialog.setCancelable(false);
            progressdialog.show();
        }

        public void hideProgressDialog() {

            try {
                if (progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }

            } catch (Exception e) {

            }

        }

        /**
         * Uses the same row layout as the ongoing list, with the buttons hidden, the delivery
         * label fixed to "Delivered", the price placed directly after the currency symbol and the
         * number shown after an "Order ID:" prefix.
         */
        public class CustomOrderList extends BaseAdapter {
            Activity activity;
            ArrayList<OrderList> orders;
            TextView resNameTextView, SourceAddressTextView, DestinationAddressTextView, OrderTimeTextView, orderPriceTextView;
            TextView deliveryTimeTextView, cusNameTextView, paymentTypeTextView, orderIdTextView, deliveryText;
            LoginSession login_session;
            LinearLayout buttonLayout;

            public CustomOrderList(Activity activity, ArrayList<OrderList> orders) {
                this.activity = activity;
                this.orders = orders;
                // Each adapter reads the currency symbol from its own LoginSession over the host
                // activity.
                login_session = new LoginSession(activity);
            }

            @Override
            public int getCount() {
                return orders.size();
            }

            @Override
            public OrderList getItem(int position) {
                return orders.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = activity.getLayoutInflater();


                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.custom_ongoing_order, null);
                }

                resNameTextView = convertView.findViewById(R.id.resNameTextView);
                SourceAddressTextView = convertView.findViewById(R.id.SourceAddressTextView);
                cusNameTextView = convertView.findViewById(R.id.cusNameTextView);
                DestinationAddressTextView = convertView.findViewById(R.id.DesAreaTextView);
                deliveryText = convertView.findViewById(R.id.deliveryText);
                deliveryTimeTextView = convertView.findViewById(R.id.deliveryTimeTextView);
                OrderTimeTextView = convertView.findViewById(R.id.orderTimeTV);
                orderPriceTextView = convertView.findViewById(R.id.orderPriceTextView);
                paymentTypeTextView = convertView.findViewById(R.id.paymentTypeTextView);
                orderIdTextView = convertView.findViewById(R.id.orderIdTextView);
                buttonLayout = convertView.findViewById(R.id.buttonLayout);

                buttonLayout.setVisibility(View.GONE);
                deliveryText.setText("Delivered");

                resNameTextView.setText(orders.get(position).getResName());
                SourceAddressTextView.setText(orders.get(position).getSourceAddress());
                cusNameTextView.setText(orders.get(position).getCusName());
                DestinationAddressTextView.setText(orders.get(position).getDesAddress());
                // Drops the first ten characters of Created, as the ongoing rows do; a shorter
                // value throws.
                OrderTimeTextView.setText(orders.get(position).getOrderCreatedTime().substring(10));
                deliveryTimeTextView.setText(orders.get(position).getOrderTime());
                paymentTypeTextView.setText(orders.get(position).getPaymentType());
                orderPriceTextView.setText(login_session.getCurrencySymbol() + orders.get(position).getOrderPrice());
                orderIdTextView.setText(" Order ID:  " + orders.get(position).getOrderNo());
                // Opens OrderView with only the order id. It is started from the fragment with
                // request code 1; the host activity's onActivityResult still sees the result code,
                // so a result of RESULT_FIRST_USER reloads the ongoing tab.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), OrderView.class);
                        intent.putExtra("orderid", orders.get(position).getOrderid());
                        startActivityForResult(intent, 1);
                    }
                });
                return convertView;
            }
        }

        /**
         * Handles a date chosen in the picker opened by the calendar button.
         */
        class To_datepicker_class implements DatePickerDialog.OnDateSetListener {
            /**
             * Turns the pick into two strings: dateEditText shows day-month-year and selectedDate
             * holds year-month-day. monthOfYear counts from 0, so the third month arrives as 2 and
             * becomes "03"; day 7 becomes "07". The list then reloads for that date.
             */
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                dateEditText.setText(checkDigit(dayOfMonth) + "-" + checkDigit(monthOfYear + 1) + "-" + year);
                selectedDate = year + "-" + checkDigit(monthOfYear + 1) + "-" + checkDigit(dayOfMonth);
                Log.e("selected date", "" + selectedDate);
                completedOder();

            }
        }
    }

    /**
     * Fetches the waiting-order count off the main thread. onPreExecute shows the progress dialog
     * and clears waitingCountSuccess, doInBackground posts the form and stores success and the
     * count, and onPostExecute hides the dialog, sets the badge and loads the ongoing tab while
     * fragment is null. As a non-static inner class it reads the activity's fields directly.
     */
    private class GET_WAITINGCOUNT_RESPONSE extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
            waitingCountSuccess = 0;
        }

        /**
         * Blocking work belongs here, on the task's worker thread; touching views from this method
         * is not allowed, which is why the results are left in fields for onPostExecute.
         */
        @Override
        protected Void doInBackground(String... arg0) {
            try {
                String GET_WAITINGORDERS_URL = "https://app-server.example/v1/MobileApi/request";
                FormBody formBody = new FormBody.Builder()
                        .add("action", "WaitingOrderCount")
                        .add("driverid", loginSessionActivity.getuserid())
                        .build();

                Request request = new Request.Builder()
                        .url(GET_WAITINGORDERS_URL)
                        .post(formBody)
                        .build();

                // execute() blocks until the reply arrives. Any exception, for example a network
                // failure, goes to the outer catch and leaves waitingCountSuccess at 0.
                okhttp3.Response response = client.newCall(request).execute();
                // string() reads the whole body into memory and closes it; a missing body throws
                // into the outer catch.
                String responseStr = response.body().string();
                Log.e("response", responseStr);
                if (responseStr != null) {
                    try {
                        JSONObject jresponse = new JSONObject(responseStr);
                        // A reply without a success key throws into the inner catch, so
                        // waitingCountSuccess stays 0 and the badge is hidden.
                        waitingCountSuccess = jresponse.getInt("success");

                        if (waitingCountSuccess == 1) {
                            // The count is kept as text and parsed only on the main thread.
                            waitingCount = jresponse.getString("waitingCount");

                        } else {
                            waitingCount = "0";
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressDialog();
            try {

                // With success 1, a count above 0 is shown as sent, for example "3", and "0" hides
                // the badge. A count that is not a whole number makes parseInt throw, and the
                // outer catch then skips the tab reload.
                if (waitingCountSuccess == 1) {
                    waitingOrdersTextView.setVisibility(View.VISIBLE);
                    if (Integer.parseInt(waitingCount) > 0) {
                        waitingOrdersTextView.setVisibility(View.VISIBLE);
                        waitingOrdersTextView.setText(waitingCount);
                    } else {
                        waitingOrdersTextView.setVisibility(View.GONE);
                    }
                    if (utility.CheckInternet()) {
                        if (fragment == null) {
                            // If the ongoing tab was not checked yet, this fires the tab listener,
                            // which commits an ongoing fragment of its own before the replace
                            // below.
                            OngoingRadioButton.setChecked(true);
                            OngoingOrder_Fragments ongoingFragment = new OngoingOrder_Fragments();
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frameLayout, ongoingFragment).commit();
                        }

                    } else {
                        utility.showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                    }

                } else {
                    // Any other outcome, a failed call included, hides the badge but still loads
                    // the ongoing tab when internet is available.
                    waitingOrdersTextView.setVisibility(View.GONE);
                    if (utility.CheckInternet()) {
                        if (fragment == null) {
                            OngoingRadioButton.setChecked(true);
                            OngoingOrder_Fragments ongoingFragment = new OngoingOrder_Fragments();
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frameLayout, ongoingFragment).commit();
                        }

                    } else {
                        utility.showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
