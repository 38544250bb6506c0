/*
 * Keeps the signed-in driver's profile and login flag in the private login preferences file, and
 * the push registration id in a separate GCM file. Each setter commits synchronously, and each
 * getter returns an empty string, or false for the login flag, when nothing is stored. getInstance
 * keeps the first instance it builds, so its preferences come from the first activity passed.
 */
package com.belmenia.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class LoginSession {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    SharedPreferences gcm_preferences;
    SharedPreferences.Editor gcm_Editor;
    SharedPreferences currencyPref;
    SharedPreferences.Editor currencyEditor;

    Activity activity;
    /**
     * The constructor is public, so instances built directly are separate from this shared one,
     * but all of them read and write the same preference files.
     */
    public static LoginSession loginSession;

    public LoginSession(Activity activity) {
        this.activity = activity;
        // If opening any file throws, the error is only printed and the editors not yet assigned
        // stay null.
        try {
            preferences = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
            editor = preferences.edit();

            gcm_preferences = activity.getSharedPreferences("GCM", Context.MODE_PRIVATE);
            gcm_Editor = gcm_preferences.edit();

            currencyPref = activity.getSharedPreferences("Currency", Context.MODE_PRIVATE);
            currencyEditor = currencyPref.edit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static LoginSession getInstance(Activity activity) {
        if (loginSession == null) {
            loginSession = new LoginSession(activity);

        }
        return loginSession;
    }

    /**
     * Save all the value in shared preferences when user is logged in
     *
     * @param id,
     * @param drivername,
     * @param driverImage
     */
    public void saveDriver(String id, String drivername, String driverImage, String driverStatus, String currencySymbol) {
        // The flag stored under the key boolean is the one that isLoggedin reads, so saving a
        // driver is what marks the session as logged in.
        editor.putBoolean("boolean", true);
        editor.putString("userid", id);
        editor.putString("driverName", drivername);
        editor.putString("driverImage", driverImage);
        editor.putString("driverStatus", driverStatus);
        editor.putString("currencySymbol", currencySymbol);
        editor.commit();

    }
    /**
     * Save the driver status
     * @param driverStatus @status
     */
    public void saveDriverStatus(String driverStatus) {
        // Uses the same driverStatus key as saveDriver, so this overwrites the status saved at
        // login.
        editor.putString("driverStatus", driverStatus);
        editor.commit();
    }
    public void saveDriverName(String name) {
        editor.putString("driverName", name);
        editor.commit();
    }
    /**
     * The driver number is stored only by this method, not by saveDriver, so getDriverNumber
     * returns an empty string until this is called.
     */
    public void saveDriverNumber(String mobile) {
        editor.putString("driverNumber", mobile);
        editor.commit();
    }

    public void saveDriverImage(String image) {
        editor.putString("driverImage", image);
        editor.commit();
    }

    /**
     * check is user is logged in
     */
    public boolean isLoggedin() {
        return preferences.getBoolean("boolean", false);
    }

    /**
     * Clear all saved login data
     */
    public void logout() {
        // Clears only the login file, so the registration id in the GCM file survives logout, and
        // isLoggedin then returns false.
        editor.clear();
        editor.commit();

    }

    /**
     * Return user id of User
     */
    public String getuserid() {
        return preferences.getString("userid", "");
    }
    /**
     * Return user's currency symbol
     */
    public String getCurrencySymbol() {
        return preferences.getString("currencySymbol", "");
    }

    public String getDriverStaus() {
        return preferences.getString("driverStatus", "");
    }

    /**
     * Returns the saved profile image of the driver
     */

    public String getDriverImage() {
        return preferences.getString("driverImage", "");
    }

    /**
     * Returns User name String
     */

    public String getDriverName() {
        return preferences.getString("driverName", "");
    }

    public String getDriverNumber() {
        return preferences.getString("driverNumber", "");
    }
    /**
     * Save fcm
     */
    public void Save_fcm_id(String regid) {
        gcm_Editor.putString("gcmid", regid);
        gcm_Editor.commit();
    }

    /**
     * Returns an empty string until Save_fcm_id has stored an id.
     */
    public String get_fcm_id() {
        return gcm_preferences.getString("gcmid", "");
    }

}
