/*
 * Application subclass that keeps a static reference to itself, applies a custom font at startup,
 * and owns one Socket.IO connection used to report trip events and driver location. publicSocket
 * builds the TLS socket, connects it and registers its event listeners. sendLocation reuses that
 * socket while it is connected, or calls publicSocket when none exists yet. Both read the stored
 * user id from the "login" preferences. A static flag lets activities record whether one of them
 * is on screen.
 */
package com.belmenia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {
    private static final String TAG = "MyApplication";
    /**
     * Static, so one value is shared by all activities; it changes only through activityResumed
     * and activityPaused.
     */
    private static boolean activityVisible;

    /**
     * Null until publicSocket succeeds; sendLocation checks it to choose between emitting and
     * building the connection.
     */
    public Socket mSocket;
    SharedPreferences preferences;

    static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getInstance returns the running application object instead of
        // creating a new one.
        mInstance = this;

        // Called once at startup with the typeface name and the asset path of the bundled Lato
        // font.
        TypefaceUtily.overrideFont(getApplicationContext(), "SERIF",
                "fonts/Lato-Regular.ttf");
    }

    public static MyApplication getInstance() {
        if (mInstance == null) {
            mInstance = new MyApplication();
        }
        return mInstance;
    }


    public void publicSocket() {
        // Preferences are read here because this may run before any other method has set the
        // field, and the connect listener below reads the user id from it.
        preferences = MyApplication.this.getSharedPreferences("login", Context.MODE_PRIVATE);
        try {
            SSLContext mySSLContext = SSLContext.getInstance("TLS");
            // Default key and trust managers: the server certificate is verified normally
            mySSLContext.init(null, null, null);
            IO.Options opts = new IO.Options();
            // Installed as the library-wide default, so it applies to this socket and to any later
            // one created through IO.
            IO.setDefaultSSLContext(mySSLContext);
            // forceNew false lets IO reuse an existing manager for the same address, and
            // reconnection true makes the client retry after a drop.
            opts.forceNew = false;
            opts.secure = true;
            opts.reconnection = true;
            mSocket = IO.socket("https://socket.example/", opts);
            mSocket.connect();
            mSocket.on("connect", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            Log.e(TAG, "socket connect");
                            try {
                                Log.e(TAG, " CONNECT EVENT_CONNECT---");
                                // Sent each time the connect event fires, with the stored user id
                                // or an empty string if none was saved.
                                mSocket.emit("startTrip", preferences.getString("userid", ""));

                            } catch (Exception e) {
                                Log.e(TAG, "EXCEPTION_CONNECT EVENT_CONNECT---" + e.toString());
                            }
                        }
                    })
                    .on("reconnect", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            Log.e(TAG, "CHAT EVENT ERROR EVENT_RECONNECT");
                        }
                    }).on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        Log.e(TAG, "socket disconnected");

                    } catch (Exception e) {
                        Log.e(TAG, "socket exception disconnected");

                    }
                }
            })
                    .on("error", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            Log.e(TAG, "socket error");

                        }
                    })
                    .on("connect_timeout", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            try {
                                Log.e(TAG, "socket connect time out error");
                            } catch (Exception e) {
                                Log.e(TAG, "socket connect time out error exception");

                            }

                        }
                    });

        } catch (NoSuchAlgorithmException e) {
            // On any setup failure mSocket keeps its old value, so if it is still null a later
            // sendLocation will try again.
            e.printStackTrace();
            Log.e(TAG, "socket error exception");

        } catch (KeyManagementException e) {
            e.printStackTrace();
            Log.e(TAG, "socket error exception");

        } catch (URISyntaxException e) {
            e.printStackTrace();
            Log.e(TAG, "socket error exception");


        }
    }

    /**
     * s is not read; the payload is built only from the stored driver id and the two coordinates.
     */
    public void sendLocation(String s, double lat, double lng) {
        preferences = MyApplication.this.getSharedPreferences("login", Context.MODE_PRIVATE);


        try {
            // Emits only while connected; if the socket exists but is down, this point is not
            // sent, and a null socket starts a first connection that also sends nothing for this
            // call.
            if (mSocket != null && mSocket.connected()) {
                JSONObject jsonObject = new JSONObject();
                // Example payload: {"driverId":"42","latitude":52.5,"longitude":13.4}.
                jsonObject.put("driverId", preferences.getString("userid", ""));
                jsonObject.put("latitude",lat);
                jsonObject.put("longitude",lng);
                mSocket.emit("sendGeoLocation", jsonObject);
                System.out.println(">> Send Geo Location From Socket"+jsonObject.toString());

            } else if (mSocket != null) {
                mSocket.connected();
            } else {
                publicSocket();
            }

        }
        catch (Exception e) {
            // JSONObject.put throws for NaN or infinite coordinates; that and any emit error are
            // logged here and not rethrown.
            Log.e(TAG, e.toString());
            System.out.println(">> Exception"+e.toString());
        }
    }

    /**
     * Static, so any code can check it without holding the application instance.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible=true;
    }

    public static void activityPaused() {
        activityVisible=false;
    }
}
