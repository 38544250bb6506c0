/*
 * Runs the driver's main screen: a bottom bar of four tabs that swaps the fragment in
 * R.id.frameLayout, and a full-screen dialog that offers an order pushed to the driver. A push
 * arrives in one of two ways: in the launching intent, which onCreate reads once, or as a local
 * "pushNotification" broadcast, which the receiver only gets between onResume and onPause. Both
 * paths branch on the "type" extra to show an offer, log out, or reload the Ongoing tab.
 * ShowNewOrder stores the offer in fields that changeAcceptStaus later posts together with the
 * driver's choice and position. screenName records the current tab, and every path that loads a
 * fragment updates it, so tab clicks can skip reloading the tab already shown.
 */
package com.belmenia.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.belmenia.R;
import com.belmenia.account.EarningsScreen;
import com.belmenia.account.LoginScreen;
import com.belmenia.account.MyAccountScreen;
import com.belmenia.common.Constants;
import com.belmenia.common.LoginSession;
import com.belmenia.common.MyApplication;
import com.belmenia.orders.OngoingOrderScreen;
import com.belmenia.orders.WaitingOrderScreen;
import com.belmenia.service.LocationTrack;
import com.belmenia.service.OnLocationListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four tab buttons; its OnLocationListener callback at the
 * bottom is empty.
 */
