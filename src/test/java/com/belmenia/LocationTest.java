/*
 * Checks location reporting end to end. A fix simulated on the shadow LocationManager must reach
 * LocationTrack's static coordinates and, through MyApplication's socket, the back end's record of
 * driver 1's last position. It also checks that ImageDownloder's loader fetches a driver photo
 * from the back-end host.
 */
package com.belmenia;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belmenia.base.BaseScreen;
import com.belmenia.common.ImageDownloder;
import com.belmenia.common.MyApplication;
import com.belmenia.service.LocationTrack;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LocationTest extends AppTest {

    /**
     * Builds a GPS fix stamped with the current wall-clock and elapsed time.
     */
    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void aFixIsKeptAndReachesTheSocketServer() throws Exception {
        BaseScreen baseScreen = home();
        LocationManager locationManager = (LocationManager) baseScreen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix(40.7101, -74.0101));
        // Runs the main looper so the listener callback has happened before the read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40.7101, LocationTrack.getInstance().getLatitude(), 1e-9);
        // The second fix is checked against the back end only after the socket has connected.
        waitFor("the socket", () -> MyApplication.getInstance().mSocket != null && MyApplication.getInstance().mSocket.connected());

        // Moves the clock 11 s, past the 10 s minimum interval LocationTrack registers with; the
        // second fix also lies about 1.1 km from the first, well over the 10 m minimum.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        shadowOf(locationManager).simulateLocation(fix(40.7202, -74.0202));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-74.0202, LocationTrack.getInstance().getLongitude(), 1e-9);
        // Polls driver 1's last recorded location until both new coordinates appear in it.
        waitFor("the stand-in's copy", () -> {
            String last = standIn("GET", "/standin/location?driverId=1");
            return last != null && last.contains("40.7202") && last.contains("-74.0202");
        });
    }

    @Test
    public void imageDownloaderLoadsAPhotoOverThePinnedCertificate() throws Exception {
        final Bitmap[] photo = new Bitmap[1];
        final VolleyError[] error = new VolleyError[1];
        BaseScreen baseScreen = home();
        ImageDownloder.getInstance(baseScreen).getImageLoader().get("https://orders.example/images/driver2.png",
                new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        photo[0] = response.getBitmap();
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        error[0] = volleyError;
                    }
                });
        // Either callback ends the wait; a non-null error then fails the test.
        waitFor("the photo", () -> photo[0] != null || error[0] != null);
        assertNull(error[0]);
        assertEquals(64, photo[0].getWidth());
    }
}
