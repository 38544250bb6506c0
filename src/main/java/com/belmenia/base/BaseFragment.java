package com.belmenia.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the tab fragments: the progress dialog and the no-connection alert of the host screen.
 * The host is kept from onAttach, so a reply that lands after the fragment left still hides the
 * dialog it showed.
 */
public class BaseFragment extends Fragment {

    GroceryActivity host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (GroceryActivity) context;
    }

    public void showProgressDialog() {
        host.showProgressDialog();
    }

    public void hideProgressDialog() {
        host.hideProgressDialog();
    }

    public void noInternetAlertDialog() {
        host.noInternetAlertDialog();
    }
}
