/*
 * Shows a full-screen, paged list of member balances that the user can sort and, on a paid plan,
 * raise or lower one member at a time. onCreateView asks for the first page with request code 1,
 * and onTaskCompleted builds the adapter and the infinite-scroll listener from that page. Later
 * pages come through onLoadMore, which appends a null loading row, raises the offset `sort` by 10
 * and requests with code 3. The inner adapter sends each balance change with the row position as
 * its request code, and after a reply it calls getData to reload from offset 0. The fields `sort`
 * and `filter` are shared by the first-page request, the page requests and the sort menu.
 */
package com.alrozo.TOKO.SALDO;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.DetailMember;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives HTTP replies as AsyncTaskCompleteListener and end-of-scroll events as
 * OnLoadMoreListener; the request code tells the two kinds of list reply apart: 1 is a fresh first
 * page and 3 is a following page.
 */
public class DialogLihatSaldo extends DialogFragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {

View view;
ShimmerRecyclerView rv_lihat_saldo;
ImageButton filter_saldo_list;
/**
 * Holds the first page and becomes the adapter's backing list itself, so rows appended through the
 * adapter land in this same object.
 */
ArrayList<list_lihat_saldo> list_saldo;
/**
 * Collects the rows of one following page before they are handed to adapter.addData.
 */
ArrayList<list_lihat_saldo> newData;
/**
 * Both this and the adapter are created only in the code 1 branch of onTaskCompleted; onLoadMore
 * can only fire after that, because the listener is registered there.
 */
InfiniteScrollRecycle infiniteScrollListener;
Recycler_Riwayat_Saldo adapter;

/**
 * Row offset of the page being requested, in steps of 10: 0 for the first page, 10 after one
 * onLoadMore, 20 after two.
 */
int sort = 0;
/**
 * Index picked in the sort menu (0 last transaction, 1 largest balance, 2 smallest balance), sent
 * with every list request; it holds 9 until the user picks one.
 */
int filter = 9;

@Nullable
@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater,container,savedInstanceState);

    view = inflater.inflate(R.layout.dialog_saldo,container,false);
    ImageButton close = (ImageButton) view.findViewById(R.id.button_close);

    rv_lihat_saldo = (ShimmerRecyclerView) view.findViewById(R.id.rv_riwayatsaldo);
    filter_saldo_list = (ImageButton) view.findViewById(R.id.filter_saldo_list);

    // The list stays in its shimmer state until the code 1 reply arrives and hideShimmerAdapter is
    // called.
    getData();

    close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    });

    return view;
}

/**
 * Resets the offset and requests the first page with the current filter. The reply reaches
 * onTaskCompleted with code 1, which builds a new list and adapter, so a reload replaces the rows
 * rather than appending to them. It is called on open, after a sort choice and after every balance
 * change.
 */
private void getData() {
    // A balance change can answer after the dialog was closed; there is no list to reload then.
    if (!isAdded()) return;
    sort = 0;

    HashMap<String,String> pass = new HashMap<>();
    pass.put("url",getString(R.string.endpoint)+"toko/saldo/get_all_saldo.php");
    // Sent as a literal, matching the reset of `sort` just above.
    pass.put("sort", "0");
    pass.put("filter", String.valueOf(filter));

    new HttpRequesterNew(getActivity(), pass, 1, this);
}

/**
 * Handles a following page (code 3). It first drops the loading row that onLoadMore appended, then
 * appends the parsed rows. A status other than "ok" marks the end of paging, and a JSON error only
 * shows a warning.
 */
private void data_sort(String result) {
    // Must come before addData, or the placeholder would sit between the old rows and the new
    // ones.
    adapter.removeNull();

    newData = new ArrayList<>();

    try {
        JSONObject obj = new JSONObject(result);
        if (obj.optString("status").equals("ok")) {
            JSONArray data = obj.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject data1 = data.getJSONObject(i);
                // Fields go to the row in constructor order: name, balance, user id, last
                // transaction; optString gives "" for a missing key.
                newData.add(new list_lihat_saldo(data1.optString("nama_user"), data1.optString("jumlah_saldo"),data1.optString("id_user"),data1.optString("transaksi_terakhir")));
            }
            adapter.addData(newData);
        } else {
            // Tells the scroll listener there are no more pages, so scrolling further sends no
            // more requests.
            infiniteScrollListener.addEndOfRequests();
        }
    } catch (JSONException e) {
        Toasty.warning(getActivity(),"Terjadi kesalahan saat mengambil data",Toast.LENGTH_LONG).show();
    }
}

