package com.alrozo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import server.Backend;

/** Base of the app's tests: a fresh stand-in backend per test, and helpers to wait for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(18765, "stubs/server/seed.json");
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Requests still under way fail now. Their callbacks run here, where they can't touch the next test.
        try {
            settle();
        } catch (RuntimeException ended) {
            // A screen of the ended test that no longer expects its reply.
        }
    }

    /** Waits until no request is under way (OkHttp names a call's thread by its URL) and the replies' work has run. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            idle();
            boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"));
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    /** Lets the main looper's clock run on, so delayed work (the lists' next-page requests) runs. */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Scrolls a list to its end, as a user looking for more does, and waits out the next page's delay. */
    protected static void scrollDown(RecyclerView list) {
        list.scrollBy(0, 100000);
        later(1300);
    }

    /** Runs what the main looper holds now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A picked picture shown from its file. The framework's decoder needs native graphics, which
     * Robolectric lacks on some machines; older devices read the file the same way.
     */
    @Implements(ImageView.class)
    public static class PickedImage extends ShadowView {
        @RealObject
        private ImageView image;

        @Implementation
        protected void setImageURI(Uri uri) {
            image.setImageDrawable(Drawable.createFromPath(uri.getPath()));
        }
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a form to the stand-in backend the way the app's requesters do. */
    protected static JSONObject post(String path, String... fields) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < fields.length; i += 2) {
            body.addFormDataPart(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url("http://127.0.0.1:18765/" + path).post(body.build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** Registers an owner with a store app (the seed's store data is its) and logs the app in. */
    protected Map<String, Object> loggedInOwner(String email) throws Exception {
        JSONObject reg = post("auth/register.php", "email", email, "password", "rahasia1", "nama", "Budi", "no_hp", "081234567890");
        JSONObject app = post("auth/setup.php", "id_client", reg.getString("id_client"), "token", reg.getString("token"),
                "nama_toko", "Toko Budi", "nama_aplikasi", "Toko Budi", "nama_package", "tokobudi" + reg.getString("id_client"));
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("<Xy3ggAI7g8uiHrK", reg.getString("id_client"))
                .putString("95FL>jRSp4u", reg.getString("token"))
                .putString("id_aplikasi", app.getString("id_aplikasi"))
                .commit();
        return backend.account(email);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        return controller.setup().get();
    }

    /** The activity the given one started last, built and shown. */
    protected static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The text of the dialog shown last. */
    protected static String dialog() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text the view tree shows, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
