package com.belmenia.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.belmenia.common.Utility;

/**
 * Base of the app's screens: action bar helpers, and the checks, alerts, toasts and progress
 * dialog of Utility, shown on this screen.
 */
public class GroceryActivity extends AppCompatActivity {

    Utility utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utility = Utility.getInstance(this);
    }

    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Shows the up arrow; onSupportNavigateUp makes it go back.
     */
    public void showBackArrow() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public boolean CheckInternet() {
        return utility.CheckInternet();
    }

    public void noInternetAlertDialog() {
        utility.noInternetAlertDialog();
    }

    public void showAlertDialog(String message) {
        utility.showAlertDialog(message);
    }

    public void showSettingsAlert() {
        utility.showSettingsAlert();
    }

    public void connectPlaystore() {
        utility.connectPlaystore();
    }

    public void toast(String message) {
        utility.toast(message);
    }

    public void showProgressDialog() {
        utility.showProgressDialog();
    }

    public void hideProgressDialog() {
        utility.DismissDialog();
    }
}
