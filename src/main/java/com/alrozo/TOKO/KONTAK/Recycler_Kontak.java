/*
 * Shows a list of contact entries as cards and lets the user edit or delete one through a dialog.
 * Each card shows the entry's social media name, destination and caption, with an icon chosen by
 * matching the name against twelve fixed labels. Tapping a card builds a fresh dialog whose
 * widgets are stored in the adapter's fields. The dialog preselects either the spinner, when the
 * name matches a fixed label, or the manual input, and fills in the texts. Saving, or confirming
 * deletion, puts the request parameters into a map, passes it to OkhttpRequester with the hosting
 * KontakActivity, shows a progress dialog and closes the edit dialog.
 */
package com.alrozo.TOKO.KONTAK;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Recycler_Kontak extends RecyclerView.Adapter<Recycler_Kontak.ViewHolder> {
    /**
     * Widgets of the edit dialog; they are reassigned on every card tap, so the inner listeners
     * read the views of the dialog opened last.
     */
    Dialog kontakdialog;
    Button simpan_kontak;
    LinearLayout input_manual, pilih_kontak;
    RadioButton radio_kontak, radio_manual;
    Spinner spinner_kontak;
    Boolean manual = false;
    EditText nama_kontak_manual, caption_kontak, link_sosial;
    TextView nama_sosial_media;

    String sosmed_pilih;

    private Context context;
    private Activity activity;
    private ArrayList<list_kontak> rvData;

    /**
     * Stores the given list reference itself, so this adapter and its caller share the same list
     * object.
     */
    public Recycler_Kontak(Activity activity, ArrayList<list_kontak> rvData) {
        this.rvData = rvData;
        this.activity = activity;
    }

    @Override
    public Recycler_Kontak.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent is
        // passed only so the card's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_kontak, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an entry's id changes when entries before it are
        // added or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder created for one row
        // is not reused for a different row; onCreateViewHolder ignores viewType and inflates the
        // same layout every time.
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each field is read straight from rvData; position is final and is also captured by the
        // click listeners below, so they act on the entry that was at this index when the row was
        // bound.
        holder.nama_kontak.setText(rvData.get(position).getSocial_media());
        holder.tujuan_kontak.setText(rvData.get(position).getTujuan());
        holder.caption.setText(rvData.get(position).getCaption());

        // Exact, case-sensitive match on the stored name. A matched name loads a numbered image
        // under images/kontak/, appended to the help string resource; for example "Email" loads
        // 7.png. A name outside these twelve, such as one typed through manual input, loads no new
        // image.
        switch (rvData.get(position).getSocial_media()) {
            case "Facebook":
                Picasso.with(activity).load(activity.getString(R.string.help)+"images/kontak/0.png").into(holder.icon_kontak);
                break;
            case "Twitter":
                Picasso.with(activity).load(activity.getString(R.string.help)+"images/kontak/1.png").into(holder.icon_kontak);
                break;
            case "Instagram":
                Picasso.with(activity).load(activity.getString(R.string.help)+"images/kontak/2.png").into(holder.icon_kontak);
                break;
            case "Youtube":
                Picasso.with(activity).load(activity.getString(R.string.help)+"images/kontak/3.png").into(holder.icon_kontak);
                break;
            case "Whatsapp":
                Picasso.with(activity).load(activity.getString(R.string.help)+"images/kontak/4.png").into(holder.icon_kontak);
                break;
            case "Pinterest":
                Picasso.with(activity).load(activity.getString(R.string.help)+"images/kontak/5.png").into(holder.icon_kontak);
                break;
            case "LinkedIn":
                Picasso.with(activity).load(activity.getString(R.string.help)+"images/kontak/6.png").into(holder.icon_kontak);
                break;
            case "Email":
                Picasso.with(activity).load(activity.getString(R.string.help)+"images/kontak/7.png").into(holder.icon_kontak);
                break;
            case "Alamat":
                Picasso.with(activity).load(activity.getString(R.string.help)+"images/kontak/8.png").into(holder.icon_kontak);
                break;
            case "Nomor Telepon":
                Picasso.with(activity).load(activity.getString(R.string.help)+"images/kontak/9.png").into(holder.icon_kontak);
                break;
            case "Alamat Website/blog":
                Picasso.with(activity).load(activity.getString(R.string.help)+"images/kontak/10.png").into(holder.icon_kontak);
                break;
            case "Telegram":
                Picasso.with(activity).load(activity.getString(R.string.help)+"images/kontak/11.png").into(holder.icon_kontak);
                break;
        }

        holder.cardview_kontak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Dialog is built on every tap; the no-title feature must be requested
                // before setContentView, otherwise Android throws.
                kontakdialog = new Dialog(activity);
                kontakdialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = activity.getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.dialog_edit_kontak, null);
                kontakdialog.setContentView(dialogView);
                // A transparent window background lets the dialog layout's own background show
                // instead of the default window frame.
                kontakdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // The save listener below is attached to this local button; the same view is also
                // stored in the simpan_kontak field a few lines down.
                final Button simpan_kontak = (Button) dialogView.findViewById(R.id.simpan_kontak);
                Button hapus_kontak = (Button) dialogView.findViewById(R.id.hapus_kontak);
                // Order matters: a label's index here is the spinner position used by the label
                // switch below, and it matches the image number chosen in onBindViewHolder. For
                // example, index 9 is "Nomor Telepon" and 9.png.
                String[] listkontak = {"Facebook", "Twitter", "Instagram", "Youtube", "Whatsapp",
                        "Pinterest", "LinkedIn", "Email", "Alamat", "Nomor Telepon", "Alamat Website/blog",
                        "Telegram"};

                radio_kontak = (RadioButton) dialogView.findViewById(R.id.radio_kontak);
                radio_manual = (RadioButton) dialogView.findViewById(R.id.radio_manual_kontak);
                spinner_kontak = (Spinner) dialogView.findViewById(R.id.spinner_kontak);
                input_manual = (LinearLayout) dialogView.findViewById(R.id.input_manual);
                pilih_kontak = (LinearLayout) dialogView.findViewById(R.id.pilih_kontak);
                Recycler_Kontak.this.simpan_kontak = (Button) dialogView.findViewById(R.id.simpan_kontak);

                nama_kontak_manual = (EditText) dialogView.findViewById(R.id.nama_kontak_manual);
                caption_kontak = (EditText) dialogView.findViewById(R.id.caption_kontak);
                link_sosial = (EditText) dialogView.findViewById(R.id.link_sosial);
                nama_sosial_media = (TextView) dialogView.findViewById(R.id.nama_sosial_media);

                ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, listkontak);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_kontak.setAdapter(adapter);

                spinner_kontak.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        sosmed_pilih= String.valueOf(pos);
                        // Sets the caption above the destination field to what the selected type
                        // expects; for example, position 4 (Whatsapp) asks for a number and
                        // position 7 asks for an email address.
                        switch (pos) {
                            case 0:
                                nama_sosial_media.setText("Link Facebook");
                                break;
                            case 1:
                                nama_sosial_media.setText("Link Twitter");
                                break;
                            case 2:
                                nama_sosial_media.setText("Link Instagram");
                                break;
                            case 3:
                                nama_sosial_media.setText("Link Channel Youtube");
                                break;
                            case 4:
                                nama_sosial_media.setText("Nomor Whatsapp");
                                break;
                            case 5:
                                nama_sosial_media.setText("Link Pinterest");
                                break;
                            case 6:
                                nama_sosial_media.setText("Link LinkedIn");
                                break;
                            case 7:
                                nama_sosial_media.setText("Alamat Email");
                                break;
                            case 8:
                                nama_sosial_media.setText("Alamat Rumah");
                                break;
                            case 9:
                                nama_sosial_media.setText("Nomor Telepon");
                                break;
                            case 10:
                                nama_sosial_media.setText("Alamat Website/blog");
                                break;
                            case 11:
                                nama_sosial_media.setText("Telegram");
                                break;
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                //Untuk input kontak secara manual
                radio_manual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the checked transition is handled; the other radio button's
                        // listener performs the reverse switch of sections.
                        if (isChecked) {
                            pilih_kontak.setVisibility(View.GONE);
                            input_manual.setVisibility(View.VISIBLE);
                            nama_sosial_media.setText("Masukkan teks kontak");
                        }
                    }
                });

                //Untuk memilih kontak dari dialog spinner
                radio_kontak.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            pilih_kontak.setVisibility(View.VISIBLE);
                            input_manual.setVisibility(View.GONE);
                        }
                    }
                });

                //Cek jenis sosial media, apakah dari spinner atau manual
                for (int i = 0; i < listkontak.length; i++)
                    if (listkontak[i].equals(rvData.get(position).getSocial_media())) {
                        spinner_kontak.setSelection(i);
                        radio_kontak.setChecked(true);
                    }
                // When no fixed label matched, radio_kontak stays unchecked and the stored name
                // goes into the manual field. Checking radio_manual fires its listener, which
                // shows the manual section.
                if (!radio_kontak.isChecked())
                {
                    radio_manual.setChecked(true);
                    nama_kontak_manual.setText(rvData.get(position).getSocial_media());
                }
                caption_kontak.setText(rvData.get(position).getCaption());
                link_sosial.setText(rvData.get(position).getTujuan());

                simpan_kontak.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // cek starts true and each failed check sets it false; the parameters are
                        // sent only if it is still true afterwards.
                        Boolean cek = true;
                        HashMap<String, String> data = new HashMap<>();
                        data.put("url", activity.getString(R.string.help)+"toko/kontak/simpan_kontak.php");
                        // Both manual checks always run, so both errors can show at once; when
                        // both fail, focus ends on link_sosial because it is requested last.
                        if (radio_manual.isChecked()) {
                            if (!TextUtils.isEmpty(nama_kontak_manual.getText().toString())) {
                                data.put("sosial_media", nama_kontak_manual.getText().toString());
                            } else {
                                nama_kontak_manual.setError("Masukkan judul kontak");
                                nama_kontak_manual.requestFocus();
                                cek = false;
                            }
                            if (TextUtils.isEmpty(link_sosial.getText().toString())) {
                                link_sosial.setError("Masukkan tujuan kontak");
                                link_sosial.requestFocus();
                                cek = false;
                            }
                        }else{//Untuk input dari spinner
                            // The saved name is the spinner's label text, for example "Email", not
                            // its index. In this branch the boolean from kontakCek, which also
                            // receives link_sosial, alone decides cek.
                            String sosmed = spinner_kontak.getSelectedItem().toString();
                            String tujuan = link_sosial.getText().toString();
                            data.put("sosial_media", sosmed);
                            cek = GueUtils.kontakCek(sosmed, tujuan, link_sosial);
                        }

                        if (cek) {
                            // The cast requires the hosting activity to be a KontakActivity; any
                            // other Activity throws ClassCastException here.
                            data.put("id_aplikasi", GueUtils.id_aplikasi((KontakActivity)activity));
                            data.put("tujuan", link_sosial.getText().toString());
                            // The "update" key holds this row's id; the delete path sends the same
                            // id to the same URL under "hapus" instead.
                            data.put("update", rvData.get(position).getId_kontak());
                            data.put("caption", caption_kontak.getText().toString());
                            new OkhttpRequester(activity, data, 2, ((KontakActivity) activity));
                            GueUtils.showSimpleProgressDialog(activity, "", "Mengupdate Kontak Admin", false);
                            // Only the edit dialog is closed; rvData itself is not modified here.
                            kontakdialog.dismiss();
                        }
                    }
                });

                hapus_kontak.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion asks for confirmation first. "Batal" has a null listener, so it
                        // only closes the alert and leaves the edit dialog open.
                        new AlertDialog.Builder(activity)
                                .setTitle("Hapus Kontak")
                                .setMessage("Apa anda yakin ingin menghapus Kontak ini?")
                                .setPositiveButton("Hapus Kontak", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The delete map carries only the url, id_aplikasi and the
                                        // row id, with no caption or destination.
                                        HashMap<String, String> data = new HashMap<>();
                                        data.put("url", activity.getString(R.string.help)+"toko/kontak/simpan_kontak.php");
                                        data.put("id_aplikasi", GueUtils.id_aplikasi((KontakActivity)activity));
                                        data.put("hapus", rvData.get(position).getId_kontak());
                                        new OkhttpRequester(activity, data, 2, ((KontakActivity) activity));
                                        GueUtils.showSimpleProgressDialog(activity, "", "Menghapus Kontak Admin", false);
                                        kontakdialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Batal", null)
                                .setIcon(R.drawable.ic_warning_48px)
                                .show();
                    }
                });
                // Shown only after every view is filled and every listener attached, so the
                // preselection above is already in place when it appears.
                kontakdialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    /**
     * Looks up the card's views once, when the holder is created; onBindViewHolder only fills them
     * in. The icon is found under the id icon_browser.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nama_kontak, tujuan_kontak, caption;
        ImageView icon_kontak;
        CardView cardview_kontak;

        public ViewHolder(View view) {
            super(view);
            nama_kontak = (TextView) view.findViewById(R.id.social_media);
            caption = (TextView) view.findViewById(R.id.caption);
            icon_kontak = (ImageView) view.findViewById(R.id.icon_browser);
            tujuan_kontak = (TextView) view.findViewById(R.id.tujuan_kontak);
            cardview_kontak = (CardView) view.findViewById(R.id.cardview_kontak);
        }
    }

    /**
     * Adds nothing to ViewHolder; it is the concrete type that onCreateViewHolder instantiates.
     */
    class DataViewHolder extends ViewHolder {
        public DataViewHolder(View view) {
            super(view);
        }
    }
}
