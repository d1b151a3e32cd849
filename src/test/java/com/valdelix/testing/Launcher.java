/*
 * Launches the app's launcher activity against the local bank server and saves a PNG of its first
 * screen. The activity is found through the package manager from a MAIN/LAUNCHER intent instead of
 * being named. The tasks it starts are awaited so the screen shows the server's answers. The decor
 * view is then drawn into a bitmap at the configured 360x640dp xhdpi size, using native graphics.
 */
package com.valdelix.testing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the app the way the host does, against the bank server replacement, and leaves a
 * screenshot of the launcher screen in target/. Not part of the test run: tools/start.sh names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Rule
    public final BankServerRule bankServer = new BankServerRule();

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first matching activity and throws if the package declares none.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // The resolved class is built with the same intent the home screen would send, so the app
        // starts as it would from the launcher.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        App.waitForTasks();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which exists only after setup() has
        // measured it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The screenshot system property overrides the default path under target/.
        File file = new File(System.getProperty("screenshot", "target/login-screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.activityInfo.name + " against " + bankServer.getServer().getBaseAddress()
                + "; screenshot: " + file.getAbsolutePath());
    }
}
