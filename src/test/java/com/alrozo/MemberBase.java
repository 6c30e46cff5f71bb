package com.alrozo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the members, chat, inbox and balance tests. */
abstract class MemberBase extends AppTest {

    /** The owner's plan is paid: the backend reports it and the app holds it, as the Aplikasi tab stores it. */
    protected void paid(String email) {
        backend.account(email).put("status_premium", "pro");
        context.getSharedPreferences("settings", 0).edit().putString("status_p", "pro").commit();
    }

    /** The dialog shown last that is still showing, once pending work has run. */
    protected static Dialog topDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the alert on top. */
    protected static void press(int which) {
        Dialog d = topDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the dialog on top (none: empty). */
    protected static String shownDialog() {
        Dialog d = topDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** A view of the dialog on top. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T inDialog(int id) {
        return (T) topDialog().findViewById(id);
    }

    /** A row of a list, laid out. */
    protected static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = null;
        for (int i = 0; i < 3 && holder == null; i++) {
            list.scrollToPosition(position);
            later(50);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    /** The options menu of a screen's action bar. */
    protected static android.view.Menu menu(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((androidx.appcompat.widget.Toolbar) screen.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    protected static String shown(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }
}
