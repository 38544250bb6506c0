/*
 * Stores one driver status string under the key Status in the private DriverStatus preferences
 * file. Change writes it synchronously with commit, and GetDriverStatus reads it back, returning
 * an empty string until a value is saved.
 */
package com.belmenia.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DriverStatus {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Activity activity;

    public DriverStatus(Activity activity) {
        this.activity=activity;
        preferences = activity.getSharedPreferences("DriverStatus", Context.MODE_PRIVATE);
        editor = preferences.edit();

    }
    /**
     * Update the value of driver status
     */
    public void Change(String value){
        editor.putString("Status", value);
        editor.commit();
    }

    public String GetDriverStatus(){
        return preferences.getString("Status", "");
    }
}
