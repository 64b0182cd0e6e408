package com.dorleria.jgapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorleria.jgapp.server.StubServer;
import com.dorleria.jgapp.ui.activity.LoginActivity;
import com.dorleria.jgapp.ui.activity.MainActivity;
import com.dorleria.jgapp.ui.activity.SplashActivity;
import com.dorleria.jgapp.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: a real login through LoginActivity against the server stand-in. */
public final class TestApp {

    /** Starts the app (with no stored login), logs in on the login screen and returns the MainActivity it starts, resumed. */
    public static MainActivity login(String org, String user, String password) {
        StubServer.start();
        AppUtils.putBoolean(RuntimeEnvironment.getApplication(), "auth_logined", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class, waitForStarted(splash, LoginActivity.class)).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_org_name)).setText(org);
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.chbYszc)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        Intent main = waitForStarted(login, MainActivity.class);
        controller.pause().stop().destroy(); // LoginActivity finished itself
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Clicks v once AppUtils' double-click guard has passed, and returns the activity intent it starts. */
    public static Intent click(Activity from, View v) {
        passClickGuard();
        v.performClick();
        waitFor(() -> true);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Presses v past the long-press timeout, then lifts the finger, as a user's long press does. */
    public static void longPress(View v) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> true);
    }

    /** Starts the activity that {@code intent} names, which must be {@code cls}. */
    public static <T extends Activity> T start(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits out AppUtils' double-click guard, so that the next click counts. */
    public static void passClickGuard() {
        sleep(AppUtils.MIN_CLICK_DELAY_TIME + 20);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until {@code from} starts an activity of class {@code target}; returns its intent. */
    public static Intent waitForStarted(Activity from, Class<? extends Activity> target) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Idles the main looper (letting server replies land) until the condition holds, for at most 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached in 30 s");
    }
}
