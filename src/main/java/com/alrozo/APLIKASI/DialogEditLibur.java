/*
 * Full-screen dialog in which the shop owner picks the weekdays the shop opens, the hours for each
 * day, and a closing message. Seven checkboxes, labelled Senin to Minggu, map to day numbers 1 to
 * 7. Checking a box opens an hours picker built by the inner setTimePicker class. The picker
 * reports back through the EditLibur methods onTimeSelected or onTimeCanceled. onTimeSelected
 * writes the day's hours into the shared dataJam object keyed by day number, and unchecking a box
 * removes that key. The save icon hands the checked day numbers, dataJam and the message to the
 * returnHari listener.
 */
package com.alrozo.APLIKASI;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.R;
import com.alrozo.returnHari;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogEditLibur extends DialogFragment implements EditLibur {
    View view;
    Bundle argumen;
    CheckBox s1,s2,s3,s4,s5,s6,s7;
    /**
     * The seven day checkboxes in day order, so index h-1 always belongs to day h.
     */
    ArrayList<CheckBox> check_hari;
    private returnHari mCallback;
    EditText edit_toko_tutup;
    /**
     * Hours per day, keyed by the day number as a string, for example "3". Each value holds either
     * o set to all, or o and c as opening and closing times. The save icon checks this object and
     * returns it.
     */
    JSONObject dataJam;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.dialog_edit_libur, container, false);
        // The arguments are read without a null check, so the fragment must be created with a
        // bundle. pesan_libur fills the message field.
        argumen = this.getArguments();
        edit_toko_tutup = view.findViewById(R.id.edit_toko_tutup);
        edit_toko_tutup.setText(argumen.getString("pesan_libur"));
        ImageButton button_close =view.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        check_hari = new ArrayList<>();

        s1 = view.findViewById(R.id.checkBox);
        s2 = view.findViewById(R.id.checkBox2);
        s3 = view.findViewById(R.id.checkBox3);
        s4 = view.findViewById(R.id.checkBox4);
        s5 = view.findViewById(R.id.checkBox5);
        s6 = view.findViewById(R.id.checkBox6);
        s7 = view.findViewById(R.id.checkBox7);

        // List order gives the mapping used everywhere below: index h-1 is day h, from Monday as 1
        // to Sunday as 7.
        check_hari.add(s1);
        check_hari.add(s2);
        check_hari.add(s3);
        check_hari.add(s4);
        check_hari.add(s5);
        check_hari.add(s6);
        check_hari.add(s7);

        //isi data jam buka toko
        ImageView simpan_waktu = view.findViewById(R.id.simpan_waktu);

        // Preloading happens here, before the checkbox listeners are attached near the end of this
        // method, so setChecked(true) only updates state and opens no hours picker. s1 to s7 are
        // already found, so onTimeSelected can relabel them.
        dataJam = new JSONObject();
        try {
            // Saved hours come from hari_buka_new as a JSON string. A null or empty value, or one
            // starting with {}, counts as no saved schedule and takes the all-days default below.
            if(argumen.getString("hari_buka_new")!=null&&!argumen.getString("hari_buka_new").equals("")
                    &&!argumen.getString("hari_buka_new").startsWith("{}")) {

                JSONObject hari_buka_toko = new JSONObject(argumen.getString("hari_buka_new"));

                // Only days present in the saved object are loaded and checked. For example,
                // {"1":{"o":"08:00","c":"16:00"}} checks Monday alone with that range and leaves
                // the other six unchecked.
                for(int h=1;h<8;h++){

                    if(hari_buka_toko.has(String.valueOf(h))){
                        onTimeSelected(h,hari_buka_toko.getJSONObject(String.valueOf(h)));
                        check_hari.get(h-1).setChecked(true);
                    }

                }
            } else {
                // With no saved schedule, every day starts checked and open all day, stored as
                // {"o":"all"}.
                for(int h=1;h<8;h++) {

                    JSONObject j = new JSONObject();
                    j.put("o", "all");
                    onTimeSelected(h, j);
                    check_hari.get(h-1).setChecked(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        simpan_waktu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Day numbers of the checked boxes; Monday and Wednesday checked gives [1,3].
                JSONArray hari_toko_buka = new JSONArray();

                for(int h=0;h<check_hari.size();h++){
                    if(check_hari.get(h).isChecked())
                        hari_toko_buka.put(h+1);
                }

                //cek apakah data jam buka sudah di isi
                if(dataJam.length()==0){
                    // An empty dataJam means no day has confirmed hours. Checking adds a key only
                    // once the picker confirms, and unchecking or cancelling removes it.
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Anda belum memilih waktu toko buka, silahkan pilih minimal 1.")
                            .setNegativeButton("Kembali",null).show();
                }else{
                    //return hari buka
                    mCallback.onSelectedDataHari(hari_toko_buka, dataJam, edit_toko_tutup.getText().toString());
                    dismiss();
                }


            }
        });

        // The seven listeners differ only in their day number. Checking opens a new hours picker
        // for that day, and unchecking drops the day's hours. A picker cancel unchecks the box
        // through onTimeCanceled, which comes back here with isChecked false and removes the key.
        s1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    //tampilkan dialog seleksi jam
                    new setTimePicker (getActivity(),
                            DialogEditLibur.this,
                            1,
                            DialogEditLibur.this).init();
                }else{
                    dataJam.remove("1");
                }
            }
        });
        s2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    //tampilkan dialog seleksi jam
                    new setTimePicker (getActivity(),
                            DialogEditLibur.this,
                            2,
                            DialogEditLibur.this).init();
                }else{
                    dataJam.remove("2");
                }
            }

        });
        s3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    //tampilkan dialog seleksi jam
                    new setTimePicker (getActivity(),
                            DialogEditLibur.this,
                            3,
                            DialogEditLibur.this).init();
                }else{
                    dataJam.remove("3");
                }
            }

        });
        s4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    //tampilkan dialog seleksi jam
                    new setTimePicker (getActivity(),
                            DialogEditLibur.this,
                            4,
                            DialogEditLibur.this).init();
                }else{
                    dataJam.remove("4");
                }
            }

        });
        s5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    //tampilkan dialog seleksi jam
                    new setTimePicker (getActivity(),
                            DialogEditLibur.this,
                            5,
                            DialogEditLibur.this).init();
                }else{
                    dataJam.remove("5");
                }
            }
        });
        s6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    //tampilkan dialog seleksi jam
                    new setTimePicker (getActivity(),
                            DialogEditLibur.this,
                            6,
                            DialogEditLibur.this).init();
                }else{
                    dataJam.remove("6");
                }

            }

        });
        s7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    //tampilkan dialog seleksi jam
                    new setTimePicker (getActivity(),
                            DialogEditLibur.this,
                            7,
                            DialogEditLibur.this).init();
                }else{
                    dataJam.remove("7");
                }

            }

        });

        return view;
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style is set in onCreate so that it is in place before the dialog itself
        // is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window exists only once the dialog is started, which is why it is stretched to
            // fill the screen here.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

        }
    }

    /**
     * Builds the day's label from the hours object, then stores the object in dataJam. With o
     * equal to all, the label says the shop is always open. Otherwise, for example with o 09:00
     * and c 17:00 on day 1, the box reads Senin. Jam buka 09:00 - 17:00.
     */
    @Override
    public void onTimeSelected(Integer hari, JSONObject jamselector) {

        String keterangan_jam = "";

        if(jamselector.optString("o").equals("all"))
            keterangan_jam="Toko selalu buka";
        else
            keterangan_jam="Jam buka "+jamselector.optString("o")+" - "+ jamselector.optString("c");


        // A day outside 1 to 7 changes no label, but it is still stored below.
        switch(hari){
            case 1: s1.setText("Senin. "+keterangan_jam); break;
            case 2: s2.setText("Selasa. "+keterangan_jam); break;
            case 3: s3.setText("Rabu. "+keterangan_jam); break;
            case 4: s4.setText("Kamis. "+keterangan_jam); break;
            case 5: s5.setText("Jumat. "+keterangan_jam); break;
            case 6: s6.setText("Sabtu. "+keterangan_jam); break;
            case 7: s7.setText("Minggu. "+keterangan_jam); break;
        }
        try {
            // Putting under the same key replaces the day's earlier hours, so re-checking a day
            // keeps only the latest choice.
            dataJam.put(String.valueOf(hari),jamselector);
        } catch (Exception e){

        }

    }

    /**
     * Unchecking fires the box's listener, which removes the day from dataJam.
     */
    @Override
    public void onTimeCanceled(Integer hari) {
        check_hari.get(hari-1).setChecked(false);
    }

    /**
     * The save icon uses mCallback without a null check, so this has to be called before that icon
     * is tapped.
     */
    public void setListener(returnHari listener){
        // Assign the listener implementing events interface that will receive the events
        this.mCallback = listener;
    }

    /**
     * One instance is created per check event. It holds the views of that one picker dialog and,
     * being an inner class, uses the fragment's layout inflater. In every call here, both the
     * dialog and the onTimeSelected arguments are the enclosing fragment.
     */
    class setTimePicker {
        Activity activity;
        DialogEditLibur dialog;
        Integer hari;
        EditLibur onTimeSelected;
        public setTimePicker(Activity activity, DialogEditLibur dialog, Integer hari, EditLibur onTimeSelected) {
            this.activity = activity;
            this.dialog = dialog;
            this.hari = hari;
            this.onTimeSelected = onTimeSelected;
        }
        private void init() {
            // make sure the activity is active and the dialog is visible
            if (activity != null && dialog.isVisible()) {
                // If the fragment is not visible, no picker appears and the box stays checked
                // without hours in dataJam.
                final Dialog timePicker = new Dialog(activity);
                // requestFeature has to come before setContentView, or the window rejects it.
                timePicker.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                // set the layout
                View layout = getLayoutInflater().inflate(R.layout.dialog_jam, null);
                timePicker.setContentView(layout);
                // transparent background
                timePicker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // declare the view item
                jam_mulai = layout.findViewById(R.id.jam_mulai);
                jam_tutup = layout.findViewById(R.id.jam_tutup);
                btn_ok_jam = layout.findViewById(R.id.btn_ok_jam);
                jam_info = layout.findViewById(R.id.jam_info);
                tutup_jam = layout.findViewById(R.id.tutup_jam);

                // set the default start time
                setClock(jam_mulai,0,0);


                // Both time fields open the same clock picker, which writes back into the tapped
                // field through setClock.
                jam_mulai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showClockPicker(jam_mulai);
                    }
                });

                jam_tutup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showClockPicker(jam_tutup);
                    }
                });

                // This button unchecks the day before closing. dismiss does not fire the cancel
                // listener below, so onTimeCanceled runs once.
                tutup_jam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //batalkan centang hari
                        onTimeSelected.onTimeCanceled(hari);
                        timePicker.dismiss();
                    }
                });
                //method untuk simpan waktu
                btn_ok_jam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject o = new JSONObject();
                            // 00:00 to 00:00 is the all-day case and is stored as {"o":"all"}. Any
                            // other pair stores both texts, for example {"o":"09:00","c":"17:00"}.
                            if (jam_mulai.getText().toString().equals("00:00")
                                    && jam_tutup.getText().toString().equals("00:00"))
                                o.put("o", "all");
                            else {
                                o.put("o", jam_mulai.getText().toString());
                                o.put("c", jam_tutup.getText().toString());
                            }
                            onTimeSelected.onTimeSelected(hari, o);
                            timePicker.dismiss();
                        }catch(Exception e){

                        }
                    }
                });

                // show the dialog
                timePicker.setCanceledOnTouchOutside(true);
                // Touching outside or pressing back cancels the picker, which unchecks the day
                // just as the close button does.
                timePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //batalkan centang hari
                        onTimeSelected.onTimeCanceled(hari);
                    }
                });
                timePicker.show();

            }
        }
        // This is only for adding "0" in front the chosen hour/minutes value, if the value is lower than 10
        public String duaDigit (int number) {
            // For example, 7 gives 07 and 10 gives 10.
            return number <= 9 ? "0" + number : String.valueOf(number);
        }



        /**
         * These fields are filled by init and read by setClock, so setClock only works after init
         * has found the views.
         */
        TimePickerDialog timePickerDialog;
        EditText jam_mulai,jam_tutup;
        Button btn_ok_jam,tutup_jam;
        TextView jam_info;

        /**
         * The clock always opens at 00:00 in 24-hour mode, not at the field's current value.
         */
        private void showClockPicker(final EditText jam){
            timePickerDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour,int minute) {
                    setClock(jam,hour,minute);
                }
            },0,0,true);
            timePickerDialog.show();

        }

        /**
         * Writes the chosen time into one field, then re-reads both fields to check the range.
         * Both texts parse onto the same date, so the difference is just the time of day. For
         * example, 09:00 to 17:30 gives 510 minutes and shows 8 hours, because toHours truncates.
         * 17:00 to 09:00 is negative and hides OK, so that range cannot be saved.
         */
        private void setClock(EditText jam,int hour,int minute){
            // Nothing changes while the fragment is not visible.
            if (dialog != null && dialog.isVisible()) {
                try {
                    SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
                    jam.setText("" + duaDigit(hour) + ":" + duaDigit(minute));

                    Date date_mulai = fmt.parse(jam_mulai.getText().toString());
                    Date date_tutup = fmt.parse(jam_tutup.getText().toString());

                    Calendar mydate_mulai = Calendar.getInstance();
                    Calendar mydate_tutup = Calendar.getInstance();

                    mydate_mulai.setTime(date_mulai);
                    mydate_tutup.setTime(date_tutup);

                    //get date difference in millisecond
                    long realDiff = mydate_tutup.getTimeInMillis() - mydate_mulai.getTimeInMillis();

                    //menampilkan keterangan lama waktu
                    long realDiffMinutes = TimeUnit.MILLISECONDS.toMinutes(realDiff);

                    if (realDiffMinutes < 0){
                        btn_ok_jam.setVisibility(View.INVISIBLE);
                        jam_info.setText("Silahkan set jam tutup setelah jam buka toko.");
                    }
                    else if(jam_mulai.getText().toString().equals("00:00")
                            &&jam_tutup.getText().toString().equals("00:00")){
                        // 00:00 to 00:00 has zero difference and is shown as a 24-hour day,
                        // matching the all value that the OK button stores.
                        btn_ok_jam.setVisibility(View.VISIBLE);

                        jam_info.setText("Toko anda akan buka selama 24 jam.");

                    } else {
                        btn_ok_jam.setVisibility(View.VISIBLE);
                        jam_info.setText("Toko anda akan buka selama " + TimeUnit.MILLISECONDS.toHours(realDiff) + " jam.");

                    }
                } catch(ParseException e){

                    // If either field does not parse as HH:mm, the new text stays but the error is
                    // only logged. The OK button and the info text are left as they were.
                    e.printStackTrace();
                }
            }
        }
    }


}
