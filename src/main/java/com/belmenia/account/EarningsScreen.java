/*
 * Shows a driver's earnings for today, this week, this month and this year, fetched once when the
 * view is created. onCreateView looks up the labels, then getEarningDetails either starts a
 * GET_EARNING_RESPONSE task or shows the no-internet dialog. The task posts the driver id and
 * stores the four amount strings in instance fields on the worker thread. onPostExecute then
 * formats them into the labels with the session's currency symbol, or writes 0.00 everywhere. A
 * date picker behind dateLayout keeps a chosen day in dateSelected and shows it in dateTextView.
 */
package com.belmenia.account;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmenia.R;
import com.belmenia.base.BaseFragment;
import com.belmenia.common.LoginSession;
import com.belmenia.common.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EarningsScreen extends BaseFragment {
    TextView dateTextView,datewiseEarningTextView,todayAmountTextView,thisWeekAmountTextView,thismonthAmountTextView,thisYearAmountTextView;
    LinearLayout dateLayout;
    private DatePickerDialog datePickerDialog;
    LoginSession loginSession;
    Utility utility;
    SimpleDateFormat dateFormatter;
    /**
     * Static, and replaced with a new client in every onCreateView; the task uses whichever
     * instance was set last.
     */
    private static OkHttpClient client;
    /**
     * Static, so it outlives a single fragment. Each request sets it to 0 first, so one that fails
     * before "success" is parsed shows the zero fallback.
     */
    private static  int success;
    /**
     * Raw amount strings from the response; they stay empty until a success reply fills them, and
     * they are only parsed when success is 1.
     */
    String todayEarning = "";
    String weekEarning = "";
    String monthEarning = "";
    String yearEarning = "";

    /**
     * Starts at the current moment and, once a date is picked, holds that day at 00:00; it also
     * seeds each new picker dialog.
     */
    Calendar dateSelected = Calendar.getInstance();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.earnings_screen,container,false);
       // Created before getEarningDetails below, because the task's doInBackground uses it.
       client = new OkHttpClient();
        dateTextView = view.findViewById(R.id.dateTextView);
        datewiseEarningTextView =view.findViewById(R.id.datewiseEarningTextView);
        todayAmountTextView =view.findViewById(R.id.todayAmountTextView);
        thisWeekAmountTextView =view.findViewById(R.id.thisWeekAmountTextView);
        thismonthAmountTextView =view.findViewById(R.id.thismonthAmountTextView);
        thisYearAmountTextView =view.findViewById(R.id.thisYearAmountTextView);
        dateLayout =view.findViewById(R.id.dateLayout);
        utility = Utility.getInstance(getActivity());
        loginSession = LoginSession.getInstance(getActivity());
        // Runs only after every label is bound, because onPostExecute writes to all of them.
        getEarningDetails();
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateTimeField();
            }
        });

        return view;
    }

    /**
     * Builds a new dialog on each click, opened on dateSelected's day. It then writes that day to
     * dateTextView at once, so the label shows a date even if the dialog is dismissed.
     */
    private void setDateTimeField() {
        // Locale.US keeps the digits fixed whatever the device locale; the pattern gives a
        // four-digit year, then a two-digit month and day, joined by dashes.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based like Calendar's, so it passes straight through;
                // hour and minute are reset to 0.
                dateSelected.set(year, monthOfYear, dayOfMonth, 0, 0);
                dateTextView.setText(dateFormatter.format(dateSelected.getTime()));
            }

        }, dateSelected.get(Calendar.YEAR), dateSelected.get(Calendar.MONTH), dateSelected.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
        dateTextView.setText(dateFormatter.format(dateSelected.getTime()));

    }

    /**
     * Checks connectivity first so no request starts offline; the labels then keep their layout
     * text.
     */
    private void getEarningDetails() {
        if (utility.CheckInternet()) {
            new GET_EARNING_RESPONSE().execute();
        } else {
            noInternetAlertDialog();
        }
    }

    private class GET_EARNING_RESPONSE extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           // The progress dialog opened here is closed on both branches of onPostExecute.
           showProgressDialog();
            success = 0;
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("action", "earningDetails")
                        .add("driver_id",loginSession.getuserid())
                        .build();

                Request request = new Request.Builder()
                        .url("https://driver-api.example/v1/MobileApi/request")
                        .post(formBody)
                        .build();
                // Blocking call, run on the AsyncTask worker thread; any IO failure goes to the
                // outer catch.
                Response response = client.newCall(request).execute();
                String RESPONSE = response.body().string();
                Log.e("DRIVER_EARNINGS", RESPONSE);

                if (RESPONSE != null) {
                    try {

                        JSONObject jObject = new JSONObject(RESPONSE);

                        // A missing or non-integer success key throws here, leaving success at 0
                        // and the amount fields unchanged.
                        success = jObject.getInt("success");
                        // Only a success value of 1 copies the amounts; any other value leaves the
                        // earlier strings in place.
                        if (success == 1) {

                            todayEarning = jObject.getString("todayEarning");
                            weekEarning = jObject.getString("weekEarning");
                            monthEarning = jObject.getString("monthEarning");
                            yearEarning  = jObject.getString("yearEarning");

                        }
                    } catch (JSONException jexc) {
                        jexc.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Network errors end here. onPostExecute still runs and, with "success" still 0,
                // shows the zero fallback.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread, so the labels can be updated here.
            if (success == 1) {

                hideProgressDialog();
                // Example: with todayEarning "12.5" and currency symbol S, the label reads "S
                // 12.50". Both the date-wise label and the today label show today's amount.
                datewiseEarningTextView.setText(loginSession.getCurrencySymbol()+" "+String.format("%.2f",Double.parseDouble(todayEarning)));
                todayAmountTextView.setText(loginSession.getCurrencySymbol()+" "+String.format("%.2f",Double.parseDouble(todayEarning)));
                thisWeekAmountTextView.setText(loginSession.getCurrencySymbol()+" "+String.format("%.2f",Double.parseDouble(weekEarning)));
                thismonthAmountTextView.setText(loginSession.getCurrencySymbol()+" "+String.format("%.2f",Double.parseDouble(monthEarning)));
                thisYearAmountTextView.setText(loginSession.getCurrencySymbol()+" "+String.format("%.2f",Double.parseDouble(yearEarning)));
            }

            else {

                hideProgressDialog();

                // The fallback uses the fixed text 0.00 with no currency symbol.
                datewiseEarningTextView.setText("0.00");
               todayAmountTextView.setText("0.00");
                thisWeekAmountTextView.setText("0.00");
                thismonthAmountTextView.setText("0.00");
               thisYearAmountTextView.setText("0.00");

            }
        }
    }



}
