/*
 * Shows the details of one order, fetched from the server by a Volley POST. onCreate binds the
 * views, reads the "orderid" extra and, when Utility reports a connection, calls getOrderDetails.
 * Its response listener copies the JSON fields into the String fields and the parallel menu lists,
 * then fills the text views, shows or hides each charge row and attaches the adapters. The same
 * five lists feed Customdetails, which caps the inline list at four rows, and
 * CustomMoreMenudetails, which lists every row in the "view more" dialog. The trust-manager
 * helpers at the end build a TLS socket factory that trusts a certificate bundled as a raw
 * resource.
 */
package com.belmenia.orders;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.belmenia.base.GroceryActivity;
import com.belmenia.common.Constants;
import com.belmenia.common.CustomProgressDialog;
import com.belmenia.common.LoginSession;
import com.belmenia.common.Utility;
import com.belmenia.model.ExtraCharge;
import com.belmenia.service.RequestID;
import com.belmenia.service.ServerListener;
import com.belmenia.service.ServerRequest;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderView extends GroceryActivity implements ServerListener
{
    /**
     * items, menuSizeName, sub_addons, price, quantity, menuDescription and total_price are
     * parallel lists. For the ones the response loop fills, index i of each list describes the
     * same order row. The adapters read every list at the same position, so these lists must stay
     * the same length.
     */
    List <String>items = new ArrayList<String>();
    List <String>menuSizeName = new ArrayList<String>();
    List <String>sub_addons = new ArrayList<String>();
    List <String>price = new ArrayList<String>();
    List <String>quantity = new ArrayList<String>();
    List <String>menuDescription = new ArrayList<>();
    List <String>total_price = new ArrayList<String>();
    /**
     * Starts empty and is handed by reference to CustomExtraCharge when it has entries. A
     * non-empty list also hides the separate delivery and tax rows.
     */
    List<ExtraCharge> extraChargeList =new ArrayList<>();
    Customdetails customdetails;
    LinearLayout CompleteView;
    TextView orderNoTextView,SourceAddressTV,DesAddressTV,DeliveryTimeTV,CustomerNameTV,CustomerMobileTV,
            sub_totaltv,grand_totaltv,CashOrCard,
            CurrentStatusTv,delivery_chargetv,tax_Percenttv,tax_amounttv,OrderAt,DeliveryDate,PaymentTypeExpandTv,
            OfferPercentageTV,OfferPriceTV,orderInstructionTV,voucherPriceTV,voucherPercentageTV,
    tipsPriceTV,tipsPercentageTV,rewardpercentage,rewardPrice;
    Button viewMoreButton;
    /**
     * Built on the first "view more" click and kept for the life of the activity, so later clicks
     * reuse the same window settings.
     */
    Dialog moreMenuDialog;
    ListView MenuList,extraChargeListView;
    /**
     * Only doorNumber and orderDescription start as "". The rest stay null until a successful
     * response sets them, so code that runs before the response, such as the phone click, sees
     * null.
     */
    String Order_id,orderNo,SourceAddress,DesAddress,customer_name,customer_mobile,doorNumber="",
            sub_total,tax_amount,delivery_charge,grand_total,DeliveryTime,Delivery_Date,
            OrderDate,Status,taxPercent,payment_type,Offer_Price,Offer_Percentage,orderDescription = "";

    LinearLayout DeliveryLayout,taxLayout,offerLayout,tipsLayout,rewardLayout,voucherLayout;
    RelativeLayout orderinstructionLayout;

    CustomProgressDialog customProgressDialog;
    LoginSession login_session;
    Utility utility;
    /**
     * Static, so every OrderView instance in the process shares one queue. It is created by the
     * first instance that finds it null.
     */
    private static RequestQueue queue;
    ServerRequest serverRequest;
    CustomMoreMenudetails customMoreMenudetails;

    /**
     * These start as "" so the isEmpty checks in the response handler never meet null. The server
     * values replace them once a response arrives.
     */
    String voucherPrice="",voucherPercentage="";
    String tipsPrice="",tipsPercentage="",rewardAmount="",rewardofferPercentage="";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_view);
        setActionBarTitle(getResources().getString(R.string.OrderDetails));
        showBackArrow();
        /*
         *Getting it's id's
         */
        CompleteView = findViewById(R.id.CompleteView);
        orderNoTextView = findViewById(R.id.OrderNo);
        SourceAddressTV = findViewById(R.id.SourceAddress);
        DesAddressTV = findViewById(R.id.DestinationAddress);
        DeliveryTimeTV = findViewById(R.id.DeliveryTime);
        CustomerNameTV = findViewById(R.id.CustomerName);
        CustomerMobileTV = findViewById(R.id.CustomerMobile);
        MenuList = findViewById(R.id.MenuList);
        extraChargeListView = findViewById(R.id.extraChargeList);
        sub_totaltv = findViewById(R.id.subtotal);
        tax_Percenttv = findViewById(R.id.TaxPercent);
        tax_amounttv = findViewById(R.id.TaxAmount);
        delivery_chargetv = findViewById(R.id.delivery_charge);
        DeliveryLayout = findViewById(R.id.Deliverylayout);
        taxLayout = findViewById(R.id.taxLayout);
        orderinstructionLayout = findViewById(R.id.orderinstructionLayout);
        orderInstructionTV = findViewById(R.id.orderInstructionTV);
        offerLayout = findViewById(R.id.OfferLayout);
        OfferPercentageTV = findViewById(R.id.Offer_percentage);
        OfferPriceTV = findViewById(R.id.Offer_Price);
        grand_totaltv = findViewById(R.id.grand_total);
        tipsLayout = findViewById(R.id.tipsLayout);
        tipsPercentageTV= findViewById(R.id.tipspercentage);
        tipsPriceTV= findViewById(R.id.tipsPrice);
        rewardLayout = findViewById(R.id.rewardLayout);
        rewardpercentage = findViewById(R.id.rewardpercentage);
        rewardPrice = findViewById(R.id.rewardPrice);
        voucherLayout = findViewById(R.id.voucherLayout);
        voucherPercentageTV = findViewById(R.id.voucherpercentage);
        voucherPriceTV = findViewById(R.id.voucherPrice);

        OrderAt = findViewById(R.id.OrderAt);
        DeliveryDate = findViewById(R.id.DeliverdAt);
        CashOrCard = findViewById(R.id.CashOrCard);
        PaymentTypeExpandTv = findViewById(R.id.CodExpand);
        CurrentStatusTv = findViewById(R.id.CurrentStatus);

        /*
         *Object Assigning
         */
        viewMoreButton = findViewById(R.id.viewMoreButton);
        utility = Utility.getInstance(OrderView.this);
        login_session = new LoginSession(this);
        serverRequest = ServerRequest.getInstance(this);
        customProgressDialog = new CustomProgressDialog(this);
        // The queue is static, so it is created once and later activity instances reuse it instead
        // of starting a new Volley queue.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        Intent intent=getIntent();
        if(intent!=null) {
            // The order id comes from the launching Intent under the key "orderid" and is posted
            // unchanged as the "orderid" parameter.
            Order_id=intent.getStringExtra("orderid");
            Log.d("order id came","order id came : "+Order_id);
            // With no connection the alert is shown and no request is made. The details view is
            // not filled in this instance, and nothing here retries.
            if (utility.CheckInternet())
            {
                getOrderDetails();
            }
            else
            {
                utility.showAlertDialog("No Internet Connection!!!");
            }
        }

        // Tapping the customer's number dials it directly with ACTION_CALL, using whatever
        // customer_mobile holds at tap time.
        CustomerMobileTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + customer_mobile));
                // If CALL_PHONE has not been granted, the click returns without calling and
                // without asking for the permission. startActivity is reached only when the
                // permission check passes.
                if (ActivityCompat.checkSelfPermission(OrderView.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                startActivity(intent);
            }
        });

        viewMoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // The dialog, its no-title feature, full-screen size and translucent background
                // are set up once. requestWindowFeature must come before setContentView, or the
                // framework throws.
                if (moreMenuDialog == null)
                {
                    moreMenuDialog = new Dialog(OrderView.this);
                    moreMenuDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
                    moreMenuDialog.setContentView(R.layout.view_more_dialog);
                    moreMenuDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
                    Window window = moreMenuDialog.getWindow();
                    int color= getResources().getColor(R.color.blacktrans);
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    window.setBackgroundDrawable(colorDrawable);
                }

                // These steps run on every click, so the adapter is rebuilt over the current lists
                // and the dismiss listener is set again on the same arrow view.
                ImageView arrowImageView = moreMenuDialog.findViewById(R.id.arrowImageView);
                ListView viewMoreMenuList=moreMenuDialog.findViewById(R.id.viewMoreMenuList);
                // The adapter gets the list objects themselves, so it shows whatever rows the
                // response loop has added by the time of the click.
                customMoreMenudetails = new CustomMoreMenudetails(OrderView.this,items,sub_addons,quantity ,menuDescription,total_price);
                viewMoreMenuList.setAdapter(customMoreMenudetails);
                arrowImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        moreMenuDialog.dismiss();
                    }
                });
                moreMenuDialog.setCancelable(true);
                moreMenuDialog.show();
            }
        });
    }

    /**
     * Shows the progress dialog, then queues an asynchronous POST with action "OrderDetail" and
     * the current Order_id. Every later UI update happens in the listeners on the main thread, and
     * each of their exit paths hides the progress dialog.
     */
    public void getOrderDetails()
    {
        showProgressDialog();
        final String serverUrl="https://orders.example/v1/MobileApi/request";
        Log.d("Server url is : ",""+serverUrl);

        // The map is final so the anonymous request subclass can return it from getParams. Volley
        // calls getParams when it builds the form-encoded POST body.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("action", "OrderDetail");
        params.put("orderid", Order_id);
        Log.e("server data", "" + params);

        StringRequest strReq = new StringRequest(Request.Method.POST, serverUrl, new Response.Listener<String>() {
            public void onResponse(String response) {

                Log.e("Processing orders", "" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    // A missing "success" key throws JSONException, which lands in the catch
                    // below. Any value other than 1 is treated as a failure carrying a "message".
                    if (jsonObj.getInt("success") == 1) {
                        hideProgressDialog();
                        // getString throws JSONException when a key is absent. One missing field
                        // therefore stops the whole fill at that point, leaving the earlier fields
                        // set and the views untouched.
                        orderNo = jsonObj.getString("orderGenerateId");
                        customer_name = jsonObj.getString("customerName");
                        DesAddress = jsonObj.getString("customerAddress");
                        doorNumber = jsonObj.getString("doorNo");
                        customer_mobile = jsonObj.getString("customerPhone");
                        SourceAddress = jsonObj.getString("SourceAddress");
                        payment_type = jsonObj.getString("PaymentType");
                        Offer_Price = jsonObj.getString("offer");
                        voucherPrice = jsonObj.getString("voucherAmount");
                        voucherPercentage = jsonObj.getString("voucherPercentage");
                        rewardAmount = jsonObj.getString("rewardOffer");
                        rewardofferPercentage = jsonObj.getString("rewardOfferPercentage");
                        tipsPrice = jsonObj.getString("tipAmount");
                        tax_amount = jsonObj.getString("tax");
                        delivery_charge = jsonObj.getString("deliveryCharge");
                        sub_total = jsonObj.getString("subTotal");
                        grand_total = jsonObj.getString("total");
                        Delivery_Date = jsonObj.getString("OrderDate");
                        DeliveryTime = jsonObj.getString("OrderTime");
                        Status = jsonObj.getString("status");
                        taxPercent = jsonObj.getString("taxPercentage");
                        Offer_Percentage = jsonObj.getString("offerPercentage");
                        orderDescription = jsonObj.getString("order_description");

                        JSONArray orderMenu = jsonObj.getJSONArray("orderMenu");
                        // Each iteration appends to items, sub_addons, menuDescription, quantity
                        // and total_price once, which keeps them index-aligned. The lists are not
                        // cleared first, so each successful call adds its rows after any already
                        // there.
                        for (int i = 0; i < orderMenu.length(); i++) {
                            //Get orderMenu Obj from Array
                            JSONObject orderObj = orderMenu.getJSONObject(i);
                            //Get String Menu Name
                            String menuName = orderObj.getString("menu_name");
                            //Adding value to the String
                            items.add(menuName);
                            sub_addons.add(orderObj.getString("subaddons_name"));
                            menuDescription.add(orderObj.getString("menu_description"));
                            quantity.add(orderObj.getString("quantity"));
                            // OrderDate keeps the first ten characters of "created" and is
                            // overwritten on each row, so the last row's value is the one shown. A
                            // value shorter than ten characters throws
                            // StringIndexOutOfBoundsException, which the JSONException handler
                            // does not catch.
                            OrderDate = orderObj.getString("created").substring(0, 10);
                            total_price.add(orderObj.getString("total_price"));
                        }
                        orderNoTextView.setText(orderNo);
                        SourceAddressTV.setText(SourceAddress);
                        // The door number is joined to the address with one space. When doorNumber
                        // is "", the address shows with a leading space.
                        DesAddressTV.setText(doorNumber+" "+DesAddress);
                        DeliveryTimeTV.setText(DeliveryTime);
                        // The status label is always the Delivery string resource; the parsed
                        // Status value is not shown.
                        CurrentStatusTv.setText(getResources().getString(R.string.Delivery));
                        CustomerNameTV.setText(customer_name);
                        CustomerMobileTV.setText(customer_mobile);
                        // Amounts are rendered as the session currency symbol, a space, and two
                        // decimals in the default locale: a subTotal of "12.5" becomes the symbol
                        // followed by " 12.50". A non-numeric value throws NumberFormatException,
                        // which is not a JSONException.
                        sub_totaltv.setText(login_session.getCurrencySymbol() + " " + String.format("%.2f", Double.parseDouble(sub_total)));

                        /*
                         *Making visibility of taxPercent and tax_amount
                         */
                        if (tax_amount.isEmpty() || Double.parseDouble(tax_amount) <= 0) {
                            taxLayout.setVisibility(View.GONE);
                        } else {
                            tax_amounttv.setText(login_session.getCurrencySymbol() + " " + String.format("%.2f", Double.parseDouble(tax_amount)));
                            tax_Percenttv.setText("Tax (" + taxPercent + "%)");
                            taxLayout.setVisibility(View.VISIBLE);
                        }

                        /*
                         * Making delivery Charge Visibility
                         */
                        if (delivery_charge.isEmpty() || Double.parseDouble(delivery_charge) <= 0) {
                            DeliveryLayout.setVisibility(View.GONE);
                        } else {
                            DeliveryLayout.setVisibility(View.VISIBLE);
                            delivery_chargetv.setText(login_session.getCurrencySymbol() + " " + String.format("%.2f", Double.parseDouble(delivery_charge)));
                        }

                        /*
                         * Making the visiblity of offer Layout and Setting the values
                         */

                        if (Offer_Price.isEmpty() || Double.parseDouble(Offer_Price) <= 0) {
                            offerLayout.setVisibility(View.GONE);
                        } else {
                            OfferPriceTV.setText("-" + login_session.getCurrencySymbol() + " " + String.format("%.2f", Double.parseDouble(Offer_Price)));
                            OfferPercentageTV.setText(getResources().getString(R.string.Offer) + "(" + Offer_Percentage + "%)");
                        }
                        // Voucher amount, with its percentage when one is given
                        if(voucherPrice.isEmpty() || Double.parseDouble(voucherPrice) <= 0 )
                        {
                            voucherLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            // Both branches show the same negative voucher amount. Only the label
                            // changes, showing the percentage when it is a positive number.
                            if(voucherPercentage.isEmpty() || Double.parseDouble(voucherPercentage) <= 0){
                                voucherPriceTV.setText("-" + login_session.getCurrencySymbol()
                                        + " " + String.format("%.2f", Double.parseDouble(voucherPrice)));
                                voucherPercentageTV.setText("Voucher Amount)");
                                voucherLayout.setVisibility(View.VISIBLE);
                            } else {
                                voucherPriceTV.setText("-" + login_session.getCurrencySymbol()
                                        + " " + String.format("%.2f", Double.parseDouble(voucherPrice)));
                                voucherPercentageTV.setText("Voucher ("+voucherPercentage+"%)");
                                voucherLayout.setVisibility(View.VISIBLE);
                            }

                        }

                        // Tips

                        if(tipsPrice.isEmpty() || Double.parseDouble(tipsPrice) <= 0 )
                        {
                            tipsLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            tipsPriceTV.setText(login_session.getCurrencySymbol() + " " + String.format("%.2f", Double.parseDouble(tipsPrice)));
                            tipsLayout.setVisibility(View.VISIBLE);
                        }

                        // Redeemed reward

                        if(rewardAmount.isEmpty() || Double.parseDouble(rewardAmount) <= 0 )
                        {
                            rewardLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            rewardPrice.setText("-" + login_session.getCurrencySymbol() + " " + String.format("%.2f", Double.parseDouble(rewardAmount)));
                            rewardpercentage.setText("Redeem Amount("+rewardofferPercentage+"%)");

                        }

                        // Order instructions

                        if(orderDescription.isEmpty())
                        {
                            orderinstructionLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            orderinstructionLayout.setVisibility(View.VISIBLE);
                            orderInstructionTV.setText(orderDescription);
                        }

                        /*
                         *Setting grand Total and adapter
                         */
                        grand_totaltv.setText(login_session.getCurrencySymbol() + " " + String.format("%.2f", Double.parseDouble(grand_total)));
                        // The adapter gets the list objects themselves, so it and the dialog
                        // adapter read the same data. Customdetails reports at most four rows and
                        // sets viewMoreButton for longer lists.
                        customdetails = new Customdetails(OrderView.this, items, sub_addons, quantity,menuDescription,total_price);
                        MenuList.setAdapter(customdetails);
                        Utility.setListViewHeightBasedOnChildren(MenuList);

                        // When extra charges exist, they replace the separate delivery and tax
                        // rows, overriding the visibility set above. The extra-charge list then
                        // shows them instead.
                        if(extraChargeList!=null && extraChargeList.size()>0)
                        {
                            DeliveryLayout.setVisibility(View.GONE);
                            taxLayout.setVisibility(View.GONE);
                            CustomExtraCharge customExtraCharge = new CustomExtraCharge(OrderView.this, extraChargeList);
                            extraChargeListView.setAdapter(customExtraCharge);
                            Utility.setListViewHeightBasedOnChildren(extraChargeListView);
                        }
                        OrderAt.setText(OrderDate);
                        DeliveryDate.setText(Delivery_Date);
                        // Matching ignores case, so "Online", "card" and "CARD" all display CARD.
                        // Only COD also changes the text colour. Any value not listed is shown
                        // exactly as received.
                        if(payment_type.equalsIgnoreCase("cod"))
                        {
                            CashOrCard.setText("COD");
                            CashOrCard.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        }
                        else if(payment_type.equalsIgnoreCase("online") || payment_type.equalsIgnoreCase("Card"))
                        {
                            CashOrCard.setText("CARD");
                        }
                        else if(payment_type.equalsIgnoreCase("Wallet"))
                        {
                            CashOrCard.setText("Wallet");
                        }
                        else if(payment_type.equalsIgnoreCase("paypal"))
                        {
                            CashOrCard.setText("PayPal");
                        }
                        else
                        {
                            CashOrCard.setText(payment_type);
                        }
                        /*
                         *Changing Visibilities
                         */
                        CompleteView.setVisibility(View.VISIBLE);
                        customProgressDialog.dismiss("");
                    }
                    else
                    {

                        // The failure message comes from the server's "message" field. If that key
                        // is missing too, JSONException sends control to the catch below, which
                        // shows the generic REQUEST_FAILED text.
                        String message=jsonObj.getString("message");
                        utility.toast(message);
                        hideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    utility.toast(Constants.REQUEST_FAILED);

                }

            }
        }, new Response.ErrorListener() {
            // Called by Volley for network errors, timeouts and HTTP error statuses, once every
            // retry has been used.
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                hideProgressDialog();
                utility.toast(Constants.REQUEST_FAILED);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // Each attempt waits up to 120 seconds. Volley's default policy grows the timeout by the
        // backoff multiplier on every retry, so a slow server can hold the progress dialog for
        // several minutes before the error listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(120 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's home arrow closes the screen with finish() and does not set
        // RESULT_FIRST_USER, unlike onBackPressed. The event still goes to super, and its return
        // value is passed on.
        if(item.getItemId()== android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inline adapter for the order's menu rows, bound to MenuList. It reads the five lists it is
     * given at the same index, so they must be the same length. Because getCount caps the count at
     * four, getView and getItem only see positions 0 to 3.
     */
    public class Customdetails extends BaseAdapter
    {
        Activity activity;
        List<String> items,subaddons,quantity,menuDescription,total_price;
        public Customdetails(Activity activity,List <String>items,List <String>subaddons,List<String>quantity
                ,List <String>menuDescription,List <String>total_price)
        {
            this.activity = activity;
            this.items =items;
            this.subaddons = subaddons;
            this.quantity = quantity;
            this.menuDescription = menuDescription;
            this.total_price = total_price;
        }
        @Override
        public int getCount()
        {
            // Lists of up to four items show in full and hide viewMoreButton. Any other size
            // reports four rows and shows the button, so the rest of the order is reached through
            // the dialog. ListView calls getCount repeatedly, so the button's visibility is reset
            // on every layout pass.
            int count = 0;
            try {
                if (items.size() <= 1) {
                    count = items.size();
                    viewMoreButton.setVisibility(View.GONE);
                } else if (items.size() == 2) {
                    count = items.size();
                    viewMoreButton.setVisibility(View.GONE);
                } else if (items.size() == 3) {
                    count = items.size();
                    viewMoreButton.setVisibility(View.GONE);
                }
                else if (items.size() == 4) {
                    count = items.size();
                    viewMoreButton.setVisibility(View.GONE);
                }
                else {
                    count = 4;
                    viewMoreButton.setVisibility(View.VISIBLE);

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return  count;
        }
        @Override
        public Object getItem(int position) {
           // position is bounded by getCount, so with five or more rows only the first four items
           // can be returned here.
           return items.get(position);
        }
        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0, so ListView cannot tell rows apart by id.
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater layoutInflater=activity.getLayoutInflater();
            // A recycled row keeps its earlier text and visibility. That is why both branches
            // below set the sub-addon and instruction visibility every time.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.order_details_custom, null);
            }
            TextView Items = convertView.findViewById(R.id.items);
            TextView Subaddons = convertView.findViewById(R.id.subaddons);
            TextView Instruction = convertView.findViewById(R.id.instruction);
            TextView Quantity = convertView.findViewById(R.id.quantity);
            TextView Total = convertView.findViewById(R.id.total);

            // Menu and sub-addon names go through Html.fromHtml, so HTML entities and simple tags
            // in the server text render as formatted text, not raw markup.
            Items.setText(Html.fromHtml(items.get(position)));
            if (!subaddons.get(position).isEmpty()) {
                Subaddons.setText(Html.fromHtml(subaddons.get(position)));
                Subaddons.setVisibility(View.VISIBLE);
            } else {
                Subaddons.setVisibility(View.GONE);
            }
            if(!menuDescription.get(position).isEmpty()){
                Instruction.setText(menuDescription.get(position));
                Instruction.setVisibility(View.VISIBLE);
            }else{
                Instruction.setVisibility(View.GONE);
            }
            Quantity.setText(quantity.get(position));
            // The row total is reformatted to two decimals: "7" shows as the currency symbol
            // followed by " 7.00". A non-numeric total throws NumberFormatException while the row
            // is drawn.
            Total.setText(login_session.getCurrencySymbol()+" "+String.format("%.2f",Double.parseDouble(total_price.get(position))));
            return convertView;
        }
    }

    /**
     * Lists extra charges by name and price. The constructor replaces the field's own empty list
     * with the caller's list, so the adapter reads that list directly.
     */
    public class CustomExtraCharge extends BaseAdapter
    {
        Activity activity;
        List<ExtraCharge> extraChargeList =new ArrayList<>();
        public CustomExtraCharge(Activity activity,List<ExtraCharge> extraChargelist)
        {
            this.activity = activity;
            this.extraChargeList =extraChargelist;
        }
        @Override
        public int getCount()
        {
            return extraChargeList.size();
        }
        @Override
        public ExtraCharge getItem(int position) {
            return extraChargeList.get(position);
        }
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater layoutInflater=activity.getLayoutInflater();
            if (convertView == null)
            {
                convertView = layoutInflater.inflate(R.layout.custom_extracharge, null);
            }
            TextView chargeName = convertView.findViewById(R.id.chargeName);
            TextView chargePrice = convertView.findViewById(R.id.chargePrice);

            chargeName.setText(extraChargeList.get(position).getExtraChargeName());
            // Unlike the menu totals, the extra-charge price is shown exactly as ExtraCharge
            // returns it, without two-decimal formatting.
            chargePrice.setText(login_session.getCurrencySymbol()+" "+extraChargeList.get(position).getExtraChargePrice());
            return convertView;
        }
    }

    /**
     * Dialog adapter: it uses the same row layout and binding as Customdetails, but getCount
     * returns the full list size, so every menu row of the order is reachable here.
     */
    private class CustomMoreMenudetails extends BaseAdapter
    {
        Activity activity;
        List<String> items,subaddons,quantity,menuDescription,total_price;
        public CustomMoreMenudetails(Activity activity,List <String>items,List <String>subaddons,List<String>quantity
                ,List <String>menuDescription,List <String>total_price)
        {
            this.activity = activity;
            this.items =items;
            this.subaddons = subaddons;
            this.quantity = quantity;
            this.menuDescription = menuDescription;
            this.total_price = total_price;
        }
        @Override
        public int getCount()
        {
            return items.size();
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater layoutInflater=activity.getLayoutInflater();
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.order_details_custom, null);
            }
            TextView Items = convertView.findViewById(R.id.items);
            TextView Subaddons = convertView.findViewById(R.id.subaddons);
            TextView Instruction = convertView.findViewById(R.id.instruction);
            TextView Quantity = convertView.findViewById(R.id.quantity);
            TextView Total = convertView.findViewById(R.id.total);

            Items.setText(Html.fromHtml(items.get(position)));
            if (!subaddons.get(position).isEmpty()) {
                // Setting the visibility before the text has the same effect as the reverse order
                // in Customdetails. Both branches still reset the state of recycled rows.
                Subaddons.setVisibility(View.VISIBLE);
                Subaddons.setText(Html.fromHtml(subaddons.get(position)));
            } else {
                Subaddons.setVisibility(View.GONE);
            }
            if(!menuDescription.get(position).isEmpty()){
                Instruction.setText(menuDescription.get(position));
                Instruction.setVisibility(View.VISIBLE);
            }else{
                Instruction.setVisibility(View.GONE);
            }

            Quantity.setText(quantity.get(position));
            Total.setText(login_session.getCurrencySymbol()+" "+String.format("%.2f",Double.parseDouble(total_price.get(position))));
            return convertView;
        }
    }

    @Override
    public void onSuccess(Object object, RequestID requestID)
    {
        // ServerListener callback for requests made through ServerRequest. The order details on
        // this screen come through the Volley listeners in getOrderDetails, and the REQ_ORDER_VIEW
        // case leaves the screen unchanged.
        switch (requestID)
        {
            case REQ_ORDER_VIEW:
                break;
        }
    }
    @Override
    public void onFailure(String message, RequestID requestID)
    {
        // Any ServerRequest failure is shown to the user as a toast of the message it carries,
        // whatever its requestID.
        utility.toast(message);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed(), which finishes the activity and
        // delivers RESULT_FIRST_USER to the caller.
        setResult(RESULT_FIRST_USER);
        super.onBackPressed();
    }

    /**
     * The returned verifier looks up the platform default verifier on each call and passes the
     * hostname and session to it, so its answer is the platform's own check.
     */
    private HostnameVerifier getHostnameVerifier()
    {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
    }
    /**
     * Wraps the first trust manager in the array, which must be an X509TrustManager. Any other
     * type throws ClassCastException, and an empty array throws ArrayIndexOutOfBoundsException.
     * Every trust check and the accepted-issuer list is forwarded to it unchanged, so the wrapper
     * accepts exactly what the wrapped manager accepts.
     */
    private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[] {
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }
                    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        originalTrustManager.checkClientTrusted(certs, authType);
                    }
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    /**
     * Builds a TLS socket factory whose trust comes from the certificate in the raw resource.
     * Certificate, keystore and context errors are not caught here and go to the caller.
     */
    private SSLSocketFactory getSSLSocketFactory()
            throws CertificateException, KeyStoreException, IOException,
            NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // random is the bundled crt file
        InputStream caInput = getResources().openRawResource(R.raw.random);
        Certificate ca;
        try {
            // The finally block closes the resource stream even when the certificate fails to
            // parse.
            ca = cf.generateCertificate(caInput);
        } finally {
            caInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with null creates an empty keystore. After setCertificateEntry it holds exactly
        // one entry under the alias "ca".
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        TrustManagerFactory tmf = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising the factory with this keystore means its trust managers accept server
        // chains that lead to the one stored certificate, not the device's default authorities.
        tmf.init(keyStore);

        TrustManager tms[] = tmf.getTrustManagers();
        tms = getWrappedTrustManagers(tms);
        SSLContext context = SSLContext.getInstance("TLS");
        // The null key-manager argument means no client certificate is offered. The null random
        // argument leaves the default SecureRandom in place.
        context.init(null, tms, null);

        return context.getSocketFactory();
    }

}
