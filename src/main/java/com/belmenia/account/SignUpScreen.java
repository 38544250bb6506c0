package com.belmenia.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belmenia.R;
import com.belmenia.base.GroceryActivity;
import com.belmenia.service.RequestID;
import com.belmenia.service.ServerListener;
import com.belmenia.service.ServerRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-up form: posts name, mobile number and password as DriverSignUp; on success shows the
 * server's message and returns to the login screen.
 */
public class SignUpScreen extends GroceryActivity implements ServerListener {

    EditText nameEditText, phoneNumberEditText, passwordEditText;
    Button signUpButton;
    ServerRequest serverRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);
        setActionBarTitle("Sign Up");
        showBackArrow();
        nameEditText = findViewById(R.id.nameEditText);
        phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        signUpButton = findViewById(R.id.signUpButton);
        serverRequest = ServerRequest.getInstance(this);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEditText.getText().toString().trim();
                String mobile = phoneNumberEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                if (!CheckInternet()) {
                    noInternetAlertDialog();
                } else if (name.isEmpty()) {
                    toast("Please enter your name");
                } else if (mobile.isEmpty()) {
                    toast("Please enter your mobile number");
                } else if (password.isEmpty()) {
                    toast("Please enter your password");
                } else {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("action", "DriverSignUp");
                    param.put("name", name);
                    param.put("mobile", mobile);
                    param.put("password", password);
                    showProgressDialog();
                    serverRequest.createRequest(SignUpScreen.this, param, RequestID.REQ_SIGN_UP);
                }
            }
        });
    }

    @Override
    public void onSuccess(Object response, RequestID id) {
        hideProgressDialog();
        toast(((JSONObject) response).optString("message"));
        finish();
    }

    @Override
    public void onFailure(String message, RequestID id) {
        hideProgressDialog();
        toast(message);
    }
}
