/*
 * Shows one invoice: its total, its payment status, its order count and a list of its orders.
 * onCreate binds the views and reads the invoice id and date from the launching intent. If the
 * device is online, it then starts GET_INVOICE_DETAILS_RESPONSE. The task posts the id, copies the
 * header values into fields and appends one GetInvoiceDetailsList per order to
 * getInvoiceDetailsLists. onPostExecute then fills the header labels and hands the list to
 * InvoiceDetailsAdapter, or toasts and clears the list when success is not 1.
 */
package com.belmenia.account;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmenia.R;
import com.belmenia.base.GroceryActivity;
import com.belmenia.common.LoginSession;
import com.belmenia.model.GetInvoiceDetailsList;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceDetailsScreen extends GroceryActivity {
    @BindView(R.id.backImageView)
    ImageView backImageView;
    @BindView(R.id.invoiceDetailsList)
    ListView invoiceDetailsList;
    @BindView(R.id.invoicetotalTextView)
    TextView invoicetotalTextView;
    @BindView(R.id.invoiceDateTexView)
    TextView invoiceDateTexView;
    @BindView(R.id.paymentStatusTextView)
    TextView paymentStatusTextView;
    @BindView(R.id.orderCountTextView)
    TextView orderCountTextView;
    /**
     * Set from the response in doInBackground and read in onPostExecute. It starts at 0, so a
     * request that fails before parsing takes the no-record branch.
     */
    int success;
    GetInvoiceDetailsList getInvoiceDetailsList;
    LoginSession loginSession;
    /**
     * Filled from the ID extra and sent as the request's id; it becomes null if the intent lacks
     * that extra.
     */
    String invoiceId = "";
    String amount = "";
    String status = "";
    String tcount = "";
    private static OkHttpClient client;
    /**
     * Collects the order rows during the task run; the adapter keeps a reference to this same
     * list.
     */
    ArrayList<GetInvoiceDetailsList> getInvoiceDetailsLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_details_screen);
        hideActionBar();
        setActionBarTitle("Invoice Details");
        // Must follow setContentView, because the binding looks the views up in the window's decor
        // view.
        ButterKnife.bind(this);
        loginSession = LoginSession.getInstance(this);
        // Created before the task starts, because doInBackground reads this static client.
        client = new OkHttpClient();
        Intent intent = getIntent();
        if (intent != null) {
            invoiceId = intent.getStringExtra("ID");
            // The invoice date comes from the caller and is not part of the response.
            invoiceDateTexView.setText(intent.getStringExtra("invoiceDate"));
        }

        if (CheckInternet()) {
            new GET_INVOICE_DETAILS_RESPONSE().execute();
        } else {
            noInternetAlertDialog();
        }
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    private class GET_INVOICE_DETAILS_RESPONSE extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("action", "billingDetails")
                        .add("id", invoiceId)
                        .build();

                Request request = new Request.Builder()
                        .url("https://driver-api.example/v1/MobileApi/request")
                        .post(formBody)
                        .build();
                // Blocking call on the worker thread; network errors go to the outer catch.
                Response response = client.newCall(request).execute();
                String RESPONSE = response.body().string();
                Log.e("GET_INVOICE_RESPONSE", RESPONSE);

                if (RESPONSE != null) {
                    try {

                        JSONObject jObject = new JSONObject(RESPONSE);
                        success = jObject.getInt("success");

                        // These three header reads come before the success check. A missing
                        // invoiceDetails object or key throws and skips the order loop that
                        // follows.
                        amount = jObject.getJSONObject("invoiceDetails").getString("invoice_amount");

                        status = jObject.getJSONObject("invoiceDetails").getString("status");

                        tcount = jObject.getJSONObject("invoiceDetails").getString("order_count");

                        Log.e("invoiceamount", "invoiceamount");

                        if (success == 1) {

                            // Each element becomes one row: order_number, payout_type, distance
                            // (stored as both delivery and per distance) and distance_amount as
                            // the total price.
                            JSONArray jsonArray = jObject.getJSONArray("orderDetails");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    getInvoiceDetailsList = new GetInvoiceDetailsList();

                                    getInvoiceDetailsList.setOrderId(jsonArray.getJSONObject(i).getString("order_number"));

                                    getInvoiceDetailsList.setPayoutType(jsonArray.getJSONObject(i).getString("payout_type"));

                                    getInvoiceDetailsList.setDeliveryDistance(jsonArray.getJSONObject(i).getString("distance"));

                                    getInvoiceDetailsList.setPerDistance(jsonArray.getJSONObject(i).getString("distance"));

                                    getInvoiceDetailsList.setTotalPrice(jsonArray.getJSONObject(i).getString("distance_amount"));

                                    getInvoiceDetailsLists.add(getInvoiceDetailsList);
                                }
                            }

                        }
                    } catch (JSONException jexc) {
                        jexc.printStackTrace();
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

            // A success value of 1 means the header strings were read; they are formatted here on
            // the main thread.
            if (success == 1) {

                hideProgressDialog();

                InvoiceDetailsAdapter adapter = new InvoiceDetailsAdapter(InvoiceDetailsScreen.this, getInvoiceDetailsLists);
                invoiceDetailsList.setAdapter(adapter);

                // Example: an amount of "40" with currency symbol S shows "S 40.00".
                invoicetotalTextView.setText(loginSession.getCurrencySymbol()+" "+String.format("%.2f",Double.parseDouble(amount)));

                // Upper-cases only the first character, so "paid" becomes "Paid".
                paymentStatusTextView.setText(status.substring(0, 1)
                        .toUpperCase()
                        + status.substring(1, status.length()));

                orderCountTextView.setText(tcount);
            }
            else {
                hideProgressDialog();
                toast("No record(s) found");
                // Removing the adapter empties the list view.
                invoiceDetailsList.setAdapter(null);
                invoiceDetailsList.refreshDrawableState();
            }
        }
    }
    /**
     * Non-static inner class, so getView can use the enclosing activity's loginSession.
     */
    public class InvoiceDetailsAdapter extends BaseAdapter {
        Activity activity;
        ArrayList<GetInvoiceDetailsList> invoicedetailList;

        public InvoiceDetailsAdapter(Activity activity,ArrayList<GetInvoiceDetailsList> invoicedetailList){
            this.activity = activity;
            this.invoicedetailList = invoicedetailList;
        }

        @Override
        public int getCount() {
            // The row count follows the size of the shared list at the moment the ListView asks.
            return invoicedetailList.size();
        }

        @Override
        public Object getItem(int position) {
            return invoicedetailList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on each call, with no parent. It then fills the order id, the
            // payout type and the price from the item at position, formatted like the header
            // total.
            View rowView = activity.getLayoutInflater().inflate(R.layout.invoice_details_content,null);
            TextView id = rowView.findViewById(R.id.id);
            TextView payoutType = rowView.findViewById(R.id.payoutType);
            TextView totalPrice = rowView.findViewById(R.id.totalPrice);

            id.setText(invoicedetailList.get(position).getOrderId());
            payoutType.setText(invoicedetailList.get(position).getPayoutType());
            totalPrice.setText(loginSession.getCurrencySymbol()+" "+String.format("%.2f", Double.parseDouble(invoicedetailList.get(position).getTotalPrice())));
            return rowView;
        }
    }
}