public class BaseScreen extends GroceryActivity implements OnClickListener, OnLocationListener {
    /**
     * These are static, so each onCreate overwrites them with the views of the BaseScreen created
     * last.
     */
    public static RelativeLayout ongoingButton, bookingButton, earningButton, settingButton;
    public static ImageView ongoingImageView, bookingImageView, earningImageView, settingImageView;
    public static TextView ongoingTextView, bookingTextView, earningTextView, settingTextView;
    /**
     * Holds the fragment most recently handed to fragmentChange; it is replaced on every tab load.
     */
    public static Fragment fragment;
    /**
     * Shared by logout and changeAcceptStaus; it is static, so it outlives any single BaseScreen
     * instance.
     */
    static RequestQueue queue;
    FrameLayout frameLayout;
    /**
     * These hold the offer read by the latest ShowNewOrder call; changeAcceptStaus sends OrderID
     * and OrderStatus, and the dialog shows the rest. OrderStatus stays "NoStatus" until a dialog
     * button sets "Driver Accepted" or "Reject".
     */
    String OrderID, OrderTime, Resaddress, CustomerAddress, OrderDate, OrderPrice, OrderStatus = "NoStatus";
    BroadcastReceiver broadcastReceiver;
    /**
     * Takes "Ongoing", "waiting", "earning" or "settings", and is always compared ignoring case.
     */
    String screenName = "Ongoing";
    /**
     * Built on the first offer and reused for later ones; each ShowNewOrder call finds its views
     * again and replaces its button listeners.
     */
    Dialog newOrderDialog;
    /**
     * These are parsed from the payload strings but are not sent; changeAcceptStaus reports the
     * position from locationTrack instead.
     */
    double cuslatitude, cuslongitude, reslatitude, reslongitude;
    /**
     * Counts countdown ticks for the progress arc in ShowNewOrder. onTick and onFinish both
     * increment it; each new order starts it again from 0.
     */
    int tickCount = 0;
    /**
     * The countdown of the order shown last; a new order cancels it.
     */
    CountDownTimer countDownTimer;
    /**
     * Fetched again before each cancelAll, so it stays null until the first push or button press.
     */
    NotificationManager notificationManager = null;
    LoginSession loginSession;
    LocationTrack locationTrack;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_screen);
        hideActionBar();
        loginSession = LoginSession.getInstance(this);
        locationTrack = LocationTrack.getInstance();
        locationTrack.locationInstance(this);
        // Only the first BaseScreen creates the queue; later instances keep using it because the
        // field is static.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }

        ongoingButton = findViewById(R.id.ongoingButton);
        bookingButton = findViewById(R.id.bookingButton);
        settingButton = findViewById(R.id.settingButton);
        earningButton = findViewById(R.id.earningButton);

        ongoingImageView = findViewById(R.id.ongoingImageView);
        bookingImageView = findViewById(R.id.bookingImageView);
        settingImageView = findViewById(R.id.settingImageView);
        earningImageView = findViewById(R.id.earningImageView);

        ongoingTextView = findViewById(R.id.ongoingTextView);
        bookingTextView = findViewById(R.id.bookingTextView);
        settingTextView = findViewById(R.id.settingTextView);
        earningTextView = findViewById(R.id.earningTextView);

        ongoingButton.setOnClickListener(this);
        bookingButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        earningButton.setOnClickListener(this);

        // The Ongoing tab starts highlighted and the other three gray. onClick can't be used for
        // this, because screenName already names "Ongoing" and onClick would skip it.
        ongoingImageView.setBackground(getResources().getDrawable(R.drawable.ongoing_color_icon));
        ongoingTextView.setTextColor(getResources().getColor(R.color.ActionbarColor));
        bookingImageView.setBackground(getResources().getDrawable(R.drawable.booking_icon));
        bookingTextView.setTextColor(getResources().getColor(R.color.gray_dark));
        earningImageView.setBackground(getResources().getDrawable(R.drawable.earning_icon));
        earningTextView.setTextColor(getResources().getColor(R.color.gray_dark));
        settingImageView.setBackground(getResources().getDrawable(R.drawable.settings_icon));
        settingTextView.setTextColor(getResources().getColor(R.color.gray_dark));

        // Ongoing is loaded before the intent is read, so it is in place even when the extras
        // below are missing or throw.
        screenName = "Ongoing";
        fragment = new OngoingOrderScreen();
        fragmentChange(fragment);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // getStringExtra returns null for an absent extra. A launch without "type" then
                // throws at equalsIgnoreCase and lands in the catch, leaving the Ongoing tab
                // loaded above.
                String type = intent.getStringExtra("type");
                String OrderDetailsResponse = intent.getStringExtra("OrderDetails");
                if (type.equalsIgnoreCase("assignorder")) {
                    // An offer is shown only for a non-null, non-empty payload; an empty one is
                    // ignored.
                    if (OrderDetailsResponse != null && !OrderDetailsResponse.isEmpty()) {
                        // cancelAll removes every notification this app has posted, so the push
                        // that opened the screen disappears once its offer is shown.
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        ShowNewOrder(OrderDetailsResponse);
                    }
                } else if (type.equalsIgnoreCase("logout")) {
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    // The session is only cleared if the server confirms the logout; see logout.
                    logout();
                } else {
                    // Any other type closes an open offer and loads a fresh Ongoing fragment, so
                    // the list is rebuilt.
                    if (newOrderDialog != null) {
                        if (newOrderDialog.isShowing()) {
                            newOrderDialog.dismiss();
                        }
                    }
                    screenName = "Ongoing";
                    fragment = new OngoingOrderScreen();
                    fragmentChange(fragment);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        // The receiver handles the same three cases as the launching intent, for pushes that
        // arrive while the screen is already open. It is registered in onResume and removed in
        // onPause.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {
                    Log.e("Inside App", "open on broadcastReceiver");
                    String type = intent.getStringExtra("type");
                    String OrderDetailsResponse = intent.getStringExtra("OrderDetails");
                    Log.e("OrderDetailsResponse", "" + OrderDetailsResponse);
                    // An "assignorder" push while an offer is open replaces it: ShowNewOrder
                    // overwrites the order fields and reuses the same dialog.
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
                        if (newOrderDialog != null) {
                            if (newOrderDialog.isShowing()) {
                                newOrderDialog.dismiss();
                            }
                        }
                        screenName = "Ongoing";
                        fragment = new OngoingOrderScreen();
                        fragmentChange(fragment);
                    }
                }
            }
        };
    }

    /**
     * Replaces whatever fragment sits in R.id.frameLayout. commit() is asynchronous, so the new
     * fragment attaches on a later pass of the main thread. Callers always pass a new instance, so
     * the tab reloads from scratch.
     */
    public void fragmentChange(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit();
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        // Each case highlights its own icon and label, grays the other three and loads a new
        // fragment. This happens only when screenName names another tab, so a second tap on the
        // current tab does nothing.
        switch (v.getId()) {
            case R.id.ongoingButton:
                if (!screenName.equalsIgnoreCase("Ongoing")) {
                    screenName = "Ongoing";
                    ongoingImageView.setBackground(getResources().getDrawable(R.drawable.ongoing_color_icon));
                    ongoingTextView.setTextColor(getResources().getColor(R.color.ActionbarColor));
                    bookingImageView.setBackground(getResources().getDrawable(R.drawable.booking_icon));
                    bookingTextView.setTextColor(getResources().getColor(R.color.gray_dark));
                    earningImageView.setBackground(getResources().getDrawable(R.drawable.earning_icon));
                    earningTextView.setTextColor(getResources().getColor(R.color.gray_dark));
                    settingImageView.setBackground(getResources().getDrawable(R.drawable.settings_icon));
                    settingTextView.setTextColor(getResources().getColor(R.color.gray_dark));
                    fragment = new OngoingOrderScreen();
                    fragmentChange(fragment);
                }
                break;

            // The booking button maps to screenName "waiting" and WaitingOrderScreen.
            case R.id.bookingButton:
                if (!screenName.equalsIgnoreCase("waiting")) {
                    screenName = "waiting";
                    ongoingImageView.setBackground(getResources().getDrawable(R.drawable.ongoing_icon));
                    ongoingTextView.setTextColor(getResources().getColor(R.color.gray_dark));
                    bookingImageView.setBackground(getResources().getDrawable(R.drawable.booking_color_icon));
                    bookingTextView.setTextColor(getResources().getColor(R.color.ActionbarColor));
                    earningImageView.setBackground(getResources().getDrawable(R.drawable.earning_icon));
                    earningTextView.setTextColor(getResources().getColor(R.color.gray_dark));
                    settingImageView.setBackground(getResources().getDrawable(R.drawable.settings_icon));
                    settingTextView.setTextColor(getResources().getColor(R.color.gray_dark));
                    fragment = new WaitingOrderScreen();
                    fragmentChange(fragment);
                }
                break;

            // The earning button maps to "earning" and EarningsScreen.
            case R.id.earningButton:
                if (!screenName.equalsIgnoreCase("earning")) {
                    screenName = "earning";
                    ongoingImageView.setBackground(getResources().getDrawable(R.drawable.ongoing_icon));
                    ongoingTextView.setTextColor(getResources().getColor(R.color.gray_dark));
                    bookingImageView.setBackground(getResources().getDrawable(R.drawable.booking_icon));
                    bookingTextView.setTextColor(getResources().getColor(R.color.gray_dark));
                    earningImageView.setBackground(getResources().getDrawable(R.drawable.earning_color_icon));
                    earningTextView.setTextColor(getResources().getColor(R.color.ActionbarColor));
                    settingImageView.setBackground(getResources().getDrawable(R.drawable.settings_icon));
                    settingTextView.setTextColor(getResources().getColor(R.color.gray_dark));
                    fragment = new EarningsScreen();
                    fragmentChange(fragment);
                }
                break;

            // The setting button maps to "settings" and MyAccountScreen.
            case R.id.settingButton:
                if (!screenName.equalsIgnoreCase("settings")) {
                    screenName = "settings";
                    ongoingImageView.setBackground(getResources().getDrawable(R.drawable.ongoing_icon));
                    ongoingTextView.setTextColor(getResources().getColor(R.color.gray_dark));
                    bookingImageView.setBackground(getResources().getDrawable(R.drawable.booking_icon));
                    bookingTextView.setTextColor(getResources().getColor(R.color.gray_dark));
                    earningImageView.setBackground(getResources().getDrawable(R.drawable.earning_icon));
                    earningTextView.setTextColor(getResources().getColor(R.color.gray_dark));
                    settingImageView.setBackground(getResources().getDrawable(R.drawable.settings_color_icon));
                    settingTextView.setTextColor(getResources().getColor(R.color.ActionbarColor));
                    fragment = new MyAccountScreen();
                    fragmentChange(fragment);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Parses the push payload and shows the new-order dialog. The fields sit under an inner
     * "OrderDetails" object, and the coordinates arrive as strings. If parsing fails partway, the
     * failure is logged and no dialog is shown, so accept can't send another order's id.
     */
    public void ShowNewOrder(String orderDetails) {
        String ResName = "", Cusname = "", paymentType = "";
        try {
            JSONObject payload = new JSONObject(orderDetails);
            JSONObject mainobj = payload.getJSONObject("OrderDetails");
            ResName = mainobj.getString("StoreName");
            Resaddress = mainobj.getString("SourceAddress");
            // A coordinate string that is not a number, such as "abc", throws
            // NumberFormatException, which the second catch handles.
            reslatitude = Double.parseDouble(mainobj.getString("SourceLatitude"));
            reslongitude = Double.parseDouble(mainobj.getString("SourceLongitude"));

            Cusname = mainobj.getString("CustomerName");
            CustomerAddress = mainobj.getString("DestinationAddress");
            cuslatitude = Double.parseDouble(mainobj.getString("DestinationLatitude"));
            cuslongitude = Double.parseDouble(mainobj.getString("DestinationLongitude"));

            OrderDate = mainobj.getString("OrderDate");
            OrderTime = mainobj.getString("OrderTime");
            OrderPrice = mainobj.getString("OrderPrice");
            OrderID = mainobj.getString("OrderId");
            paymentType = mainobj.getString("paymentType");
            // These results are unused, but a missing key, or a waitingCount that can't be read as
            // an int, still throws JSONException and stops the dialog.
            mainobj.getString("OrderGenerateId");
            mainobj.getInt("waitingCount");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // The layout, full-size window and translucent background are set only on the first offer;
        // later offers reuse the same dialog and views.
        if (newOrderDialog == null) {
            newOrderDialog = new Dialog(BaseScreen.this);
            newOrderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            newOrderDialog.setContentView(R.layout.order_details);
            newOrderDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            newOrderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blacktrans)));
        }
        ImageView closeButton = newOrderDialog.findViewById(R.id.close);
        final CircularProgressBar circularProgressBar = newOrderDialog.findViewById(R.id.circularProgressbar);
        TextView resNameTextView = newOrderDialog.findViewById(R.id.resNameTextView);
        TextView source = newOrderDialog.findViewById(R.id.Source);
        TextView cusNameTextView = newOrderDialog.findViewById(R.id.cusNameTextView);
        TextView destination = newOrderDialog.findViewById(R.id.Destination);
        TextView deliveryTimeTextView = newOrderDialog.findViewById(R.id.DeliveryTime);
        TextView OrdTotal = newOrderDialog.findViewById(R.id.OrderPrice);
        TextView paymentTypeTV = newOrderDialog.findViewById(R.id.paymentTypeTV);

        Button acceptButton = newOrderDialog.findViewById(R.id.acceptButton);
        TextView cancelButton = newOrderDialog.findViewById(R.id.cancelTextView);
        final Chronometer CountTime = newOrderDialog.findViewById(R.id.CountTime);

        // Setting the base to the current elapsed time restarts the chronometer from zero for each
        // offer.
        CountTime.setBase(SystemClock.elapsedRealtime());
        // The previous countdown is cancelled first. Otherwise its ticks would keep incrementing
        // the shared tickCount and moving the same progress bar.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        tickCount = 0;
        circularProgressBar.setProgress(tickCount);
        // This is a 60-second countdown with one-second ticks. Progress is tickCount*100/60 in
        // integer arithmetic: tick 1 gives 1, tick 30 gives 3000/60 = 50, and tick 60 gives 100.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.v("Log_tag", "Tick of Progress" + tickCount + millisUntilFinished);
                tickCount++;
                circularProgressBar.setProgress(tickCount * 100 / 60);
            }

            @Override
            public void onFinish() {
                tickCount++;
                // When time runs out the arc empties, but the dialog stays open; only the close
                // icon, accept or reject remove it.
                circularProgressBar.setProgress(0);
            }
        };
        countDownTimer.start();
        resNameTextView.setText(ResName);
        source.setText(Resaddress);
        cusNameTextView.setText(Cusname);
        destination.setText(CustomerAddress);
        deliveryTimeTextView.setText(OrderTime);
        // The price is shown the same way in every branch; only the label and its color differ.
        // COD is dark, while Card, Online and Wallet are green. For any other payment type neither
        // view is set here, so both keep their previous content.
        if (paymentType.equalsIgnoreCase("cod")) {
            OrdTotal.setText(loginSession.getCurrencySymbol() + " " + OrderPrice);
            paymentTypeTV.setText("COD");
            paymentTypeTV.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        } else if (paymentType.equalsIgnoreCase("Card") || paymentType.equalsIgnoreCase("Online")) {
            OrdTotal.setText(loginSession.getCurrencySymbol() + " " + OrderPrice);
            paymentTypeTV.setText(paymentType);
            paymentTypeTV.setTextColor(getResources().getColor(R.color.green));
        } else if (paymentType.equalsIgnoreCase("Wallet")) {
            OrdTotal.setText(loginSession.getCurrencySymbol() + " " + OrderPrice);
            paymentTypeTV.setText(paymentType);
            paymentTypeTV.setTextColor(getResources().getColor(R.color.green));
        }

        CountTime.start();
        // Non-cancelable, so back and outside touches don't close the offer.
        newOrderDialog.setCancelable(false);
        newOrderDialog.show();
        // The listeners are replaced on every call, since the dialog is reused; they read the
        // fields only when pressed, so they act on the current offer.
        acceptButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Without a connection only an alert appears, and the offer stays on screen so it
                // can be tried again.
                if (CheckInternet()) {
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    // OrderStatus is set before the call because changeAcceptStaus reads the
                    // field, not a parameter.
                    OrderStatus = "Driver Accepted";
                    changeAcceptStaus();
                } else {
                    showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (CheckInternet()) {
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    OrderStatus = "Reject";
                    changeAcceptStaus();
                } else {
                    showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closing sends nothing to the server, and neither the countdown nor the
                // chronometer is stopped.
                newOrderDialog.dismiss();
            }
        });

    }

    /**
     * Posts the DriverLogOut action for the stored user id. The progress dialog is hidden on every
     * outcome, and local logout happens only on success 1.
     */
    public void logout() {
        showProgressDialog();
        String useridstr = loginSession.getuserid();
        // This is the same endpoint changeAcceptStaus uses; the "action" parameter selects the
        // operation.
        String url = "https://driver-api.example/v1/MobileApi/request";
        Log.d("Server url is : ", url);
        final Map<String, String> param = new HashMap<String, String>();
        param.put("action", "DriverLogOut");
        param.put("driverid", useridstr);

        Log.e("Param", "Login param" + param);
        // Volley delivers both listeners on the main thread, so they can touch views and start
        // activities directly.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                Log.e("Processing orders", "" + Response);
                try {
                    JSONObject obj = new JSONObject(Response);
                    // If "success" is missing, getInt throws JSONException, which the catch turns
                    // into the generic failure toast.
                    if (obj.getInt("success") == 1) {
                        hideProgressDialog();
                        // The session is cleared and this screen finished before the location
                        // service is stopped and the login screen opened; nothing later uses the
                        // session.
                        loginSession.logout();
                        finish();
                        stopService(new Intent(BaseScreen.this, LocationTrack.class));
                        Intent in = new Intent(BaseScreen.this, LoginScreen.class);
                        startActivity(in);
                    } else {
                        // The server's refusal message is shown, and the driver stays logged in.
                        String message = obj.getString("message");
                        toast(message);
                        hideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    toast(Constants.REQUEST_FAILED);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                hideProgressDialog();
                toast(Constants.REQUEST_FAILED);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return param;
            }
        };
        // Each attempt waits up to 120000 ms, that is two minutes, with Volley's default retry
        // count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Sends the decision on the offer in OrderID together with OrderStatus and the driver's
     * current position. It is only called from the dialog's accept and reject buttons, so
     * newOrderDialog is never null in the callbacks below.
     */
    private void changeAcceptStaus() {
        String user_id = loginSession.getuserid();
        String url = "https://driver-api.example/v1/MobileApi/request";
        Log.d("Server url is : ", url);
        final Map<String, String> param = new HashMap<String, String>();
        param.put("action", "OrderStatus");
        param.put("driverid", user_id);
        param.put("orderid", OrderID);
        param.put("status", OrderStatus);
        // The position is read at send time from the LocationTrack singleton, as String.valueOf of
        // a double, for example 12.5 becomes "12.5".
        param.put("latitude", String.valueOf(locationTrack.getLatitude()));
        param.put("longitude", String.valueOf(locationTrack.getLongitude()));

        // The dialog is dismissed before the request goes out. This takes accept and reject off
        // screen while the call is pending; a failed call shows it again.
        if (newOrderDialog != null) {
            if (newOrderDialog.isShowing()) {
                newOrderDialog.dismiss();
            }
        }
        showProgressDialog();
        Log.e("Param", "Login param" + param);
        Log.e("server data", "" + param);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                Log.e("Processing orders", "" + Response);
                try {
                    JSONObject obj = new JSONObject(Response);
                    if (obj.getInt("success") == 1) {
                        hideProgressDialog();
                        // After a successful update the Ongoing tab is rebuilt, but only if there
                        // is still a connection; otherwise only the alert appears.
                        if (CheckInternet()) {
                            screenName = "Ongoing";
                            fragment = new OngoingOrderScreen();
                            fragmentChange(fragment);
                        } else {
                            showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                        }
                    } else {
                        // On a refusal from the server the offer stays dismissed and only the
                        // server's message is shown.
                        hideProgressDialog();
                        String message = obj.getString("message");
                        toast(message);
                    }
                } catch (JSONException e) {
                    // An unreadable reply is handled like a network failure: the offer is shown
                    // again so the choice can be resent.
                    e.printStackTrace();
                    hideProgressDialog();
                    newOrderDialog.show();
                    toast(Constants.REQUEST_FAILED);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The decision was not sent: the offer comes back so it can be sent again.
                hideProgressDialog();
                newOrderDialog.show();
                toast(Constants.REQUEST_FAILED);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return param;
            }
        };
        // This is the same two-minute timeout and default retries as logout.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.activityResumed();
        // Registering here and unregistering in onPause limits push handling to the time the
        // screen is in the foreground. Pushes that arrive in between reach the screen only through
        // a new launch intent.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("pushNotification"));
    }

    /**
     * OrderRoute, started from an Ongoing row, answers 1 once it changed the order's status: the
     * Ongoing tab is reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child activity returning RESULT_FIRST_USER reloads
        // the tab. RESULT_OK and RESULT_CANCELED leave it unchanged.
        if (resultCode == RESULT_FIRST_USER) {
            screenName = "Ongoing";
            fragment = new OngoingOrderScreen();
            fragmentChange(fragment);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.activityPaused();
        // This undoes the registration made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.activityPaused();
        // onStop always follows onPause, so these two calls repeat what onPause already did.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onLocationListener(Location location) {
    }
}
