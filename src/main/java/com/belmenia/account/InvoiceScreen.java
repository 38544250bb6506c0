/*
 * Requests the driver's invoice list through ServerRequest, using the session's driver id, and
 * shows a progress dialog while the request runs. onCreate sends the billing action only when the
 * device is online, otherwise it shows the no-internet dialog. Both ServerListener callbacks close
 * the dialog, and onFailure also toasts the message.
 */
package com.belmenia.account;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.belmenia.R;
import com.belmenia.base.GroceryActivity;
import com.belmenia.common.LoginSession;
import com.belmenia.service.RequestID;
import com.belmenia.service.ServerListener;
import com.belmenia.service.ServerRequest;

import java.util.HashMap;
import java.util.Map;

public class InvoiceScreen extends GroceryActivity implements ServerListener {

    ListView invoicelist;
    LoginSession loginSession;

    //Server Request
    ServerRequest serverRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        invoicelist = findViewById(R.id.invoiceList);
        serverRequest = ServerRequest.getInstance(this);
        loginSession = new LoginSession(this);
        if (CheckInternet()) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("action", "billing");
            param.put("driver_id", loginSession.getuserid());
            Log.e("Parameter pass", "" + param);
            // Shown just before the call, so that whichever callback arrives can close it.
            showProgressDialog();
            serverRequest.createRequest(this, param, RequestID.REQ_INVOICE);
        } else {
            noInternetAlertDialog();
        }
    }

    @Override
    public void onSuccess(Object response, RequestID id) {
        hideProgressDialog();
    }

    @Override
    public void onFailure(String message, RequestID id) {
        hideProgressDialog();
        toast(message);
    }

}
