/*
 * Hosts the settings screens. onCreate parses two JSON strings from the launching intent, shows
 * SettingMainFragment and registers itself as that fragment's OnChangeSetting callback. When that
 * fragment reports a target, onChangePage builds the next fragment, copies the matching flags from
 * pengaturan_lanjutan into its arguments and swaps it in on the back stack. The toolbar's up arrow
 * finishes the activity.
 */
package com.alrozo.SETTING;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alrozo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements OnChangeSetting {

    /**
     * Both stay null, and no fragment is shown, unless the intent carries setting_aplikasi and
     * both strings parse.
     */
    JSONObject setting_aplikasi, pengaturan_lanjutan;
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (getIntent().hasExtra("setting_aplikasi")) {
            try {
                setting_aplikasi = new JSONObject(getIntent().getStringExtra("setting_aplikasi"));
                // pengaturan_lanjutan is read under the setting_aplikasi check, so the two extras
                // are expected together; a JSONException leaves the container empty.
                pengaturan_lanjutan = new JSONObject(getIntent().getStringExtra("pengaturan_lanjutan"));

                fragmentManager = getSupportFragmentManager();

                SettingMainFragment main_fragment = new SettingMainFragment();
                main_fragment.setOnChangeSetting(this);
                fragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainerView, main_fragment, null)
                        .setReorderingAllowed(true)
                        .commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChangePage(String target) {

        Bundle data = new Bundle();
        Fragment next_fragmen_setting = null;

        // Only "transaksi" is handled; optBoolean yields false for a missing key, so an absent
        // flag arrives as an unchecked switch.
        if (target.equals("transaksi"))
        {
            next_fragmen_setting = new SettingTransaksiFragment();
            data.putBoolean("kode_unik", pengaturan_lanjutan.optBoolean("kode_unik"));
            data.putBoolean("unik_trans", pengaturan_lanjutan.optBoolean("unik_trans"));
            next_fragmen_setting.setArguments(data);
        }

        // addToBackStack lets Back pop to the main page, playing the pop_enter and pop_exit
        // animations in reverse of enter and exit.
        fragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.enter,
                        R.anim.exit,
                        R.anim.pop_enter,
                        R.anim.pop_exit)
                .addToBackStack(null)
                .replace(R.id.fragmentContainerView, next_fragmen_setting,null)
                .commit();
    }
}
