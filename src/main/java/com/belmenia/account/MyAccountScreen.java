/*
 * Shows the driver's account page. Name, phone and picture come from LoginSession, and the rows
 * open the profile, invoice and delivery orders screens or log the driver out. Logout posts
 * DriverLogOut with the stored user id through a Volley queue shared by every instance. Only when
 * the server answers success 1 does it stop the tracking service, replace the whole task with a
 * fresh LoginScreen and clear the session. A failure reply shows the server's message, a reply
 * that does not parse shows the generic failure text, and a network error only hides the progress
 * dialog.
 */
package com.belmenia.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.belmenia.R;
import com.belmenia.base.BaseFragment;
import com.belmenia.common.CircleTransform;
import com.belmenia.common.Constants;
import com.belmenia.common.LoginSession;
import com.belmenia.common.Utility;
import com.belmenia.orders.DeliveryOrdersScreen;
import com.belmenia.service.LocationTrack;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountScreen extends BaseFragment {

    RelativeLayout profileLayout;
    RelativeLayout changePasswordLayout;
    RelativeLayout invoiceLayout;
    RelativeLayout logoutLayout;
    RelativeLayout completeOrderButton;
    Utility utility;

    LoginSession loginSession;
    ImageView profileImageView;
    TextView userNameTextView, userMobileTextView;
    /**
     * Static, so the queue is built on the first onCreateView and reused by every later instance
     * of this fragment.
     */
    private static RequestQueue queue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myaccount_screen, container, false);
        profileLayout = view.findViewById(R.id.editProfileButton);
        changePasswordLayout = view.findViewById(R.id.changePasswordButton);
        invoiceLayout = view.findViewById(R.id.invoiceButton);
        logoutLayout = view.findViewById(R.id.logoutButton);
        completeOrderButton = view.findViewById(R.id.completeOrderButton);
        profileImageView = view.findViewById(R.id.userImageView);
        userMobileTextView = view.findViewById(R.id.userMobileTextView);
        userNameTextView = view.findViewById(R.id.userNameTextView);

        loginSession = new LoginSession(getActivity());
        utility = Utility.getInstance(getActivity());

        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        // Filled once per view creation, so session changes made later show only when the view is
        // created again.
        setDriverProfile();
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplicationContext(), ProfileScreen.class);
                startActivity(intent);
            }
        });

        invoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewInvoiceScreen.class);
                startActivity(intent);
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Checking the Internet connection
                if (utility.CheckInternet()) {
                    logout();
                } else {
                    utility.showAlertDialog(getResources().getString(R.string.NoInternetConnection));
                }
            }
        });
        completeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DeliveryOrdersScreen.class);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * The text views take the session values directly. The picture is loaded only for a non-empty
     * image path; otherwise profileImageView keeps what the layout gave it.
     */
    private void setDriverProfile() {

        userMobileTextView.setText(loginSession.getDriverNumber());
        userNameTextView.setText(loginSession.getDriverName());
        try {
            if (loginSession.getDriverImage() != null && !loginSession.getDriverImage().isEmpty()) {
                // Picasso shows user_image while loading and on error, and passes the loaded
                // picture through CircleTransform before setting it.
                Picasso.with(getActivity())
                        .load(loginSession.getDriverImage())
                        .error(R.drawable.user_image)
                        .placeholder(R.drawable.user_image)
                        .transform(new CircleTransform())
                        .into(profileImageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Logout Method
    public void logout() {

        //Displaying the Progress dialog
        showProgressDialog();

        //Getting the userid from the session
        final String userid = loginSession.getuserid();
        // Kept for the reply, which may land after this fragment has left its activity
        final Activity activity = getActivity();

        Log.d("Server url is : ", "https://driver-api.example/v1/MobileApi/request");

        Map<String, String> param = new HashMap<String, String>();
        //Logout will be done via POST method
        param.put("action", "DriverLogOut");
        // The session's user id is sent under the key driverid.
        param.put("driverid", userid);
        Log.e("Param", "Login param" + param);

        // Volley delivers both listeners on the main thread, so the dialog and activity calls
        // inside them run there.
        StringRequest req = new StringRequest(Request.Method.POST, "https://driver-api.example/v1/MobileApi/request",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Processing orders", "" + response);
                        try {

                            //Creating the json object to get the response
                            JSONObject jObj = new JSONObject(response);

                            //Getting the value from json object
                            int success = jObj.getInt("success");

                            if (success == 1) {

                                // finish() only schedules teardown, so the activity calls that
                                // follow in this callback still reach the host activity.
                                activity.finish();
                                // Tracking stops only after the server confirms the logout. On any
                                // other outcome the driver stays logged in and tracked.
                                activity.stopService(new Intent(activity, LocationTrack.class));
                                Intent intent = new Intent(activity, LoginScreen.class);
                                // NEW_TASK with CLEAR_TASK drops every activity in the task.
                                // loginSession.logout() below runs before LoginScreen's onCreate,
                                // which can only run after this callback returns on the same
                                // thread. The new screen therefore finds no active session and
                                // shows the form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(intent);
                                loginSession.logout();
                                hideProgressDialog();
                            } else {

                                String message = jObj.getString("message");
                                utility.ToastUI(message);
                                hideProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressDialog();
                            // Also reached for a reply without success, or a failure reply without
                            // message.
                            utility.ToastUI(Constants.REQUEST_FAILED);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Timeouts and HTTP errors end here without any message to the user.
                        hideProgressDialog();
                    }
                }) {

            // Volley encodes this map as the form fields of the POST body.
            @Override
            protected Map<String, String> getParams() {
                return param;
            }
        };
        // The first attempt times out after 120000 ms, and Volley's default retry count and
        // backoff multiplier apply. Each retry sends DriverLogOut again.
        req.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }
}
