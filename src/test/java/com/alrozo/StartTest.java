package com.alrozo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: launches the manifest's launcher Activity against the stand-in
 * backend and prints what the screen shows (a logged-out user lands on Login).
 */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity shown = Robolectric.buildActivity(screen, main).setup().get();
        if (shown.isFinishing()) {
            shown = next(shown);
        }
        String texts = texts(shown.getWindow().getDecorView());
        System.out.println("== " + shown.getClass().getSimpleName() + " ==\n" + texts);
        assertTrue(shown instanceof Login);
    }
}