@Override
public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
}

@Override
public void onTaskCompleted(String result, int code) {
    // First page. If the status is not "ok", it is treated as an empty list and the dialog closes.
    // A JSON error shows a warning and closes the dialog, so it can be opened again.
    if (code == 1) {
        // A new list per first page, so a reload after sorting or after a balance change starts
        // from an empty list.
        list_saldo = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.optString("status").equals("ok")) {
                JSONArray data = obj.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject data1 = data.getJSONObject(i);
                    list_saldo.add(new list_lihat_saldo(data1.optString("nama_user"), data1.optString("jumlah_saldo"),data1.optString("id_user"),data1.optString("transaksi_terakhir")));
                }

                // The adapter keeps this exact list as rvData; later pages are added to it through
                // addData.
                adapter = new Recycler_Riwayat_Saldo(getActivity(), list_saldo);
                LinearLayoutManager lim = new LinearLayoutManager(getActivity());
                rv_lihat_saldo.setLayoutManager(lim);

                // Calls onLoadMore when the end of the list is reached; setLoaded in the code 3
                // branch allows the next call.
                infiniteScrollListener = new InfiniteScrollRecycle(lim, this);
                rv_lihat_saldo.addOnScrollListener(infiniteScrollListener);

                rv_lihat_saldo.setHasFixedSize(true);
                rv_lihat_saldo.setAdapter(adapter);
                rv_lihat_saldo.hideShimmerAdapter();
                adapter.notifyDataSetChanged();

                // The sort button only gets a listener once a first page has loaded, so tapping it
                // earlier does nothing.
                filter_saldo_list.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder aa = new AlertDialog.Builder(getActivity());
                        aa.setTitle("Urutkan Saldo Member");
                        aa.setItems(new String[]{"Transaksi Terakhir","Saldo paling banyak","Saldo paling sedikit"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // `which` is the index of the tapped item, 0 to 2, in the order of
                                // the array above; getData then reloads from offset 0 with it.
                                filter = which;
                                getData();
                            }
                        });
                        aa.show();

                    }
                });

            } else {
                Toasty.info(getActivity(), "Belum ada yang melakukan topup saldo.", Toast.LENGTH_LONG).show();
                dismiss();
            }
        } catch (JSONException e) {
            Toasty.warning(getActivity(),"Terjadi kesalahan saat mengambil data",Toast.LENGTH_LONG).show();
            dismiss();
        }
    } else if (code == 3) {
        // setLoaded comes after the page has been merged, so the next end of scroll can ask for
        // the page after it.
        data_sort(result);
        infiniteScrollListener.setLoaded();
        }
    }

    /**
     * Binds member rows and loading rows, where a null entry is a loading row. It also receives
     * the replies to balance changes, which it sent with the row's adapter position as the request
     * code.
     */
    public class Recycler_Riwayat_Saldo extends RecyclerView.Adapter<Recycler_Riwayat_Saldo.ViewHolder> implements AsyncTaskCompleteListener {

        /**
         * Returned by getItemViewType: a row object gives VIEW_TYPE_ITEM, and a null gives
         * VIEW_TYPE_LOADING.
         */
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        private ArrayList<list_lihat_saldo> rvData;
        private Activity activity;

        public Recycler_Riwayat_Saldo(Activity activity, ArrayList<list_lihat_saldo> list) {
            rvData = list;
            this.activity = activity;
        }

        // the request code carries the adapter position of the changed member
        @Override
        public void onTaskCompleted(final String result, final int code) {
            try {
                // Closes the progress dialog that tambahsaldo or kurangsaldo opened, whatever the
                // reply turns out to be.
                GueUtils.removeSimpleProgressDialog();
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.optString("status").equals("ok")) {
                        // On success it waits 1000 ms, then reads the member's name from row
                        // `code` and reloads. The list object is only replaced when the reload's
                        // reply arrives, so the name read here still belongs to the old list.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.success(activity, "Perubahan Saldo ke " + rvData.get(code).getNama() + " berhasil disimpan", Toast.LENGTH_LONG).show();

                                getData();
                            }
                        }, 1000);
                    } else if (obj.optString("status").equals("value_failed")) {
                        Toasty.error(activity, "Nominal tidak valid, coba ganti jumlah yang anda inputkan", Toast.LENGTH_LONG).show();
                    } else {
                        // For any other status, and for a parse error below, the list is reloaded
                        // so the shown balances come from the server again.
                        Toasty.error(activity, "Terjadi kesalahan saat merubah saldo, harap periksa kembali apakah saldo telah berubah.", Toast.LENGTH_LONG).show();
                        getData();
                    }
                } catch (JSONException e) {
                    Toasty.error(activity, "Terjadi kesalahan saat merubah saldo, harap periksa kembali apakah saldo telah berubah.", Toast.LENGTH_LONG).show();
                    getData();
                }

            } catch (Exception e) {

            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_lihat_saldo, parent, false);
                return new DataViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new ProgressViewHolder(view);
            }
        }

        /**
         * Holds the views of one member card. tambah_saldo records whether the open input panel
         * adds (true) or subtracts (false); the save and confirm buttons read it when clicked.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            CardView card_lihat_saldo;
            TextView nama_member_lihat;
            TextView jumlah_saldo_lihat;
            TextView saldo_transaksi_terakhir;
            ImageButton tambah_saldo_member;
            ImageButton btn_simpan_saldo;
            EditTextCurrency txt_saldo;
            ImageButton kurang_saldo_member;
            LinearLayout linier_saldo;
            Boolean tambah_saldo;
            public ViewHolder(View itemView) {
                super(itemView);
                this.card_lihat_saldo = (CardView) itemView.findViewById(R.id.card_lihat_saldo);
                this.nama_member_lihat = (TextView) itemView.findViewById(R.id.nama_member_lihat);
                this.jumlah_saldo_lihat = (TextView) itemView.findViewById(R.id.jumlah_saldo_lihat);
                this.tambah_saldo_member = (ImageButton) itemView.findViewById(R.id.tambah_saldo_member);
                this.btn_simpan_saldo = (ImageButton) itemView.findViewById(R.id.btn_simpan_saldo);
                this.txt_saldo = (EditTextCurrency) itemView.findViewById(R.id.txt_saldo);
                this.kurang_saldo_member = (ImageButton) itemView.findViewById(R.id.kurang_saldo_member);
                this.linier_saldo = (LinearLayout) itemView.findViewById(R.id.linier_saldo);
                this.saldo_transaksi_terakhir = (TextView) itemView.findViewById(R.id.saldo_transaksi_terakhir);
                this.tambah_saldo = true;
            }
        }


        @Override
        public void onBindViewHolder(final Recycler_Riwayat_Saldo.ViewHolder holder, final int position) {
            // Only member rows get text and listeners; loading rows stay as inflated.
            if(holder instanceof Recycler_Riwayat_Saldo.DataViewHolder) {

                holder.jumlah_saldo_lihat.setText(GueUtils.getAngkaHarga(rvData.get(position).getJumlah()));
                holder.nama_member_lihat.setText(rvData.get(position).getNama());
                holder.saldo_transaksi_terakhir.setText(rvData.get(position).getTransaksi_terakhir());

                holder.card_lihat_saldo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, DetailMember.class);
                        // Reads the row from getAdapterPosition at click time rather than the
                        // bound `position`, so it still finds the right member after rows have
                        // shifted; 923 is the request code the hosting activity receives in its
                        // result.
                        intent.putExtra("id_user",rvData.get(holder.getAdapterPosition()).getId_user());
                        activity.startActivityForResult(intent,923);
                    }
                });

                holder.tambah_saldo_member.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On the "free" plan the button shows an upgrade prompt instead of opening
                        // the input panel.
                        if (GueUtils.tipePremium(activity).equals("free")) {
                            AlertDialog.Builder fitur = new AlertDialog.Builder(getActivity());
                            fitur.setMessage("Fitur TopUp manual dapat diakses dengan paket premium alroZo [LITE, PRO, BISNIS].");
                            fitur.setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent str = new Intent(getActivity(),PricingActivity.class);
                                    getActivity().startActivity(str);
                                    dialog.dismiss();
                                }
                            });
                            fitur.setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            fitur.setCancelable(false);
                            fitur.show();
                        } else {
                            // Toggles the panel. When it is hidden, the panel opens in add mode,
                            // this button turns into a close button and the subtract button is
                            // hidden; INVISIBLE keeps its space so the layout does not jump. When
                            // it is open, everything is restored.
                            if (holder.linier_saldo.getVisibility() == View.GONE) {
                                holder.tambah_saldo = true;
                                holder.txt_saldo.setHint("Jumlah TopUp");
                                holder.linier_saldo.setVisibility(View.VISIBLE);
                                holder.tambah_saldo_member.setBackgroundResource(R.drawable.btn_tengah_merah);
                                holder.tambah_saldo_member.setImageResource(R.drawable.ic_close);
                                holder.kurang_saldo_member.setVisibility(View.INVISIBLE);
                            } else {
                                holder.linier_saldo.setVisibility(View.GONE);
                                holder.kurang_saldo_member.setVisibility(View.VISIBLE);
                                holder.tambah_saldo_member.setBackgroundResource(R.drawable.ripple_button_round);
                                holder.tambah_saldo_member.setImageResource(R.drawable.tp);
                            }
                        }
                    }
                });

                holder.kurang_saldo_member.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GueUtils.tipePremium(activity).equals("free")) {
                            AlertDialog.Builder fitur = new AlertDialog.Builder(getActivity());
                            fitur.setMessage("Fitur pengurangan TopUp manual dapat diakses dengan paket premium alroZo [LITE, PRO, BISNIS].");
                            fitur.setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent str = new Intent(getActivity(),PricingActivity.class);
                                    getActivity().startActivity(str);
                                    dialog.dismiss();
                                }
                            });
                            fitur.setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            fitur.setCancelable(false);
                            fitur.show();
                        } else {
                            // Mirror of the add toggle: opens the panel in subtract mode and hides
                            // the add button, or closes it and restores both buttons.
                            if (holder.linier_saldo.getVisibility() == View.GONE) {
                                holder.tambah_saldo = false;
                                holder.txt_saldo.setHint("Jumlah pengurangan");
                                holder.linier_saldo.setVisibility(View.VISIBLE);
                                holder.tambah_saldo_member.setVisibility(View.INVISIBLE);
                                holder.kurang_saldo_member.setBackgroundResource(R.drawable.btn_tengah_merah);
                                holder.kurang_saldo_member.setImageResource(R.drawable.ic_close);
                            } else {
                                holder.linier_saldo.setVisibility(View.GONE);
                                holder.tambah_saldo_member.setVisibility(View.VISIBLE);
                                holder.kurang_saldo_member.setBackgroundResource(R.drawable.ripple_button_round);
                                holder.kurang_saldo_member.setImageResource(R.drawable.tpmin);
                            }
                        }
                    }
                });

                holder.btn_simpan_saldo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rejects an empty field or a clean amount under 1000; for example 500 is
                        // refused and 1000 is accepted. The error text depends on the current
                        // mode.
                        if (holder.txt_saldo.getText().toString().equals("") || holder.txt_saldo.getCleanIntValue() < 1000) {
                            if (holder.tambah_saldo == true) {
                                holder.txt_saldo.setError("Masukkan jumlah topup yang valid");
                                holder.txt_saldo.requestFocus();
                            } else {
                                holder.txt_saldo.setError("Masukkan jumlah yang ingin dikurangi");
                                holder.txt_saldo.requestFocus();
                            }
                        } else {
                            String message;
                            String title;
                            if (holder.tambah_saldo == true) {
                                // The add message quotes the amount exactly as typed in the
                                // currency field.
                                message = "Jumlah " + holder.txt_saldo.getText().toString() + " akan ditambahkan ke saldo "+rvData.get(holder.getAdapterPosition()).getNama()+".";
                                title = "Konfirmasi Penambahan Saldo Topup";
                            } else {
                                // The subtract message quotes the balance as currently displayed
                                // and the amount passed through GueUtils.getAngkaHarga.
                                message = "Saldo member " + rvData.get(holder.getAdapterPosition()).getNama() + " yang berjumlah " + holder.jumlah_saldo_lihat.getText().toString() + " akan dikurang sejumlah " + GueUtils.getAngkaHarga(holder.txt_saldo.getText().toString());
                                title = "Konfirmasi Pengurangan Saldo Topup";
                            }
                            final AlertDialog.Builder aa = new AlertDialog.Builder(getActivity());
                            final EditText input = new EditText(getActivity());

                            // Set a few attributes on your EditText
                            final float scale = getContext().getResources().getDisplayMetrics().density;
                            // Converts 15 dp to pixels, rounding to the nearest whole pixel; at
                            // density 2.0 this is 15*2+0.5 = 30.5, which becomes 30.
                            int pixels = (int) (15 * scale + 0.5f);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // The same params object is reused below for the container and the
                            // label, so all three get these margins.
                            lp.setMargins(pixels, 1, pixels, 1);
                            input.setLayoutParams(lp);
                            input.setBackgroundResource(R.drawable.edit_shape);
                            input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            input.setPadding((int) getActivity().getResources().getDimension(R.dimen.samping), (int) getActivity().getResources().getDimension(R.dimen.bawah_atas), (int) getActivity().getResources().getDimension(R.dimen.bawah_atas), (int) getActivity().getResources().getDimension(R.dimen.bawah_atas));
                            input.setHint("Catatan perubahan saldo...");
                            input.setMaxLines(3);

                            LinearLayout linearLayout = new LinearLayout(getActivity());
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            linearLayout.setLayoutParams(lp);

                            TextView textView = new TextView(getActivity());
                            textView.setText("Catatan Perubahan Saldo (opsional)");
                            textView.setLayoutParams(lp);

                            linearLayout.addView(textView);
                            linearLayout.addView(input);

                            aa.setView(linearLayout);

                            aa.setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton("Konfirmasi", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Mode and position are read again when Konfirmasi is
                                            // pressed; the note text is passed on and only sent if
                                            // it is not empty.
                                            if (holder.tambah_saldo == true) {
                                                tambahsaldo(rvData.get(holder.getAdapterPosition()).getId_user(), holder.txt_saldo.getCleanIntValueString(), holder.tambah_saldo_member, holder.txt_saldo, holder.getAdapterPosition(), input.getText().toString());
                                            } else {
                                                kurangsaldo(rvData.get(holder.getAdapterPosition()).getJumlah(),rvData.get(holder.getAdapterPosition()).getId_user(), holder.txt_saldo.getCleanIntValueString(), holder.kurang_saldo_member, holder.txt_saldo,holder.getAdapterPosition(),input.getText().toString());
                                            }
                                        }
                                    })
                                    .setNegativeButton("Batal", null)
                                    .setIcon(R.drawable.tick)
                                    .show();
                        }
                    }
                });
            }

        }

        /**
         * Sends a manual top-up with the row position as request code, so onTaskCompleted can name
         * the member. The optional note is included only when it is non-empty. The method then
         * closes the panel, shows the progress dialog and hides the keyboard.
         */
        private void tambahsaldo(String id_user, String jumlah, ImageButton tombol_tambah,EditTextCurrency txt_saldo, int position,String catatan_saldo) {
            HashMap<String,String> para = new HashMap<>();
            para.put("url", activity.getString(R.string.endpoint)+"toko/saldo/add_saldo_manual.php");
            para.put("id_user", id_user);
            para.put("jumlah", jumlah);

            if (catatan_saldo != null && !TextUtils.isEmpty(catatan_saldo)) {
                para.put("catatan_saldo",catatan_saldo);
            }

            new HttpRequesterNew(activity,para,position,this);

            // The panel is open when this runs, and it could only open on a paid plan, so the
            // click takes the closing branch of the add toggle.
            tombol_tambah.performClick();
            GueUtils.showSimpleProgressDialog(activity);

            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(txt_saldo.getWindowToken(),0);
        }

        /**
         * Sends a deduction only if the stored balance is at least the amount, compared as ints.
         * For example, a balance of "50000" and an amount of "20000" sends the request, while
         * "10000" against "20000" shows the dialog below. Both strings must parse as int.
         */
        private void kurangsaldo(String saldo, String id_user, String jumlah, ImageButton kurang,EditTextCurrency txt_kurang, int position,String catatan_saldo) {
            if (Integer.parseInt(saldo) >= Integer.parseInt(jumlah)) {
                HashMap<String,String> para = new HashMap<>();
                para.put("url", activity.getString(R.string.endpoint)+"toko/saldo/kurangi_saldo_manual.php");
                para.put("id_user", id_user);
                para.put("jumlah", jumlah);

                if (catatan_saldo != null && !TextUtils.isEmpty(catatan_saldo)) {
                    para.put("catatan_saldo",catatan_saldo);
                }

                new HttpRequesterNew(activity,para,position,this);

                kurang.performClick();
                GueUtils.showSimpleProgressDialog(activity);

                InputMethodManager inputManager = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(txt_kurang.getWindowToken(),0);
            } else {
                // Over the limit no request is sent and the panel stays open with its amount.
                AlertDialog.Builder kurang_dari = new AlertDialog.Builder(getActivity());
                kurang_dari.setMessage("Jumlah yang mau dikurangi lebih besar dari saldo member sekarang.\nSilahkan masukkan jumlah dibawah saldo member.");
                kurang_dari.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                kurang_dari.show();
            }
        }

        @Override
        public void onTimeOut(int code) {

        }

        @Override
        public int getItemViewType(int position) {
            return rvData.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        /**
         * Appends the loading placeholder as the last entry; removeNull drops the last entry
         * whatever it is, so each removeNull must follow an addNullData.
         */
        public void addNullData() {
            rvData.add(null);
            notifyItemInserted(rvData.size() - 1);
        }

        public void removeNull() {
            rvData.remove(rvData.size() - 1);
            // After removal the size equals the old last index; for example 11 entries become 10,
            // and index 10 is reported as removed.
            notifyItemRemoved(rvData.size());
        }

        /**
         * Appends a page and refreshes every row, because rows keep their positions as ids.
         */
        public void addData(ArrayList<list_lihat_saldo> data) {
            rvData.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Marker type that onBindViewHolder checks to tell member rows from loading rows.
         */
        private class DataViewHolder extends Recycler_Riwayat_Saldo.ViewHolder {
            public DataViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Marker type for the loading row; onBindViewHolder leaves it untouched.
         */
        class ProgressViewHolder extends Recycler_Riwayat_Saldo.ViewHolder {
            public ProgressViewHolder(View itemView) {
                super(itemView);
            }
        }

    }


    @Override
    public void onStart() {
    super.onStart();
    // getDialog can be null when no dialog exists, so the window is only adjusted when there is
    // one.
    Dialog dialog = getDialog();
    if (dialog!= null) {
        // The window exists by onStart, so the full-screen size and slide animation are set here.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
    }
}

    /**
     * Creates the dialog, shows it under the tag "s" and returns the instance to the caller.
     */
    public static DialogLihatSaldo display(FragmentManager fragmentManager) {
    DialogLihatSaldo dialogLihatSaldo = new DialogLihatSaldo();
    dialogLihatSaldo.show(fragmentManager, "s");

    return dialogLihatSaldo;
}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog and its window are created.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

@Override
public void onTimeOut(int code) {
    // A further page only drops its placeholder and allows another attempt.
    if (code == 3) {
        // Undoes the +10 from onLoadMore so the next try asks for the same page; for example, 20
        // goes back to 10 and the next onLoadMore asks for 20 again.
        sort -= 10;
        adapter.removeNull();
        infiniteScrollListener.setLoaded();
        return;
    }

}

/**
 * One member row; every value is kept as the string taken from the JSON.
 */
private class list_lihat_saldo {
    private String nama;
    private String jumlah;
    private String id_user;
    private String transaksi_terakhir;

    public list_lihat_saldo(String nama, String jumlah, String id_user, String transaksi_terakhir) { this.nama = nama; this.jumlah = jumlah; this.id_user = id_user; this.transaksi_terakhir = transaksi_terakhir; }

    public String getNama() {
        return nama;
    }

    public String getJumlah() {
        return jumlah;
    }

    public String getId_user() {
        return id_user;
    }

    public String getTransaksi_terakhir() {
        return transaksi_terakhir;
    }
}

    @Override
    public void onLoadMore() {
    rv_lihat_saldo.post(new Runnable() {
        public void run() {
            adapter.addNullData();
        }
    });

    new Handler().postDelayed(new Runnable() {
        public void run() {
            try {
                // Raised before the request is built, so the first onLoadMore asks for offset 10.
                sort += 10;

                HashMap<String, String> pass = new HashMap<>();
                pass.put("url", getString(R.string.endpoint) + "toko/saldo/get_all_saldo.php");
                pass.put("sort", String.valueOf(sort));
                pass.put("filter", String.valueOf(filter));
                new HttpRequesterNew(getActivity(), pass, 3, DialogLihatSaldo.this);
            } catch (Exception e) {
            }
        }
    }, 1200);
}
}
