/*
 * Shows cashback history as a full-screen dialog with two tabbed pages. onCreate sets the
 * full-screen style before the dialog is built. onCreateView inflates the layout, wires the close
 * button and fills the pager. onStart stretches the window and sets its animation once the dialog
 * exists.
 */
package com.alrozo.TOKO.TRANSAKSI.RIWAYAT_CASHBACK;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Full-screen cashback history, opened from TransaksiActivity's menu. Two tabs: cashback not yet
 * received (BelumTerimaFragment) and already received (TelahTerimaFragment); each tab loads its
 * own list.
 */
public class DialoRiwayatCashback extends DialogFragment {
    TabLayout tabs_cashback;
    ViewPager viewpager_cashback;
    MainActivity.Adapter adapter;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, for example
     * after a configuration change.
     */
    public DialoRiwayatCashback() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_riwayat_cashback, container, false);
        tabs_cashback = view.findViewById(R.id.tabs_cashback);
        viewpager_cashback = view.findViewById(R.id.viewpager_cashback);

        ImageButton button_close = view.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setupViewPager(viewpager_cashback);
        // This runs after setupViewPager has set the adapter, so the tabs take their titles from
        // that adapter.
        tabs_cashback.setupWithViewPager(viewpager_cashback);

        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The pages live in this dialog, so they are managed by the child fragment manager.
        adapter = new MainActivity.Adapter(getChildFragmentManager());
        adapter.addFragment(new BelumTerimaFragment(), "Belum Diterima");
        adapter.addFragment(new TelahTerimaFragment(), "Telah Diterima");
        // With only two pages, a limit of 2 keeps both pages alive, so switching tabs does not
        // rebuild the other page's view.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, or the full-screen theme is
        // not applied to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, so the window calls are
        // skipped in that case.
        if (dialog != null) {
            // MATCH_PARENT in both directions makes the dialog window fill the screen instead of
            // wrapping its content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
