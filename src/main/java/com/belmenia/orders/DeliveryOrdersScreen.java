/*
 * Shows a delivery driver's completed orders for one day and lets the driver pick another day.
 * onCreate wires the views, fills the date field with today, and, if the device is online, asks
 * the backend for orders. Picking a date stores it in selectedDate and calls completedOder again.
 * completedOder posts the driver id, action and date with Volley, parses the JSON reply into
 * OrderList objects in CompletedOrdersList, and binds them through CustomOrderList. Tapping a row
 * opens OrderView for that order. The first request runs before any date is picked, so it sends
 * selectedDate's initial value.
 */
package com.belmenia.orders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belmenia.R;
import com.belmenia.base.GroceryActivity;
import com.belmenia.common.Constants;
import com.belmenia.common.LoginSession;
import com.belmenia.common.Utility;
import com.belmenia.model.OrderList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryOrdersScreen extends GroceryActivity{

    LoginSession loginSession;
    Utility utility;
    /**
     * year, month and date are set once in onCreate from today and only seed the picker; month is
     * zero-based, as Calendar.MONTH is. onDateSet's parameters shadow these names, so the fields
     * never change and the picker always reopens on today.
     */
    int year;
    int month;
    int date ;
    Calendar calendar;
    TextView datePickerView;
    EditText dateEditText;
    ListView completedOrdersListView;
    /**
     * The null check in onCreate gives each activity instance its own Volley queue.
     */
    private RequestQueue queue = null;
    /**
     * Once a date is picked this holds it as yyyy-MM-dd and is sent as the "date" form field.
     */
    String selectedDate = "";


    /**
     * The adapter keeps this same list object rather than a copy, so completedOder must detach the
     * adapter before clearing or filling it.
     */
    ArrayList<OrderList> CompletedOrdersList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.completed_orders);
        showBackArrow();
        setActionBarTitle("Completed Orders");

        utility = Utility.getInstance(this);
        completedOrdersListView = findViewById(R.id.completedList);
        datePickerView = findViewById(R.id.calendarButton);
        dateEditText = findViewById(R.id.dateEditText);
        loginSession = LoginSession.getInstance(this);
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }

        calendar = Calendar.getInstance();
        date = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);


        // Get Current Date
        Date c = new Date();
        // The field shows dd-MM-yyyy, while the value sent to the server is built separately in
        // yyyy-MM-dd order.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c);
        dateEditText.setText( formattedDate );

        // Connectivity is checked only here; later date picks call completedOder without checking.
        if (utility.CheckInternet()) {
            completedOder();
        } else {
            utility.showAlertDialog("No Internet Connection!!!");
        }

        datePickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(DeliveryOrdersScreen.this,
                        new To_datepicker_class(),year,
                        month,date);
                // Capping the picker at the current time stops future days from being chosen.
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                dpd.show();
            }
        });
    }

    /**
     * Pads to two digits for both date strings: 7 gives "07", 0 gives "00", and 12 stays "12".
     */
    public String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    class To_datepicker_class implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int date) {
            // DatePicker months are zero-based, so month index 2 with day 5 is shown as "05-03-"
            // followed by the year.
            dateEditText.setText(checkDigit(date) + "-" + checkDigit(month + 1) + "-" + year);
            // The same pick in server order; month index 2 with day 5 becomes year + "-03-05".
            selectedDate = year + "-" + checkDigit(month + 1) + "-" + checkDigit(date);
            Log.e("selected date","" + selectedDate);
            // Each pick sends a fresh request; a reply that arrives after a later request has been
            // sent still appends to the shared list.
            completedOder();
        }
    }

    public void completedOder() {

        // Each outcome hides the dialog again: the success branch, the message branch, a
        // JSONException and the Volley error listener.
        showProgressDialog();

        // The driver id comes from the login session and is sent as "driverid".
        final String driverId = loginSession.getuserid();

        final Map<String,String> param = new HashMap<>();
        param.put("driverid",driverId);
        param.put("action","CompletedOrders");
        param.put("date",selectedDate);

        // Cleared here, when the request is sent, so the response appends to an empty list rather
        // than to the previous day's orders. The list view lets go of it first, so it never draws
        // a list that changed under it.
        completedOrdersListView.setAdapter(null);
        CompletedOrdersList.clear();

        Log.e("Param","Login param" + param);

        // Volley sends the map from getParams below as the POST form body; the reply arrives as a
        // raw string on the main thread.
        StringRequest customRequest = new StringRequest(Request.Method.POST,"https://delivery-backend.example/v1/MobileApi/request", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Processing orders",""+response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // getInt throws JSONException if "success" is missing or not numeric. That
                    // exception lands in the catch below, which tells the driver.
                    if(jsonObject.getInt("success")==1) {

                        // The dialog is hidden before parsing; if parsing then throws, the catch
                        // calls hideProgressDialog a second time.
                        hideProgressDialog();

                        // getJSONArray throws if "orders" is missing or not an array, which also
                        // ends in the catch block.
                        JSONArray ordersArray = jsonObject.getJSONArray("orders");
                        for(int i=0; i<ordersArray.length(); i++) {

                            JSONObject orderObject = ordersArray.getJSONObject(i);

                            // Every field is read with getString, which throws if its key is
                            // absent. One incomplete order ends the loop, and the list stays empty.
                            String resName = orderObject.getString("StoreName");
                            String cusName = orderObject.getString("CustomerName");
                            String sourceAddress = orderObject.getString("SourceAddress");
                            String sourceLat = orderObject.getString("SourceLatitude");
                            String sourceLon = orderObject.getString("SourceLongitude");
                            String desAddress = orderObject.getString("DestinationAddress");
                            String desLat = orderObject.getString("DestinationLatitude");
                            String desLon = orderObject.getString("DestinationLongitude");
                            String orderDate = orderObject.getString("OrderDate");
                            String orderTime = orderObject.getString("OrderTime");
                            String orderPrice = orderObject.getString("OrderPrice");
                            String orderid = orderObject.getString("OrderId");
                            String orderNo = orderObject.getString("OrderGenerateId");
                            String paymentType = orderObject.getString("PaymentType");
                            String orderStatus = orderObject.getString("OrderStatus");
                            String orderCreatedTime = orderObject.getString("Created");

                            OrderList orderList = new OrderList();
                            orderList.setOrderid(orderid);
                            orderList.setResName(resName);
                            orderList.setCusName(cusName);
                            orderList.setOrderNo(orderNo);
                            orderList.setOrderDate(orderDate);
                            orderList.setOrderTime(orderTime);
                            orderList.setOrderPrice(orderPrice);
                            orderList.setPaymentType(paymentType);
                            orderList.setSourceAddress(sourceAddress);
                            orderList.setSourceLat(sourceLat);
                            orderList.setSourceLon(sourceLon);
                            orderList.setDesAddress(desAddress);
                            orderList.setDesLat(desLat);
                            orderList.setDesLon(desLon);
                            orderList.setOrderStatus(orderStatus);
                            orderList.setOrderCreatedTime(orderCreatedTime);
                            CompletedOrdersList.add(orderList);

                        }

                        // The adapter is attached only after every order has parsed. It wraps
                        // CompletedOrdersList itself, so rows reflect that list.
                        CustomOrderList customOrderList =  new CustomOrderList(DeliveryOrdersScreen.this, CompletedOrdersList);
                        completedOrdersListView.setAdapter(customOrderList);

                    } else {

                        // If "message" is absent, getString throws and the catch shows
                        // Constants.REQUEST_FAILED instead of the server text.
                        String message = jsonObject.getString("message");
                        utility.toast(message);
                        completedOrdersListView.setAdapter(null);
                        hideProgressDialog();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    utility.toast(Constants.REQUEST_FAILED);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Called when the request still fails after the retry policy's attempts, for
                // example on timeout or an HTTP error status.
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
        // The first attempt may wait 120000 ms, two minutes. Volley then retries the default
        // number of times, growing the timeout by the default backoff multiplier each time.
        customRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(customRequest);
    }

    /**
     * Fills each order into the custom_ongoing_order layout with its button row hidden and a fixed
     * "Delivered" label, and opens the order's details on tap.
     */
    public class CustomOrderList extends BaseAdapter
    {
        Activity activity;
        ArrayList<OrderList> orders;
        /**
         * A separate session built from the activity, read only for the currency symbol.
         */
        LoginSession loginSession;
        /**
         * These view fields are reassigned on every getView call, so between calls they point at
         * whichever row was bound last.
         */
        TextView resNameTextView;
        TextView SourceAddressTextView;
        TextView cusNameTextView;
        TextView DestinationAddressTextView;
        TextView deliveryTimeTextView;
        TextView orderPriceTextView;
        TextView orderIdTextView;
        TextView paymentTypeTextView;
        TextView deliveryText;
        TextView OrderTimeTextView;
        LinearLayout buttonLayout;

        public CustomOrderList(Activity activity, ArrayList<OrderList> orders)
        {
            this.activity = activity;
            this.orders = orders;
            loginSession = new  LoginSession(activity);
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
            // Every row reports id 0; the click handler uses the position instead.
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = activity.getLayoutInflater();
            // ListView hands back scrolled-off rows here, which is why every text, the button
            // row's visibility and the click listener are set again below.
            if (convertView == null) {
                // Inflating with a null parent is what the InflateParams suppression above covers.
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
            // Show only the part of the creation timestamp after the date
            OrderTimeTextView.setText(orders.get(position).getOrderCreatedTime().substring(10));
            deliveryTimeTextView.setText(orders.get(position).getOrderTime());
            paymentTypeTextView.setText(orders.get(position).getPaymentType());
            // The symbol is joined straight to the price with no space between them.
            orderPriceTextView.setText(loginSession.getCurrencySymbol() + orders.get(position).getOrderPrice());
            orderIdTextView.setText(" Order ID:  " + orders.get(position).getOrderNo());




            // A new listener is set on each bind, capturing the current position, so a reused row
            // opens the order it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(DeliveryOrdersScreen.this,OrderView.class);
                    intent.putExtra("orderid", orders.get(position).getOrderid());
                    // OrderView is started with request code 1 and the order's OrderId under the
                    // "orderid" extra.
                    startActivityForResult(intent,1);

                }
            });

            return convertView;
        }
    }
}
