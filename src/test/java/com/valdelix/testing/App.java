package com.valdelix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.valdelix.activities.LoginActivity;
import com.valdelix.activities.MainActivity;
import com.valdelix.helpers.NavigationMenuHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Features;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.SmsReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Drives the app as a user would: starts activities from their intents and waits for the server calls. */
public final class App {
    public static final String PREFS = "com.dorudgaran.mobilebank.debug";

    private App() {
    }

    private static final AtomicInteger PENDING = new AtomicInteger();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /** Runs the app's AsyncTasks one after another, as AsyncTask.execute does, and counts those not yet done. */
    public static void trackTasks() {
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            PENDING.incrementAndGet();
            WORKER.execute(() -> {
                try {
                    command.run();
                } finally {
                    PENDING.decrementAndGet();
                }
            });
        });
    }

    /** Clears what the app keeps in static fields, as a new process would start. */
    public static void freshProcess() {
        GlobalVar.UserName = null;
        GlobalVar.Password = null;
        GlobalVar.BranchInfo = null;
        GlobalVar.IsUserVerified = false;
        GlobalVar.Banks = null;
        GlobalVar.setClient(null);
        GlobalVar.setClientId(0);
        NavigationMenuHelper.setCurrentPosition(0);
        SmsReceiver.bindListener(null);
        try {
            Field features = Features.class.getDeclaredField("instance");
            features.setAccessible(true);
            features.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until no AsyncTask is running or queued and the main looper has handled what they posted. */
    public static void waitForTasks() {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            boolean done = PENDING.get() == 0;
            // A task that ended during the last idle has posted its result before it counted down: idle once more.
            shadowOf(Looper.getMainLooper()).idle();
            if (done && PENDING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("tasks did not finish");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the clock run, e.g. for animations, count-downs and long presses. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The app has run before and user 1 has verified this device (stored as "userName,mobileNo"). */
    public static void verifiedDevice() {
        RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("first_run", false)
                .putString("verified_user", "1,09121234567")
                .commit();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitForTasks();
        return activity;
    }

    /** The activity the given one started last, started in turn. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return start(type, intent);
    }

    /** Logs in as user 1 on a verified device with the login screen's quick-login button, and opens the main screen. */
    public static MainActivity loginAsUser1() {
        verifiedDevice();
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.btnQuickLogin).performClick();
        waitForTasks();
        return next(login, MainActivity.class);
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        waitForTasks();
    }

    /** Focuses the field (the one focused before loses focus) and types the text. */
    public static void enter(View root, int id, String text) {
        EditText field = root.findViewById(id);
        field.requestFocus();
        field.setText(text);
        waitForTasks();
    }
}
