package com.alrozo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.DASHBOARD.MainActivity;
import com.google.android.material.tabs.TabLayout;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The store-settings screens for rules, pages, popups, reviews, points, referrals and statistics
 * as the Toko tab opens them, and the image picker's answer.
 */
@Config(shadows = AppTest.PickedImage.class)
public abstract class TokoTabTest extends AppTest {

    protected MainActivity main;

    protected MainActivity tokoTab() {
        // The owner lets the app use the camera, which the image picker offers beside the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = start(MainActivity.class, new Intent());
        // The Aplikasi tab learns the plan the store is on.
        waitUntil(() -> ((TextView) main.findViewById(R.id.txt_paket_aplikasi)).length() > 0);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The screen a Toko tab row starts. */
    protected Activity opened(int row) throws Exception {
        tokoTab().findViewById(row).performClick();
        return next(main);
    }

    /** The dialog a Toko tab row shows. */
    protected DialogFragment shown(int row, String tag) {
        tokoTab().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Presses a button of the alert dialog shown last. */
    protected static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the image picker the screen opened with a picture from the gallery. */
    protected void pickImage(Activity screen) throws Exception {
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        File png = File.createTempFile("gambar", ".png");
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, Color.RED);
        ImageIO.write(image, "png", png);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
