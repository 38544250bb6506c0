/*
 * Shows the signed-in driver's waiting orders, fetched from a remote API, and lets the driver
 * accept or reject each one. onCreateView builds the helpers and calls getWaitingOrders, which
 * runs GET_WAITINGORDER_RESPONSE only when there is a connection. That task posts the driver id,
 * turns the reply's orders array into WaitingOrders objects in waitingOrdersList, and binds a
 * CustomOrderList adapter, or shows the error view if the reply is not a success. A row's accept
 * or reject button writes orderStatus and orderId and then runs GET_ORDERSTATUS_RESPONSE, which
 * posts them with the driver's coordinates and refetches the list when the reply reports success.
 */
package com.belmenia.orders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenia.R;
import com.belmenia.base.BaseFragment;
import com.belmenia.common.CustomProgressDialog;
import com.belmenia.common.LoginSession;
import com.belmenia.common.Utility;
import com.belmenia.model.WaitingOrders;
import com.belmenia.service.LocationTrack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitingOrderScreen extends BaseFragment
{
    /**
     * Set to true once a status change reply reports success, and never set back to false in this
     * class.
     */
    boolean StatusChanged=false;
    /**
     * One list object shared by the fetch task and the adapter: it is cleared on the UI thread in
     * onPreExecute and refilled on the background thread in doInBackground.
     */
    ArrayList<WaitingOrders> waitingOrdersList = new ArrayList<>();
    ListView waitingOrdersListView;
    /**
     * Static, so every instance of this screen shares it. It is set to 0 before each fetch, so a
     * request or parse that throws shows the error view.
     */
    private static int success = 0;
    /**
     * Static; set to 0 before each status call, so only a reply of 1 refetches the list.
     */
    private static int orderStatusChangeSuccess = 0;
    /**
     * Written by a row's button handler just before it starts GET_ORDERSTATUS_RESPONSE, which
     * reads these fields instead of task parameters, so they always carry the values from the most
     * recent tap.
     */
    String orderStatus = "", orderId = "";
    TextView errorImageView;
    /**
     * Static, yet a new client is assigned on every onCreateView, and both tasks use whichever
     * instance is current when they run.
     */
    private static OkHttpClient client;
    /**
     * Reused as a scratch reference while parsing; each loop pass assigns a new object before
     * adding it, so the list never holds the same entry twice.
     */
    WaitingOrders waitingOrders;
    CustomProgressDialog customProgressDialog;
    LoginSession login_session;
    LocationTrack locationTrack;
    Utility utility;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.waiting_orders, container, false);

        waitingOrdersListView=rootView.findViewById(R.id.waitingListView);
        errorImageView=rootView.findViewById(R.id.errorImageView);

        login_session   = new LoginSession(getActivity());
        utility         = Utility.getInstance(getActivity());
        locationTrack   = LocationTrack.getInstance();
        customProgressDialog = new CustomProgressDialog(getActivity());
        client          = new OkHttpClient();

        Log.e("Location track", locationTrack.getLatitude()+"");

        // Runs on every view creation, so coming back to this fragment reloads the list from the
        // server.
        getWaitingOrders();
        return rootView;
    }

    /**
     * With no connection, no request is sent and the list and views keep their current state; only
     * the base class dialog is shown.
     */
    public void getWaitingOrders()
    {
        if (utility.CheckInternet())
        {
            new GET_WAITINGORDER_RESPONSE().execute();
        }
        else
        {
            noInternetAlertDialog();
        }
    }


    /**
     * Posts an order status change; execute() is called with no arguments because the order id and
     * status come from the fragment's fields.
     */
    private class GET_ORDERSTATUS_RESPONSE extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog shown here is hidden in onPostExecute on both the success and the failure
            // branch.
            showProgressDialog();
            orderStatusChangeSuccess = 0;
            Log.e("ORDERSTATUS_RESPONSE", "OrderStatus"+login_session.getuserid()+orderId+orderStatus+ String.valueOf(locationTrack.getLatitude())+ String.valueOf(locationTrack.getLongitude()));
        }

        @Override
        protected Void doInBackground(String... params)
        {

            try
            {
                // Coordinates come from the LocationTrack singleton at send time and are sent as
                // text through String.valueOf.
                FormBody formBody = new FormBody.Builder()
                        .add("action", "OrderStatus")
                        .add("driverid", login_session.getuserid())
                        .add("orderid", orderId)
                        .add("status", orderStatus)
                        .add("latitude", String.valueOf(locationTrack.getLatitude()))
                        .add("longitude", String.valueOf(locationTrack.getLongitude()))
                        .build();
                Request request = new Request.Builder()
                        .url("https://delivery-api.example/v1/MobileApi/request")
                        .post(formBody)
                        .build();

                // A blocking call, which is why it runs in doInBackground; the body is read as a
                // string only once.
                Response response = client.newCall(request).execute();
                String json = response.body().string();
                Log.e("response", json);
                if(json!=null) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        // getInt throws if "success" is missing; the catch below then leaves the
                        // static field at 0.
                        orderStatusChangeSuccess = jsonObj.getInt("success");
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Only an exact 1 counts: a reply of {"success":0} or {"success":2} hides the dialog
            // with no toast and no refetch.
            if (orderStatusChangeSuccess==1)
            {
                hideProgressDialog();
                utility.toast("Status changed successfully!!!");
                StatusChanged=true;
                // The refetch starts the task directly, without the connectivity check that
                // getWaitingOrders makes.
                new GET_WAITINGORDER_RESPONSE().execute();
            }
            else
            {
                hideProgressDialog();
            }
        }
    }


    /**
     * Loads the driver's waiting orders into waitingOrdersList and binds them to the list view.
     */
    private class GET_WAITINGORDER_RESPONSE extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgressDialog();
            // Cleared on the UI thread before doInBackground refills it. The adapter holds this
            // same list object, not a copy, so the list view lets go of it until onPostExecute.
            waitingOrdersListView.setAdapter(null);
            waitingOrdersList.clear();
            success = 0;

        }

        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                FormBody formBody = new FormBody.Builder()
                        .add("action", "WaitingOrders")
                        .add("driverid", login_session.getuserid())
                        .build();
                Request request = new Request.Builder()
                        .url("https://delivery-api.example/v1/MobileApi/request")
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();
                String json = response.body().string();
                Log.e("DRIVER_WAITING_ORDERS", json);
                if(json!=null) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        // Any value other than 1 skips parsing entirely and leads onPostExecute to
                        // show the error view.
                        success = jsonObj.getInt("success");
                        if (success == 1) {
                            JSONArray ordersObj = jsonObj.getJSONArray("orders");
                            // A success of 1 with an empty orders array leaves the list empty;
                            // onPostExecute still hides the error view and binds an adapter with
                            // zero rows.
                            if (ordersObj != null && ordersObj.length() > 0) {

                                // Each getString throws JSONException when its key is missing. The
                                // catch then ends the loop while success is already 1, so the
                                // orders added before the bad entry are still shown: with three
                                // orders and the second lacking "LandMark", only the first is
                                // listed.
                                for (int counter = 0; counter < ordersObj.length(); counter++) {
                                    waitingOrders=new WaitingOrders();
                                    waitingOrders.setStoreName(ordersObj.getJSONObject(counter).getString("StoreName"));
                                    waitingOrders.setSourceAddress(ordersObj.getJSONObject(counter).getString("SourceAddress"));
                                    waitingOrders.setSourceLatitude(ordersObj.getJSONObject(counter).getString("SourceLatitude"));
                                    waitingOrders.setSourceLongitude(ordersObj.getJSONObject(counter).getString("SourceLongitude"));
                                    waitingOrders.setDestinationAddress(ordersObj.getJSONObject(counter).getString("DestinationAddress"));
                                    waitingOrders.setLandMark(ordersObj.getJSONObject(counter).getString("LandMark"));
                                    waitingOrders.setDestinationLatitude(ordersObj.getJSONObject(counter).getString("DestinationLatitude"));
                                    waitingOrders.setDestinationLongitude(ordersObj.getJSONObject(counter).getString("DestinationLongitude"));
                                    waitingOrders.setOrderDate(ordersObj.getJSONObject(counter).getString("OrderDate"));
                                    waitingOrders.setOrderTime(ordersObj.getJSONObject(counter).getString("OrderTime"));
                                    waitingOrders.setOrderPrice(ordersObj.getJSONObject(counter).getString("OrderPrice"));
                                    waitingOrders.setOrderID(ordersObj.getJSONObject(counter).getString("OrderId"));
                                    waitingOrders.setOrderNO(ordersObj.getJSONObject(counter).getString("OrderGenerateId"));
                                    waitingOrders.setOrderStatus(ordersObj.getJSONObject(counter).getString("OrderStatus"));
                                    waitingOrders.setCustomerName(ordersObj.getJSONObject(counter).getString("CustomerName"));
                                    waitingOrders.setPaymentType(ordersObj.getJSONObject(counter).getString("PaymentType"));
                                    // Day, hour, minute and second start as empty strings; nothing
                                    // in this parse fills them.
                                    waitingOrders.setDay("");
                                    waitingOrders.setHour("");
                                    waitingOrders.setMin("");
                                    waitingOrders.setSec("");
                                    waitingOrders.setOrderCreatedTime(ordersObj.getJSONObject(counter).getString("Created"));
                                    waitingOrdersList.add(waitingOrders);
                                }
                            }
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
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            Log.e("waitingOrdersList", "waitingOrdersList" + waitingOrdersList);
            if(success==1)
            {
                hideProgressDialog();
                errorImageView.setVisibility(View.GONE);

                // A fresh adapter is built after each fetch, wrapping the same list object that
                // was just refilled.
                CustomOrderList customOrderList=new CustomOrderList(getActivity(),waitingOrdersList);
                waitingOrdersListView.setAdapter(customOrderList);
            }
            else
            {
                hideProgressDialog();
               errorImageView.setVisibility(View.VISIBLE);
                // The failure path also detaches any adapter, so no rows from an earlier fetch
                // stay on screen.
                waitingOrdersListView.setAdapter(null);
                waitingOrdersListView.refreshDrawableState();
            }

        }

    }


    /**
     * Adapter that draws each WaitingOrders as a row and wires its tap and button actions. Its
     * view fields are reassigned on every getView call, so they always point at the most recently
     * bound row.
     */
    public class CustomOrderList extends BaseAdapter
    {
        Activity activity;
        TextView resNameTextView, DestinationAddressTextView, SourceAddressTextView, deliveryTimeTextView,cusNameTextView,
                orderPriceTextView,paymentTypeTextView,orderIdTextView;
        public List <WaitingOrders> orders;
        TextView OrderTimeTextView;
        public CustomOrderList(Activity activity, List<WaitingOrders> orders)
        {
            this.activity = activity;
            this.orders = orders;
        }

        @Override
        public int getCount()
        {
            // Follows the list's current size directly, because the adapter holds the shared list
            // rather than a copy.
            return orders.size();
        }

        @Override
        public WaitingOrders getItem(int i)
        {
            return orders.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }
        String OrderStatus;String orderID;
        Chronometer chronometer;
        Button orderAcceptButton, orderDisclaimButton;
        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            // A recycled row view is reused, and a layout is inflated only when there is none to
            // reuse. It is inflated with no parent, which is what the lint suppression above
            // covers.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.custom_ongoing_order, null);
            }

            // Children are looked up again on every call rather than cached on the view, which is
            // why the adapter's fields are overwritten for each row.
            resNameTextView = convertView.findViewById(R.id.resNameTextView);
            SourceAddressTextView = convertView.findViewById(R.id.SourceAddressTextView);
           cusNameTextView = convertView.findViewById(R.id.cusNameTextView);
            DestinationAddressTextView = convertView.findViewById(R.id.DesAreaTextView);
            OrderTimeTextView = convertView.findViewById(R.id.orderTimeTV);
            deliveryTimeTextView = convertView.findViewById(R.id.deliveryTimeTextView);
            orderPriceTextView = convertView.findViewById(R.id.orderPriceTextView);
            paymentTypeTextView = convertView.findViewById(R.id.paymentTypeTextView);
            orderIdTextView = convertView.findViewById(R.id.orderIdTextView);
            chronometer = convertView.findViewById(R.id.timer);
            orderAcceptButton = convertView.findViewById(R.id.orderAcceptButton);
            orderDisclaimButton = convertView.findViewById(R.id.orderDisclimeButton);

            resNameTextView.setText(getItem(position).getStoreName());
            SourceAddressTextView.setText(getItem(position).getSourceAddress());
            cusNameTextView.setText(getItem(position).getCustomerName());
            // show only the part of the creation timestamp after the date
            OrderTimeTextView.setText(getItem(position).getOrderCreatedTime().substring(10));
            deliveryTimeTextView.setText(getItem(position).getOrderTime());
            DestinationAddressTextView.setText(getItem(position).getDestinationAddress());
            paymentTypeTextView.setText(getItem(position).getPaymentType());
            // The currency symbol is joined straight onto the price with no separator, so "$" and
            // "12.50" show as "$12.50".
            orderPriceTextView.setText(login_session.getCurrencySymbol()+getItem(position).getOrderPrice());
            orderIdTextView.setText("Order ID :"+getItem(position).getOrderNO());

            // The listeners are set again on every bind, replacing those left from the row a
            // recycled view showed before; the captured final position ties each tap to the row
            // being bound now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OrderView receives the order's id under the extra key "orderid".
                    Intent i=new Intent(activity,OrderView.class);
                    i.putExtra("orderid",getItem(position).getOrderID());
                    startActivity(i);
                }
            });
            orderDisclaimButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (utility.CheckInternet())
                    {
                        // The literal "Reject" is sent as the status field. The shared fields are
                        // set before execute because the task reads them from the fragment.
                        orderStatus = "Reject";
                        orderId = getItem(position).getOrderID();
                        // Two quick taps start two tasks that read the same shared fields, so both
                        // send whichever row and status were written last.
                        new GET_ORDERSTATUS_RESPONSE().execute();
                    }
                    else
                    {
                        noInternetAlertDialog();
                    }
                }
            });
            orderAcceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (utility.CheckInternet())
                    {
                        // The literal "Driver Accepted" is sent unchanged as the status value.
                        orderStatus = "Driver Accepted";
                        orderId = getItem(position).getOrderID();
                        new GET_ORDERSTATUS_RESPONSE().execute();
                    }
                    else
                    {
                        noInternetAlertDialog();
                    }
                }
            });

            return convertView;
        }
    }
}
