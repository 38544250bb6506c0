package com.belmenia.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belmenia.R;
import com.belmenia.base.GroceryActivity;
import com.belmenia.common.CircleTransform;
import com.belmenia.common.LoginSession;
import com.belmenia.service.RequestID;
import com.belmenia.service.ServerListener;
import com.belmenia.service.ServerRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * The driver's photo, name and mobile number; Save posts DriverProfileUpdate and, once the server
 * accepts it, stores the new name and number and closes.
 */
public class ProfileScreen extends GroceryActivity implements ServerListener {

    ImageView profileImageView;
    EditText nameEditText, mobileEditText;
    Button saveButton;
    LoginSession loginSession;
    ServerRequest serverRequest;
    String name = "", mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_screen);
        setActionBarTitle("Profile");
        showBackArrow();
        profileImageView = findViewById(R.id.profileImageView);
        nameEditText = findViewById(R.id.nameEditText);
        mobileEditText = findViewById(R.id.mobileEditText);
        saveButton = findViewById(R.id.saveButton);
        loginSession = new LoginSession(this);
        serverRequest = ServerRequest.getInstance(this);

        nameEditText.setText(loginSession.getDriverName());
        mobileEditText.setText(loginSession.getDriverNumber());
        if (!loginSession.getDriverImage().isEmpty()) {
            Picasso.with(this)
                    .load(loginSession.getDriverImage())
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image)
                    .transform(new CircleTransform())
                    .into(profileImageView);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckInternet()) {
                    name = nameEditText.getText().toString().trim();
                    mobile = mobileEditText.getText().toString().trim();
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("action", "DriverProfileUpdate");
                    param.put("driverid", loginSession.getuserid());
                    param.put("name", name);
                    param.put("mobile", mobile);
                    showProgressDialog();
                    serverRequest.createRequest(ProfileScreen.this, param, RequestID.REQ_PROFILE_UPDATE);
                } else {
                    noInternetAlertDialog();
                }
            }
        });
    }

    @Override
    public void onSuccess(Object response, RequestID id) {
        hideProgressDialog();
        loginSession.saveDriverName(name);
        loginSession.saveDriverNumber(mobile);
        finish();
    }

    @Override
    public void onFailure(String message, RequestID id) {
        hideProgressDialog();
        toast(message);
    }
}
