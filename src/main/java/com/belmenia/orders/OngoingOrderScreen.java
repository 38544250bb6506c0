/*
 * Lists the logged-in driver's ongoing orders and lets the driver switch between on and off duty.
 * onCreateView finds the views, creates the shared Volley queue if needed, loads the orders when
 * online and registers the duty switch listener. Both requests POST form fields to one endpoint,
 * with the "action" field naming the operation, and treat a JSON reply as done only when its
 * integer "success" is 1. Parsed orders go into onGoingOrdersList, which the inner CustomOrderList
 * adapter reads by position. Tapping a row opens OrderRoute with that order's ids and coordinates.
 * The switch listener sets DriverCurrentStatus before changeDriverStatus sends it.
 */
package com.belmenia.orders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belmenia.R;
import com.belmenia.base.BaseFragment;
import com.belmenia.common.Constants;
import com.belmenia.common.LoginSession;
import com.belmenia.common.Utility;
import com.belmenia.model.OrderList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the order list, the duty switch and the two network calls behind them.
 */
public class OngoingOrderScreen extends BaseFragment {

    /**
     * The same list object is handed to each CustomOrderList, which keeps the reference rather
     * than a copy. Clearing or filling it here changes what every adapter built from it reads.
     */
    ArrayList<OrderList> onGoingOrdersList = new ArrayList<>();
    ListView ongoingOrderListView;
    /**
     * Holds "Available" or "Offline", set by the switch listener just before changeDriverStatus
     * reads it. It stays null until the switch first changes.
     */
    String DriverCurrentStatus;
    LoginSession login_session;
    Utility utility;
    Switch driverStatusSwitch;
    TextView errorImageView, switchStatus;
    /**
     * Static, so one queue is shared by every instance of this fragment and outlives a single
     * view. Both request methods add to it, so onCreateView must run before either of them.
     */
    static RequestQueue queue;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ongoing_order_fragment, container, false);
        // Both helpers come from getInstance with the current activity, and every callback below
        // uses them.
        login_session = LoginSession.getInstance(getActivity());
        utility = Utility.getInstance(getActivity());
        ongoingOrderListView = view.findViewById(R.id.ongoingOrderListView);
        errorImageView = view.findViewById(R.id.errorImageView);


        driverStatusSwitch = view.findViewById(R.id.switchButton);
        switchStatus = view.findViewById(R.id.switchStatusTV);

        // The queue is built only on the first view. Views made later reuse it.
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }


        // When offline nothing is fetched, so the list view keeps its current adapter and only an
        // alert is shown.
        if (utility.CheckInternet()) {
            getOnGoingORders();
        } else {
            utility.showAlertDialog("No Internet Connection!!!");
        }


        // The two branches differ only in the label and the status value. Each then follows the
        // same online check and changeDriverStatus call. The listener fires on any checked change
        // after this point, not only on taps.
        driverStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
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
        return view;
    }


    /**
     * Posts action DriverAcceptedOrders for the logged-in driver and fills onGoingOrdersList with
     * one OrderList per returned order.
     */
    public void getOnGoingORders() {

        // The progress dialog opened here is hidden on every path through the two callbacks below,
        // including parse failures.
        showProgressDialog();
        final String driver_id = login_session.getuserid();

        // Same endpoint as changeDriverStatus; the "action" field tells the server which operation
        // to run.
        String url = "https://api.delivery.example/v1/MobileApi/request";
        Log.d("Server url is : ", url);
        final Map<String, String> params = new HashMap<>();
        params.put("driverid", driver_id);
        params.put("action", "DriverAcceptedOrders");
        Log.e("Param", "Login param" + params);

        Log.e("server data", "" + params);
        // Volley sends the map from getParams as the form body of this POST. The anonymous
        // subclass below supplies it.
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Processing orders", "" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    int success = obj.getInt("success");
                    // A missing "success" key makes getInt throw, which lands in the catch and
                    // shows the error view. Any value other than 1 shows the error view and
                    // removes the adapter, so the list appears empty.
                    if (success == 1) {
                        hideProgressDialog();

                        JSONArray jsonArray = obj.getJSONArray("orders");
                        // A view made again by this fragment fetches again: the earlier rows go.
                        onGoingOrdersList.clear();
                        // getString throws for any missing key, so one bad entry ends the loop in
                        // the catch. Rows added before it stay in the shared list, and no new
                        // adapter is set.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String res_name = object.getString("StoreName");
                            String cus_name = object.getString("CustomerName");
                            String source_add = object.getString("SourceAddress");
                            String source_lat = object.getString("SourceLatitude");
                            String source_lon = object.getString("SourceLongitude");
                            String des_add = object.getString("DestinationAddress");
                            String des_lat = object.getString("DestinationLatitude");
                            String des_lon = object.getString("DestinationLongitude");
                            String orderDate = object.getString("OrderDate");
                            String orderTime = object.getString("OrderTime");
                            String orderPrice = object.getString("OrderPrice");
                            String orderid = object.getString("OrderId");
                            String orderGeneratedId = object.getString("OrderGenerateId");
                            String paymentType = object.getString("PaymentType");

                            String orderStatus = object.getString("OrderStatus");
                            String orderCreatedTime = object.getString("Created");

                            OrderList ordersList = new OrderList();
                            ordersList.setOrderid(orderid);
                            ordersList.setResName(res_name);
                            ordersList.setCusName(cus_name);
                            ordersList.setOrderNo(orderGeneratedId);
                            ordersList.setOrderDate(orderDate);
                            ordersList.setOrderTime(orderTime);
                            ordersList.setOrderPrice(orderPrice);
                            ordersList.setOrderStatus(orderStatus);
                            ordersList.setPaymentType(paymentType);
                            ordersList.setSourceAddress(source_add);
                            ordersList.setSourceLat(source_lat);
                            ordersList.setSourceLon(source_lon);
                            ordersList.setDesAddress(des_add);
                            ordersList.setDesLat(des_lat);
                            ordersList.setDesLon(des_lon);
                            ordersList.setOrderCreatedTime(orderCreatedTime);

                            onGoingOrdersList.add(ordersList);


                        }

                        errorImageView.setVisibility(View.GONE);

                        // A fresh adapter is set after each successful fetch, wrapping the same
                        // shared list.
                        CustomOrderList customOrderList = new CustomOrderList(getActivity(), onGoingOrdersList);
                        ongoingOrderListView.setAdapter(customOrderList);

                    } else {
                        hideProgressDialog();
                        errorImageView.setVisibility(View.VISIBLE);
                        obj.getString("message");
                        ongoingOrderListView.setAdapter(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    errorImageView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                hideProgressDialog();
                errorImageView.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Each attempt waits up to 120000 ms (two minutes). Retries and backoff use Volley's
        // defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);

    }


    /**
     * Posts DriverCurrentStatus for the logged-in driver. On success it stores the status in the
     * session and asks the activity to rebuild its options menu. On any failure it only shows a
     * toast; the switch and its label keep the value the user picked.
     */
    public void changeDriverStatus() {
        String driver_id = login_session.getuserid();
        // Kept for the reply, which may land after this fragment has left its activity
        final Activity activity = getActivity();

        String url = "https://api.delivery.example/v1/MobileApi/request";


        Log.d("Server url is : ", url);
        final Map<String, String> params = new HashMap<>();
        params.put("action", "DriverStatus");
        params.put("driverid", driver_id);
        params.put("status", DriverCurrentStatus);
        Log.e("Param", "Login param" + params);

        showProgressDialog();
        Log.e("server data", "" + params);
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Processing orders", "" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    int success = obj.getInt("success");
                    if (success == 1) {
                        hideProgressDialog();
                        // The session is updated only after the server confirms, so a failed call
                        // leaves the stored status as it was.
                        login_session.saveDriverStatus(DriverCurrentStatus);
                        activity.invalidateOptionsMenu();
                    } else {
                        // A non-1 reply shows the server's own message. If "message" is missing,
                        // getString throws and the catch shows the generic failure toast instead.
                        String errormsg = obj.getString("message");
                        utility.ToastUI(errormsg);
                        hideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    utility.ToastUI(Constants.REQUEST_FAILED);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                hideProgressDialog();
                utility.ToastUI(Constants.REQUEST_FAILED);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);

    }


    /**
     * Binds each OrderList to a custom_ongoing_order row and makes the row open the route screen
     * for that order.
     */
    public class CustomOrderList extends BaseAdapter {
        Activity activity;
        List<OrderList> orders;
        /**
         * These fields are reassigned on every getView call, so they only ever point at the views
         * of the row bound last.
         */
        TextView resNameTextView, orderStatusTextView, orderPriceTextView,
                orderIdTextView, paymentTypeTextView, SourceAddressTextView,
                DestinationAddressTextView, cusNameTextView, viewLineHorizonrl, deliveryTimeTextView,
                OrderTime;

        LinearLayout buttonLayout;


        public CustomOrderList(Activity activity, List<OrderList> orders) {
            this.activity = activity;
            this.orders = orders;
        }

        @Override
        public int getCount() {
            // The count comes from the shared list, so it changes whenever the fragment clears or
            // refills that list.
            return orders.size();
        }

        @Override
        public OrderList getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = activity.getLayoutInflater();
            View v = convertView;
            // A recycled row is reused as is. A new one is inflated with no parent, which is why
            // the lint warning is suppressed.
            if (v == null) {
                v = inflater.inflate(R.layout.custom_ongoing_order, null);
            }

            orderStatusTextView = v.findViewById(R.id.orderStatusTextView);
            resNameTextView = v.findViewById(R.id.resNameTextView);
            SourceAddressTextView = v.findViewById(R.id.SourceAddressTextView);
            cusNameTextView = v.findViewById(R.id.cusNameTextView);

            DestinationAddressTextView = v.findViewById(R.id.DesAreaTextView);
            OrderTime = v.findViewById(R.id.orderTimeTV);
            deliveryTimeTextView = v.findViewById(R.id.deliveryTimeTextView);
            orderPriceTextView = v.findViewById(R.id.orderPriceTextView);
            paymentTypeTextView = v.findViewById(R.id.paymentTypeTextView);
            orderIdTextView = v.findViewById(R.id.orderIdTextView);
            buttonLayout = v.findViewById(R.id.buttonLayout);


            resNameTextView.setText(orders.get(position).getResName());
            // The button area is hidden in every row of this list.
            buttonLayout.setVisibility(View.GONE);
            SourceAddressTextView.setText(orders.get(position).getSourceAddress());
            cusNameTextView.setText(orders.get(position).getCusName());
            // The creation time below keeps the characters from index 10 onward. A value of
            // exactly 10 characters gives an empty string, and a shorter one throws
            // StringIndexOutOfBoundsException.
            DestinationAddressTextView.setText(orders.get(position).getDesAddress());
            // Time part of the creation timestamp
            OrderTime.setText(orders.get(position).getOrderCreatedTime().substring(10));


            deliveryTimeTextView.setText(orders.get(position).getOrderTime());
            orderIdTextView.setText(orders.get(position).getOrderNo());


            // Matching ignores case, so "collected" gets the green COLLECTED label. Any other
            // status hides the label. Each branch sets visibility itself because a recycled row
            // may still carry the previous row's state.
            if (orders.get(position).getOrderStatus().equalsIgnoreCase("Driver Accepted")) {
                orderStatusTextView.setVisibility(View.VISIBLE);
                orderStatusTextView.setText("ACCEPTED");
                orderStatusTextView.setBackgroundColor(getResources().getColor(R.color.ActionbarColor));

            } else if (orders.get(position).getOrderStatus().equalsIgnoreCase("Collected")) {
                orderStatusTextView.setText("COLLECTED");
                orderStatusTextView.setBackgroundColor(getResources().getColor(R.color.green));
                orderStatusTextView.setVisibility(View.VISIBLE);
            } else {
                orderStatusTextView.setVisibility(View.GONE);
            }


            // The payment type text is always shown as received; only its colour depends on the
            // value. "cod", "cash" and unmatched types get colorPrimaryDark, while "Card",
            // "online" and "Wallet" get green.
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
            // The session's currency symbol and a space go before the price string, which is used
            // exactly as the server sent it.
            orderPriceTextView.setText(login_session.getCurrencySymbol() + " " + orders.get(position).getOrderPrice());

            // A new listener is attached on every bind and captures this row's position. The row
            // opens only when the device is online and location services pass the check. Otherwise
            // it shows the location settings alert or the no-connection dialog.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (utility.CheckInternet()) {

                        if (utility.checkLocationService()) {


                            Bundle detailsData = new Bundle();
                            detailsData.putString("orderId", orders.get(position).getOrderid());
                            detailsData.putString("order_status", orders.get(position).getOrderStatus());
                            detailsData.putString("res_lat", orders.get(position).getSourceLat());
                            detailsData.putString("res_lon", orders.get(position).getSourceLon());
                            detailsData.putString("cus_lat", orders.get(position).getDesLat());
                            detailsData.putString("cus_lon", orders.get(position).getDesLon());
                            detailsData.putString("order_no", orders.get(position).getOrderNo());
                            detailsData.putString("order_time", orders.get(position).getOrderTime());
                            detailsData.putString("rest_name", orders.get(position).getResName());
                            detailsData.putString("rest_address", orders.get(position).getSourceAddress());

                            Log.e("values pass", "" + detailsData);
                            // The request is started through the activity with request code 2, so
                            // its result goes to the activity's onActivityResult rather than to
                            // this fragment.
                            Intent detailsIntent = new Intent(activity, OrderRoute.class);
                            detailsIntent.putExtras(detailsData);
                            activity.startActivityForResult(detailsIntent,2);

                        } else {
                            utility.showSettingsAlert();
                        }

                    } else {
                        utility.showAlertDialog("No Internet Connection!!!");
                    }

                }
            });


            return v;
        }
    }


}
