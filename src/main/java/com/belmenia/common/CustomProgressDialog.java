/*
 * Shows and hides a single cancelable progress dialog. The first show builds an inner
 * CustomProgressDialog with the ProgressDialog style and the material_progressbar layout, then
 * every show and dismiss acts on that same inner instance.
 */
package com.belmenia.common;

import android.app.Dialog;
import android.content.Context;

import com.belmenia.R;
import com.belmenia.progressbar.MaterialProgressBar;

public class CustomProgressDialog extends Dialog
{
    CustomProgressDialog dialog;
    Context mContext;
    MaterialProgressBar progress1;

    public CustomProgressDialog(Context mContext)
    {
        super(mContext);
        this.mContext=mContext;
    }

    public CustomProgressDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    public CustomProgressDialog show(CharSequence title)
    {
        // The inner dialog is built only once and then reused, so its spinner colours are set just
        // on the first call.
        if(dialog==null){
            dialog=new CustomProgressDialog(mContext,R.style.ProgressDialog);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.material_progressbar);

            progress1=dialog.findViewById(R.id.progress1);
            progress1.setColorSchemeResources(R.color.red,R.color.green,R.color.blue,R.color.orange);

        }
        // This runs on every show, so the dialog is always cancelable once shown, even though it
        // starts as not cancelable.
        dialog.setCancelable(true);

        if(dialog!=null)
        {
            dialog.show();
        }

        return dialog;
    }

    /**
     * Returns null when show has never been called, since no inner dialog exists yet.
     */
    public CustomProgressDialog dismiss(CharSequence title)
    {
        if(dialog!=null)
        {
            dialog.dismiss();
        }
        return dialog;
    }
}
