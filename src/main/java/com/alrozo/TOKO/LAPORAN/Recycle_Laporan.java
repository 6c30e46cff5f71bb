/*
 * Drives a report list whose first row is a summary header with date-range controls and whose
 * later rows are transactions or a no-data card, reading every row from the list held by
 * LaporanActivity. The constructor fixes yesterday as the latest selectable day and starts with
 * the current month as the range. The header's spinner and date dialogs rewrite the shared start
 * and end calendars, and the fetch button hands the formatted range back to the activity through
 * getDataFilter. Chip changes go to refreshDataFiltered instead. Rows 0 and 1 are recognised by
 * null placeholders in the activity's list, not by separate data.
 */
package com.alrozo.TOKO.LAPORAN;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Recycle_Laporan extends RecyclerView.Adapter<Recycle_Laporan.ViewHolder> {

    /**
     * Formats and parses every date as yyyy-MM-dd; Locale.US keeps the output independent of the
     * device language, and these same strings are what the activity receives for fetching.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Start and end of the selected range, plus tanggal_sekarang, the day before the date given to
     * the constructor, which is the latest day any range may reach. All three are shared by the
     * spinner handler, the date dialog and the getters, so a change made on one path shows up in
     * the others.
     */
    Calendar tanggal_mulai = GregorianCalendar.getInstance();
    Calendar tanggal_sekarang = GregorianCalendar.getInstance();
    Calendar tanggal_akhir = GregorianCalendar.getInstance();

    /**
     * Gate for revealing btn_ambil_data from the spinner: a selection shows the button only when
     * this is already true, and every selection sets it to true, so the first selection after it
     * was cleared merely arms it. Chip changes and the fetch button clear it again.
     */
    public boolean showButton = false;
    /**
     * Spinner index kept across rebinds so the header restores the last choice; the default 1
     * matches the current-month range the constructor builds.
     */
    int selected_filter = 1;
    /**
     * While false, the header shows a dash in place of the cost and profit figures.
     */
    boolean show_keuntungan = false;

    LaporanActivity laporanActivity;
    /**
     * Parses date and steps back one day to get yesterday, then sets the range from day 1 of
     * yesterday's month to yesterday. For a date on day 1 of a month, yesterday is the last day of
     * the previous month, so the range covers that whole previous month. If parsing fails the
     * exception is swallowed and all three calendars keep the moment they were created with.
     */
    public Recycle_Laporan(LaporanActivity laporanActivity, String date) {
        this.laporanActivity = laporanActivity;
        try {
            tanggal_sekarang.setTime(dateFormatter.parse(date));
            tanggal_sekarang.add(Calendar.DAY_OF_MONTH, -1);
            // hari kemarin

            tanggal_akhir.setTime(tanggal_sekarang.getTime());
            // default tanggal mulai adalah perbulan (bulan ini) jadi tanggal mulai setDate=1
            // biar pas buka pertama kali langsung bulan ini
            tanggal_mulai.setTime(tanggal_akhir.getTime());
            tanggal_mulai.set(Calendar.DAY_OF_MONTH, 1);
        } catch (ParseException ignored) {

        }
    }

    /**
     * Maps the view types from getItemViewType to layouts: 0 to the summary header, -1 to the
     * no-data card, and any other value to a transaction row.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View v;
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_laporan_header, parent, false);
            return new DataRangkuman(v);
        } else if (viewType == -1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_nodata, parent, false);
            return new NoDataLaporan(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_laporan_transaksi, parent, false);
            return new DataTransaksi(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // A transaction row shows its date label only where the date differs from the row before,
        // so consecutive rows of one day sit under a single label. Row 1 follows the null header
        // placeholder, takes the else branch and always shows its date.
        if (holder instanceof DataTransaksi) {
            ((DataTransaksi) holder).txt_laporan_nomorbayar.setText("#" + getLaporanTransaksi().get(position).getNomor_pembayaran());
            ((DataTransaksi) holder).txt_laporan_totaltrans.setText(GueUtils.getAngkaHarga(getLaporanTransaksi().get(position).getTotal_bayar()));

            if (position != 0 && getLaporanTransaksi().get(position - 1) != null) {
                if (getLaporanTransaksi().get(position - 1).getTanggal_buat().equals(getLaporanTransaksi().get(position).getTanggal_buat())) {
                    ((DataTransaksi) holder).txt_laporan_tanggal.setVisibility(View.GONE);
                } else {
                    ((DataTransaksi) holder).txt_laporan_tanggal.setVisibility(View.VISIBLE);
                    ((DataTransaksi) holder).txt_laporan_tanggal.setText(getLaporanTransaksi().get(position).getTanggal_buat());
                }
            } else  {
                if (position == 1) {
                    ((DataTransaksi) holder).txt_laporan_tanggal.setVisibility(View.VISIBLE);
                    ((DataTransaksi) holder).txt_laporan_tanggal.setText(getLaporanTransaksi().get(position).getTanggal_buat());
                }
            }

            ((DataTransaksi) holder).linier_laporan_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is clicked, not when it was bound, so the
                    // intent carries the payment number of whatever row sits there now, under the
                    // key nomor_pembayaran.
                    Intent i = new Intent(laporanActivity, DetailTransaksi.class);
                    i.putExtra("nomor_pembayaran", getLaporanTransaksi().get(holder.getAdapterPosition()).getNomor_pembayaran());
                    laporanActivity.startActivity(i);
                }
            });
        }else if (holder instanceof DataRangkuman) {
            ((DataRangkuman) holder).btn_ambil_data.setVisibility(View.GONE);
            ((DataRangkuman) holder).txt_laporan_totalbelanja.setText(GueUtils.getAngkaHarga(laporanActivity.getTotalTransaksi()));

            // On every header bind the fetch button starts hidden and totals come straight from
            // the activity's getters; cost and profit are filled only when isShow_keuntungan is
            // true.
            if (isShow_keuntungan()) {
                ((DataRangkuman) holder).txt_laporan_modal.setText(GueUtils.getAngkaHarga(laporanActivity.getTotalModal()));
                ((DataRangkuman) holder).txt_laporan_keuntungan.setText(GueUtils.getAngkaHarga(laporanActivity.getTotalKeuntungan()));
            } else {
                ((DataRangkuman) holder).txt_laporan_modal.setText("-");
                ((DataRangkuman) holder).txt_laporan_keuntungan.setText("-");
            }

            // tampilkan rentang tanggal yang sedang dipilih
            ((DataRangkuman) holder).txt_laporan_tgl_mulai.setText(dateFormatter.format(tanggal_mulai.getTime()));
            ((DataRangkuman) holder).txt_laporan_tgl_akhir.setText(dateFormatter.format(tanggal_akhir.getTime()));

            // The spinner handler's cases 0 to 5 rely on this order, with index 5 being the custom
            // range that unlocks the date dialogs.
            String[] daftarSpinner = {"Semalam", "Bulan ini", "7 hari terakhir", "3 bulan terakhir", "Tahun ini", "Kostum tanggal"};
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(laporanActivity, android.R.layout.simple_spinner_item, daftarSpinner);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((DataRangkuman) holder).spinner_laporan.setAdapter(dataAdapter);
            ((DataRangkuman) holder).spinner_laporan.setSelection(selected_filter, true);

            ((DataRangkuman) holder).spinner_laporan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    // Stored first so a later rebind of the header restores this selection.
                    selected_filter = pos;
                    if (showButton) {
                        ((DataRangkuman) holder).btn_ambil_data.setVisibility(View.VISIBLE);
                    }
                    showButton = true;

                    // The custom range keeps the current dates and turns the date card white;
                    // every other choice recomputes both ends from yesterday and greys the card.
                    if (pos == 5) {
                        ((DataRangkuman) holder).card_laporan_tanggal.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    } else {
                        switch (pos) {
                            case 0:
                                // Yesterday only: start and end are the same day.
                                tanggal_akhir.setTime(tanggal_sekarang.getTime());
                                tanggal_mulai.setTime(tanggal_sekarang.getTime());

                                ((DataRangkuman) holder).txt_laporan_tgl_mulai.setText(dateFormatter.format(tanggal_mulai.getTime()));
                                ((DataRangkuman) holder).txt_laporan_tgl_akhir.setText(dateFormatter.format(tanggal_akhir.getTime()));
                                break;
                            case 1:
                                // satu bulan sekarang
                                tanggal_akhir.setTime(tanggal_sekarang.getTime());
                                tanggal_mulai.setTime(tanggal_akhir.getTime());
                                tanggal_mulai.set(Calendar.DAY_OF_MONTH, 1);

                                ((DataRangkuman) holder).txt_laporan_tgl_mulai.setText(dateFormatter.format(tanggal_mulai.getTime()));
                                ((DataRangkuman) holder).txt_laporan_tgl_akhir.setText(dateFormatter.format(tanggal_akhir.getTime()));
                                break;
                            // setDateBefore(7) puts the start seven days before yesterday, so with
                            // yesterday on day 20 the range runs from day 13 to day 20, eight days
                            // inclusive; case 3 does the same with 90.
                            case 2:
                                // 7 hari terakhir
                                setDateBefore(7, ((DataRangkuman) holder).txt_laporan_tgl_mulai, ((DataRangkuman) holder).txt_laporan_tgl_akhir);
                                break;
                            case 3:
                                // 90 hari terakhar (kurang lebih 3 bulan)
                                setDateBefore(90, ((DataRangkuman) holder).txt_laporan_tgl_mulai, ((DataRangkuman) holder).txt_laporan_tgl_akhir);
                                break;
                            case 4:
                                // setahun sekarang
                                tanggal_akhir.setTime(tanggal_sekarang.getTime());
                                tanggal_mulai.setTime(tanggal_akhir.getTime());
                                // DAY_OF_YEAR 1 moves the start to the first day of yesterday's
                                // year, so when yesterday is itself the first day of the year the
                                // range is one day long.
                                tanggal_mulai.set(Calendar.DAY_OF_YEAR, 1);

                                ((DataRangkuman) holder).txt_laporan_tgl_mulai.setText(dateFormatter.format(tanggal_mulai.getTime()));
                                ((DataRangkuman) holder).txt_laporan_tgl_akhir.setText(dateFormatter.format(tanggal_akhir.getTime()));
                                break;
                        }

                        ((DataRangkuman) holder).card_laporan_tanggal.setCardBackgroundColor(Color.parseColor("#EFEFEF"));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            ((DataRangkuman) holder).linier_laporan_tgl_akhir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both date labels can be tapped, but a dialog opens only while the spinner is
                    // on the custom range; tipe 1 edits the end calendar.
                    if (((DataRangkuman) holder).spinner_laporan.getSelectedItemPosition() == 5) {
                        showDateDialog(((DataRangkuman) holder).txt_laporan_tgl_akhir, 1, ((DataRangkuman) holder).btn_ambil_data);
                    }
                }
            });

            ((DataRangkuman) holder).linier_laporan_tgl_awal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tipe 0 makes the dialog edit the start calendar.
                    if (((DataRangkuman) holder).spinner_laporan.getSelectedItemPosition() == 5) {
                        showDateDialog(((DataRangkuman) holder).txt_laporan_tgl_mulai, 0, ((DataRangkuman) holder).btn_ambil_data);
                    }
                }
            });

            // Each chip gets a listener that, on any check change, clears showButton and snapshots
            // all chips, not just the one that changed.
            for (int i = 0; i < ((DataRangkuman) holder).grup_laporan_chip.getChildCount(); i++) {
                // The cast requires every child of the chip group to be a Chip; any other child
                // would throw ClassCastException.
                Chip c = (Chip) ((DataRangkuman) holder).grup_laporan_chip.getChildAt(i);
                c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        showButton = false;
                        // Keys are the lower-cased chip texts, so two chips with the same text
                        // collapse to one key, the one read last winning.
                        Map<String, Boolean> status = new HashMap<>();
                        for (int j = 0; j < ((DataRangkuman) holder).grup_laporan_chip.getChildCount(); j++) {
                            Chip c = (Chip) ((DataRangkuman) holder).grup_laporan_chip.getChildAt(j);
                            status.put(c.getText().toString().toLowerCase(), c.isChecked());
                        }
                        laporanActivity.refreshDataFiltered(status);
                    }
                });
            }

            ((DataRangkuman) holder).btn_ambil_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the gate and hides the button before sending the formatted start and
                    // end to getDataFilter, so the button stays hidden until the range is changed
                    // again.
                    showButton = false;
                    ((DataRangkuman) holder).btn_ambil_data.setVisibility(View.GONE);
                    laporanActivity.getDataFilter(dateFormatter.format(tanggal_mulai.getTime()), dateFormatter.format(tanggal_akhir.getTime()));
                }
            });
        } else if (holder instanceof NoDataLaporan) {
            ((NoDataLaporan) holder).no_data_txt.setText("Tidak ada data transaksi pada tanggal ini");
            ((NoDataLaporan) holder).nodata_gambar.setImageResource(R.drawable.documents);
        }
    }

    /**
     * Opens a date picker on the start calendar for tipe 0 or the end calendar for any other tipe,
     * then corrects the picked day so that start is not after end, end is not after yesterday, and
     * the span stays within about a year. The result is written into textView and decides whether
     * ambil_data is shown. Any exception while building the dialog is swallowed and no dialog
     * appears.
     */
    private void showDateDialog (final TextView textView, int tipe, final Button ambil_data) {
        final int tipe_txt = tipe;

        try {
            Calendar tgl_show;
            if (tipe_txt == 0) {
                 tgl_show = tanggal_mulai;
            } else {
                tgl_show = tanggal_akhir;
            }

            new DatePickerDialog(laporanActivity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int tahune, int bulane, int tanggale) {
                    if (tipe_txt == 1) {
                        // The picker's month is zero-based like Calendar.MONTH, so it goes
                        // straight into set, which changes only the date fields and leaves the
                        // time of day as it was.
                        tanggal_akhir.set(tahune, bulane, tanggale);
                        // An end later than yesterday is pulled back to yesterday, and an end
                        // earlier than the start is raised to the start; either correction hides
                        // the fetch button, while a pick needing neither shows it.
                        if (tanggal_akhir.after(tanggal_sekarang)) {
                            tanggal_akhir.setTime(tanggal_sekarang.getTime());
                            GueUtils.showMsg(laporanActivity, "Tanggal akhir maksimal H-1 (semalam)", "");
                            ambil_data.setVisibility(View.GONE);
                        } else if (tanggal_akhir.before(tanggal_mulai)) {
                            tanggal_akhir.setTime(tanggal_mulai.getTime());
                            GueUtils.showMsg(laporanActivity, "Tanggal akhir tidak boleh sebelum tanggal mulai", "");
                            ambil_data.setVisibility(View.GONE);
                        } else {
                            ambil_data.setVisibility(View.VISIBLE);
                        }
                        textView.setText(dateFormatter.format(tanggal_akhir.getTime()));
                    } else {
                        tanggal_mulai.set(tahune, bulane, tanggale);
                        // Only the upper bound is checked for the start; how far back it may go is
                        // limited by the span check below.
                        if (tanggal_mulai.after(tanggal_akhir)) {
                            tanggal_mulai.setTime(tanggal_akhir.getTime());
                            GueUtils.showMsg(laporanActivity, "Tanggal mulai tidak boleh melebihi tanggal akhir", "");
                            ambil_data.setVisibility(View.GONE);
                        } else {
                            ambil_data.setVisibility(View.VISIBLE);
                        }
                        textView.setText(dateFormatter.format(tanggal_mulai.getTime()));
                    }

                    // The millisecond difference is converted to whole days, truncating. Over 365
                    // days, an edited end becomes start plus 364 days and an edited start becomes
                    // end minus 365 days; for example, a start picked 400 days before the end is
                    // moved to 365 days before it. The button visibility set above is left
                    // unchanged.
                    long diff = tanggal_akhir.getTime().getTime() - tanggal_mulai.getTime().getTime();
                    if(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) > 365) {
                        // 1th = 365 hari jadi d harus dibawah 365 sebegainya kyk 364, tergantung kondisi
                        if (tipe_txt == 1) {
                            tanggal_akhir.setTime(tanggal_mulai.getTime());
                            tanggal_akhir.add(Calendar.DAY_OF_MONTH, 364);
                            textView.setText(dateFormatter.format(tanggal_akhir.getTime()));
                        } else {
                            tanggal_mulai.setTime(tanggal_akhir.getTime());
                            tanggal_mulai.add(Calendar.DAY_OF_MONTH, -365);
                            textView.setText(dateFormatter.format(tanggal_mulai.getTime()));
                        }

                        GueUtils.showMsg(laporanActivity, "Maksimal rentang waktu yang dapat dipilih yaitu 1 tahun (365 hari)", "");
                    }
                }
            }, tgl_show.get(Calendar.YEAR), tgl_show.get(Calendar.MONTH), tgl_show.get(Calendar.DAY_OF_MONTH)).show();
        } catch (Exception ignored) {

        }

    }

    @Override
    public int getItemCount() {
        // Counts the activity's list as it is, null placeholders included, so the header and the
        // no-data card each take one slot.
        return getLaporanTransaksi().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only null entries at positions 0 and 1 are special: null at 0 is the header and null at
        // 1 the no-data card; every other entry, a null elsewhere included, is treated as a
        // transaction row.
        if (position == 0 && laporanActivity.getList_laporan_transaksi().get(position) == null) {
            return 0;
        } else if (position == 1 && laporanActivity.getList_laporan_transaksi().get(position) == null) {
            return -1;
        }
        return 1;
    }

    /**
     * Common base type so onCreateViewHolder can return any of the three row holders.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Reads the activity's list on every call; the adapter keeps no list of its own, so whatever
     * the activity holds at bind time is what gets shown.
     */
    private ArrayList<list_laporan_transaksi> getLaporanTransaksi() {
        return laporanActivity.getList_laporan_transaksi();
    }

    public class DataTransaksi extends ViewHolder {
        TextView txt_laporan_nomorbayar, txt_laporan_totaltrans, txt_laporan_tanggal;
        LinearLayout linier_laporan_item;

        public DataTransaksi(@NonNull View itemView) {
            super(itemView);

            txt_laporan_nomorbayar = itemView.findViewById(R.id.txt_laporan_nomorbayar);
            txt_laporan_totaltrans = itemView.findViewById(R.id.txt_laporan_totaltrans);
            txt_laporan_tanggal = itemView.findViewById(R.id.txt_laporan_tanggal);
            linier_laporan_item = itemView.findViewById(R.id.linier_laporan_item);
        }
    }

    /**
     * Holder for the header row; the findViewById lookups run once here so each bind reuses the
     * same references.
     */
    public class DataRangkuman extends ViewHolder {
        TextView txt_laporan_totalbelanja, txt_laporan_tgl_mulai, txt_laporan_tgl_akhir, txt_laporan_modal, txt_laporan_keuntungan;
        ChipGroup grup_laporan_chip;
        Button btn_ambil_data;
        Spinner spinner_laporan;
        LinearLayout linier_laporan_tgl_awal, linier_laporan_tgl_akhir;
        CardView card_laporan_tanggal, card_laporan_keuntungan_modal;
        public DataRangkuman(@NonNull View itemView) {
            super(itemView);

            txt_laporan_totalbelanja = itemView.findViewById(R.id.txt_laporan_totalbelanja);
            grup_laporan_chip = itemView.findViewById(R.id.grup_laporan_chip);
            spinner_laporan = itemView.findViewById(R.id.spinner_laporan);
            txt_laporan_tgl_mulai = itemView.findViewById(R.id.txt_laporan_tgl_mulai);
            txt_laporan_tgl_akhir = itemView.findViewById(R.id.txt_laporan_tgl_akhir);
            linier_laporan_tgl_awal = itemView.findViewById(R.id.linier_laporan_tgl_awal);
            linier_laporan_tgl_akhir = itemView.findViewById(R.id.linier_laporan_tgl_akhir);
            card_laporan_tanggal = itemView.findViewById(R.id.card_laporan_tanggal);
            btn_ambil_data = itemView.findViewById(R.id.btn_ambil_data);
            txt_laporan_modal = itemView.findViewById(R.id.txt_laporan_modal);
            txt_laporan_keuntungan = itemView.findViewById(R.id.txt_laporan_keuntungan);
            card_laporan_keuntungan_modal = itemView.findViewById(R.id.card_laporan_keuntungan_modal);
        }
    }

    public class NoDataLaporan extends ViewHolder {
        TextView no_data_txt;
        ImageView nodata_gambar;
        public NoDataLaporan(@NonNull View itemView) {
            super(itemView);

            no_data_txt = itemView.findViewById(R.id.no_data_txt);
            nodata_gambar = itemView.findViewById(R.id.nodata_gambar);
        }
    }

    /**
     * Read by the header bind to choose between real cost and profit figures and dashes.
     */
    public boolean isShow_keuntungan() {
        return show_keuntungan;
    }

    /**
     * Sets the end to yesterday and the start day days earlier, then shows the start in t1 and the
     * end in t2; with day 90 and yesterday on the 100th day of a year, the start lands on the 10th
     * day.
     */
    private void setDateBefore(int day, TextView t1, TextView t2) {
        tanggal_akhir.setTime(tanggal_sekarang.getTime());
        tanggal_mulai.setTime(tanggal_akhir.getTime());
        tanggal_mulai.add(Calendar.DAY_OF_MONTH, -day);

        t1.setText(dateFormatter.format(tanggal_mulai.getTime()));
        t2.setText(dateFormatter.format(tanggal_akhir.getTime()));
    }

    /**
     * Returns start and end as yyyy-MM-dd strings, or null when either calendar is null or
     * formatting throws.
     */
    protected String[] getTanggalFilter() {
        if (this.tanggal_mulai != null && this.tanggal_akhir != null) {
            try {
                return new String[]{dateFormatter.format(tanggal_mulai.getTime()), dateFormatter.format(tanggal_akhir.getTime())};
            } catch (Exception ignored) {

            }
        }

        return null;
    }

    /**
     * Option 0 gives the start date; any other value gives the end date.
     */
    protected String getTanggalSelectedString (int option) {
        if (option == 0) {
            return dateFormatter.format(tanggal_mulai.getTime());
        }
        return dateFormatter.format(tanggal_akhir.getTime());
    }
}
