/*
 * Lists the driver's invoices under the title Driver Earnings. When online, onCreate starts
 * GET_INVOICE_RESPONSE, which posts action billing with the session's user id and parses
 * invoiceDetails into GetInvoiceList items. onPostExecute then hands the shared list to
 * InvoiceListAdapter. Any answer other than success 1, or a request that throws before success is
 * read, ends in a toast and an empty list. Each row shows the number, the amount with the
 * session's currency symbol to two decimals and the date part of the invoice date, and a tap opens
 * InvoiceDetailsScreen with the id and that date.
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
import android.widget.ListView;
import android.widget.TextView;

import com.belmenia.R;
import com.belmenia.base.GroceryActivity;
import com.belmenia.common.LoginSession;
import com.belmenia.model.GetInvoiceList;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewInvoiceScreen extends GroceryActivity {

    ListView invoiceListView;
    LoginSession loginSession;
    /**
     * Filled on the worker thread and read by the adapter after onPostExecute; cleared before each
     * load.
     */
    ArrayList<GetInvoiceList> invoiceList = new ArrayList<>();
    /**
     * Holds the item being built in the parse loop; each array entry gets a new object.
     */
    GetInvoiceList getInvoiceList;
    /**
     * Static, and replaced with a new client on every onCreate.
     */
    private static OkHttpClient client;
    /**
     * Static; set to 0 before each load, so a request that fails before the "success" key is read
     * shows the toast.
     */
    private static int success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        showBackArrow();
        setActionBarTitle("Driver Earnings");
        client = new OkHttpClient();
        loginSession = LoginSession.getInstance(this);
        invoiceListView = findViewById(R.id.invoiceList);

        if (CheckInternet()) {
            new GET_INVOICE_RESPONSE().execute();
        } else {
            noInternetAlertDialog();
        }
    }

    private class GET_INVOICE_RESPONSE extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
            // Cleared on the main thread before the worker fills it, so a reload does not add to
            // the old rows.
            invoiceList.clear();
            success = 0;
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                FormBody requestBody = new FormBody.Builder()
                        .add("action", "billing")
                        .add("driver_id", loginSession.getuserid())
                        .build();
                Request request = new Request.Builder()
                        .url("https://driver-api.example/v1/MobileApi/request")
                        .post(requestBody)
                        .build();
                // A blocking execute, since this already runs on the AsyncTask worker thread.
                Response response = client.newCall(request).execute();
                // Reads the whole body as text. Any exception from the call or the read lands in
                // the outer catch with success still 0.
                String responseStr = response.body().string();
                Log.e("GET_INVOICE_RESPONSE", responseStr);
                if (responseStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        success = jsonObject.getInt("success");
                        if (success == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("invoiceDetails");
                            // An empty invoiceDetails array keeps success at 1, so the adapter is
                            // set with no rows and no toast appears.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each field is read with getString, so a missing key throws
                                    // and ends the loop with the items added so far, while success
                                    // stays 1.
                                    getInvoiceList = new GetInvoiceList();
                                    getInvoiceList.setId(jsonArray.getJSONObject(i).getString("id"));
                                    getInvoiceList.setInvoice_number(jsonArray.getJSONObject(i).getString("invoice_number"));
                                    getInvoiceList.setDriver_id(jsonArray.getJSONObject(i).getString("driver_id"));
                                    getInvoiceList.setInvoice_amount(jsonArray.getJSONObject(i).getString("invoice_amount"));
                                    getInvoiceList.setInvoice_date(jsonArray.getJSONObject(i).getString("invoice_date"));
                                    getInvoiceList.setOrder_count(jsonArray.getJSONObject(i).getString("order_count"));
                                    getInvoiceList.setCod_deliveryfee(jsonArray.getJSONObject(i).getString("cod_deliveryfee"));
                                    getInvoiceList.setPayto_driver(jsonArray.getJSONObject(i).getString("payto_driver"));
                                    getInvoiceList.setStatus(jsonArray.getJSONObject(i).getString("status"));
                                    getInvoiceList.setCreated(jsonArray.getJSONObject(i).getString("created"));
                                    getInvoiceList.setModified(jsonArray.getJSONObject(i).getString("modified"));
                                    invoiceList.add(getInvoiceList);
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Here success is 1 only when the server said so, even if parsing stopped part way.
            if (success == 1) {
                hideProgressDialog();
                InvoiceListAdapter invoiceListAdapter = new InvoiceListAdapter(NewInvoiceScreen.this, invoiceList);
                invoiceListView.setAdapter(invoiceListAdapter);
            } else {
                hideProgressDialog();
                toast("No record(s) found");
                // Clearing the adapter removes rows left from an earlier load.
                invoiceListView.setAdapter(null);
                invoiceListView.refreshDrawableState();
            }
        }
    }

    /**
     * Reads its rows straight from the list it is given, which is the activity's invoiceList, so
     * it shows whatever that list holds.
     */
    public class InvoiceListAdapter extends BaseAdapter {
        Activity activity;
        ArrayList<GetInvoiceList> invoiceList;

        public InvoiceListAdapter(Activity activity, ArrayList<GetInvoiceList> invoiceList) {
            this.activity = activity;
            this.invoiceList = invoiceList;
        }

        @Override
        public int getCount() {
            return invoiceList.size();
        }

        @Override
        public Object getItem(int position) {
            return invoiceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            view = activity.getLayoutInflater().inflate(R.layout.invoice_list_content, null);
            TextView invoiceNumber = view.findViewById(R.id.invoiceNumber);
            TextView amount = view.findViewById(R.id.invoiceAmount);
            TextView invoiceDate = view.findViewById(R.id.invoiceDate);
            invoiceNumber.setText(invoiceList.get(position).getInvoice_number());
            // The amount text is parsed as a double and formatted with two decimals, so a symbol $
            // and an amount of 12.5 show as "$ 12.50". String.format uses the default locale, so
            // the decimal separator follows the device setting.
            amount.setText(loginSession.getCurrencySymbol() + " " + String.format("%.2f", Double.parseDouble(invoiceList.get(position).getInvoice_amount())));
            // Keeps only the text before the first T, so a date-time such as YYYY-MM-DDThh:mm:ss
            // shows as its date part. A value without T is shown whole.
            invoiceDate.setText(invoiceList.get(position).getInvoice_date().split("T")[0]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewInvoiceScreen.this, InvoiceDetailsScreen.class);
                    intent.putExtra("ID", invoiceList.get(position).getId());
                    // Sends the date as shown in the row, already cut to the date part.
                    intent.putExtra("invoiceDate", invoiceDate.getText().toString().trim());
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
