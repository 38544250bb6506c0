/*
 * Assigns InvoiceDetailsScreen's annotated view fields by id and clears them again on unbind. The
 * one-argument constructor looks the views up in the activity's decor view. Each lookup throws if
 * the id is missing or has another type, and names the field in the message. unbind nulls each
 * bound field and refuses a second call.
 */
package com.belmenia.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmenia.R;

public class InvoiceDetailsScreen_ViewBinding implements Unbinder {
  private InvoiceDetailsScreen target;

  @UiThread
  public InvoiceDetailsScreen_ViewBinding(InvoiceDetailsScreen target) {
    // The content view must already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvoiceDetailsScreen_ViewBinding(InvoiceDetailsScreen target, View source) {
    this.target = target;

    target.invoiceDetailsList = Utils.findRequiredViewAsType(source, R.id.invoiceDetailsList, "field 'invoiceDetailsList'", ListView.class);
    target.invoiceDateTexView = Utils.findRequiredViewAsType(source, R.id.invoiceDateTexView, "field 'invoiceDateTexView'", TextView.class);
    target.invoicetotalTextView = Utils.findRequiredViewAsType(source, R.id.invoicetotalTextView, "field 'invoicetotalTextView'", TextView.class);
    target.orderCountTextView = Utils.findRequiredViewAsType(source, R.id.orderCountTextView, "field 'orderCountTextView'", TextView.class);
    target.paymentStatusTextView = Utils.findRequiredViewAsType(source, R.id.paymentStatusTextView, "field 'paymentStatusTextView'", TextView.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvoiceDetailsScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind hits the check above.
    this.target = null;

    target.invoiceDetailsList = null;
    target.invoiceDateTexView = null;
    target.invoicetotalTextView = null;
    target.orderCountTextView = null;
    target.paymentStatusTextView = null;
    target.backImageView = null;
  }
}
