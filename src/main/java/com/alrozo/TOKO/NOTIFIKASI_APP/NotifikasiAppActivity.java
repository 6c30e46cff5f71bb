/*
 * Menu screen with three cards, each opening its own full-screen notification dialog, for
 * WhatsApp, email or Telegram, through the support fragment manager under its own tag. The up
 * arrow in the action bar closes the screen.
 */
package com.alrozo.TOKO.NOTIFIKASI_APP;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.alrozo.R;

public class NotifikasiAppActivity extends AppCompatActivity {

    CardView card_whatsapp, card_email, card_telegram;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi_app);
        // Needs a theme that supplies an action bar, because getSupportActionBar is used without a
        // null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        card_whatsapp = findViewById(R.id.card_whatsapp);
        card_email = findViewById(R.id.card_email);
        card_telegram = findViewById(R.id.card_telegram);

        card_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogNotifikasiWhatsapp().show(getSupportFragmentManager(), "notif_wa");
            }
        });

        card_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh instance per tap means its loaded flag starts false, so the settings are
                // fetched again each time the dialog opens.
                new DialogNotifikasiEmail().show(getSupportFragmentManager(), "notif_email");
            }
        });

        card_telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogNotifikasiTele().show(getSupportFragmentManager(), "notif_tele");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow, and finish returns to the previous screen.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
