package com.belmenia.orders;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmenia.R;
import com.belmenia.base.GroceryActivity;
import com.belmenia.common.Constants;
import com.belmenia.common.LoginSession;
import com.belmenia.service.LocationTrack;
import com.belmenia.service.RequestID;
import com.belmenia.service.ServerListener;
import com.belmenia.service.ServerRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Route of an ongoing order: directions go to the restaurant until the order is collected, then
 * to the customer. The status button marks the order Collected, then Delivered; on success the
 * screen answers 1 so that the caller reloads its list.
 */
public class OrderRoute extends GroceryActivity implements ServerListener {

    TextView restNameTextView, restAddressTextView, orderNoTextView, orderTimeTextView;
    Button directionButton, statusButton;
    String orderId, orderStatus, nextStatus, resLat, resLon, cusLat, cusLon;
    LoginSession loginSession;
    ServerRequest serverRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_route);
        setActionBarTitle("Order Route");
        showBackArrow();
        restNameTextView = findViewById(R.id.restNameTextView);
        restAddressTextView = findViewById(R.id.restAddressTextView);
        orderNoTextView = findViewById(R.id.orderNoTextView);
        orderTimeTextView = findViewById(R.id.orderTimeTextView);
        directionButton = findViewById(R.id.directionButton);
        statusButton = findViewById(R.id.statusButton);
        loginSession = new LoginSession(this);
        serverRequest = ServerRequest.getInstance(this);

        Bundle extras = getIntent().getExtras();
        orderId = extras.getString(Constants.ORDER_ID);
        orderStatus = extras.getString(Constants.ORDERS_STATUS);
        resLat = extras.getString(Constants.RES_LAT);
        resLon = extras.getString(Constants.RES_LON);
        cusLat = extras.getString(Constants.CUS_LAT);
        cusLon = extras.getString(Constants.CUS_LON);
        restNameTextView.setText(extras.getString(Constants.REST_NAME));
        restAddressTextView.setText(extras.getString(Constants.REST_ADDRESS));
        orderNoTextView.setText(extras.getString(Constants.ORDER_NO));
        orderTimeTextView.setText(extras.getString(Constants.ORDER_TIME));

        final boolean collected = "Collected".equalsIgnoreCase(orderStatus);
        nextStatus = collected ? "Delivered" : "Collected";
        statusButton.setText(nextStatus);

        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String latLon = collected ? cusLat + "," + cusLon : resLat + "," + resLon;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latLon + "?q=" + latLon)));
                } catch (ActivityNotFoundException e) {
                    toast("No map app found");
                }
            }
        });

        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckInternet()) {
                    LocationTrack locationTrack = LocationTrack.getInstance();
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("action", "OrderStatus");
                    param.put("driverid", loginSession.getuserid());
                    param.put("orderid", orderId);
                    param.put("status", nextStatus);
                    param.put("latitude", String.valueOf(locationTrack.getLatitude()));
                    param.put("longitude", String.valueOf(locationTrack.getLongitude()));
                    showProgressDialog();
                    serverRequest.createRequest(OrderRoute.this, param, RequestID.REQ_ORDER_STATUS);
                } else {
                    noInternetAlertDialog();
                }
            }
        });
    }

    @Override
    public void onSuccess(Object response, RequestID id) {
        hideProgressDialog();
        setResult(RESULT_FIRST_USER);
        finish();
    }

    @Override
    public void onFailure(String message, RequestID id) {
        hideProgressDialog();
        toast(message);
    }
}
