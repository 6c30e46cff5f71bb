package com.alrozo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alrozo.DASHBOARD.MainActivity;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Base of the store-settings tests: their screens open from the Toko tab. */
public abstract class TokoSettingTest extends AppTest {

    /** Logs an owner in on a plan: only test code sets a paid one. */
    protected Map<String, Object> owner(String plan) throws Exception {
        Map<String, Object> account = loggedInOwner("budi@toko.id");
        account.put("status_premium", plan);
        return account;
    }

    /** Opens a row of the Toko tab once the main screen has learnt the store's plan and state. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T fromTokoTab(int row) throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        waitUntil(() -> ((TextView) main.findViewById(R.id.txt_paket_aplikasi)).length() > 0);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        main.findViewById(row).performClick();
        return (T) next(main);
    }

    /** The dialog fragment the screen shows under the tag. */
    protected static View form(FragmentActivity screen, String tag) {
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    protected static void fill(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void check(View root, int id) {
        ((CompoundButton) root.findViewById(id)).setChecked(true);
    }

    protected static String error(View root, int id) {
        CharSequence e = ((EditText) root.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Presses a button of the dialog shown last (an alert's buttons act through the main looper). */
    protected static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert shown last. */
    protected static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers the image picker the screen started with a small picture from the gallery. */
    protected static void pickImage(Activity screen) {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/1");
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }
}
