package com.belmenia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belmenia.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README), not a test: launches the manifest's launcher activity in
 * Robolectric as the device's launcher would, and saves a screenshot of it in target/screenshots.
 * Before that it hands the app a push token, as the push host does on a device.
 * With -Dlogin.phone and -Dlogin.password it then logs in through the form, against the
 * stand-ins, and saves the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The push host's part: on a device with Play services the app has its token by now.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("start-token");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        save(activity, "1-" + launcher.getSimpleName());

        String phone = System.getProperty("login.phone");
        if (phone == null || activity.isFinishing()) {
            return;
        }
        ((EditText) activity.findViewById(R.id.phoneNumberEditText)).setText(phone);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(System.getProperty("login.password", ""));
        activity.findViewById(R.id.LoginButton).performClick();
        Intent next;
        try {
            next = AppTest.nextStarted(activity);
        } catch (AssertionError refused) {
            save(activity, "2-" + launcher.getSimpleName() + "-refused");
            return;
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity nextActivity = Robolectric.buildActivity(screen, next).setup().get();
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        save(nextActivity, "2-" + screen.getSimpleName());
    }

    private static void save(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
