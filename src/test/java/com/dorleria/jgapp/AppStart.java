/*
 * Walks the app's screens in a single Robolectric test. Each screen is built and set up from the
 * intent the previous one started, given time to settle, dumped as text to stdout and rendered to
 * a PNG. The walk stops when nothing new is started or after ten screens. Native graphics mode and
 * a fixed 360x640dp xhdpi configuration make the images real renderings at one size. The login
 * property is used once, on the first LoginActivity reached.
 */
package com.dorleria.jgapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorleria.jgapp.server.StubServer;
import com.dorleria.jgapp.ui.activity.LoginActivity;
import com.dorleria.jgapp.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the server stand-in, then the app as Android would
 * (MyApplication, then the launcher SplashActivity), follows every screen it starts and prints
 * each screen's visible texts, saving a PNG of each under target/screens.
 * With -Dlogin=org,user,password it fills in the login form and logs in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        String login = System.getProperty("login", "");
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Capped at ten screens so screens that keep starting each other can't loop forever.
        for (int screen = 1; activity != null && screen <= 10; screen++) {
            settle();
            System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            save(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            // The property must split into exactly three parts; the chbYszc checkbox is ticked
            // before the login click.
            if (activity instanceof LoginActivity && login.split(",").length == 3) {
                String[] parts = login.split(",");
                ((EditText) activity.findViewById(R.id.et_org_name)).setText(parts[0]);
                ((EditText) activity.findViewById(R.id.et_user_name)).setText(parts[1]);
                ((EditText) activity.findViewById(R.id.et_password)).setText(parts[2]);
                ((CheckBox) activity.findViewById(R.id.chbYszc)).setChecked(true);
                activity.findViewById(R.id.btn_login).performClick();
                // Cleared so a later LoginActivity, such as one reached after logout, is only
                // recorded.
                login = "";
                settle();
            }
            // Takes the oldest start recorded on the application that is not yet consumed; other
            // starts stay queued.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Lets timers and the server's answers, posted to the main looper, land. */
    private static void settle() throws InterruptedException {
        // 30 rounds of 200 ms looper time plus 50 ms of real sleep: 6 s of scheduled work, with
        // about 1.5 s of wall time for background threads to post their results.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // Hidden views and their subtrees are skipped; empty text falls back to the hint, and each
        // text is trimmed and flattened to one line.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1x1 so createBitmap never gets a zero size from a view that has not been laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
