/*
 * Dialog fragment with two number pickers, month 1–12 and year 2000–2080, that starts on the
 * values given to setBulanTahun. The positive button sends the chosen pair to the
 * OnDateSetListener, and the negative button cancels the dialog.
 */
package com.alrozo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Month/year picker. Call setBulanTahun and setListener before showing it. Neither value is restored if the
 * fragment is recreated.
 */
public class MonthYearPickerDialog extends DialogFragment {
    private DatePickerDialog.OnDateSetListener listener;
    int bulan_pilih, tahun_pilih;
    public void setBulanTahun(int bulan, int tahun){
        this.bulan_pilih = bulan;
        this.tahun_pilih = tahun;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        Calendar cal = Calendar.getInstance();


        View dialog = inflater.inflate(R.layout.month_year_picker_dialog, null);
        final NumberPicker monthPicker = dialog.findViewById(R.id.picker_month);
        final NumberPicker yearPicker = dialog.findViewById(R.id.picker_year);

        // Months are 1-based here, unlike Calendar.MONTH.
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);

        monthPicker.setValue(bulan_pilih);

        int year = 2000;
        int maxyear = 2080;

        yearPicker.setMinValue(year);
        yearPicker.setMaxValue(maxyear);
        yearPicker.setValue(tahun_pilih);

        builder.setView(dialog)
                // Add action buttons
                .setPositiveButton("Lihat Grafik", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Arguments are the DatePicker (null), the year, the month as 1–12 and the
                        // day (0). Choosing month 3 and year y calls onDateSet(null, y, 3, 0), so
                        // receivers must not treat the month as DatePickerDialog's 0-based value.
                        listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                    }
                })
                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancels the dialog without calling the listener.
                        MonthYearPickerDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }
}
