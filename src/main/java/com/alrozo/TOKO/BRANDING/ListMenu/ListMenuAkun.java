/*
 * Shows a full-screen dialog for editing two custom menu lists, account menus and other menus, and
 * saving them to the server. On its first onStart it sends request code 1, and onTaskCompleted
 * fills listAkuns and listLainnya from the data_json response and refreshes both adapters before
 * enabling the save button. New entries arrive through onNewMenuAdded from DialogAddMenuList,
 * while delete and move actions happen inside Recycle_ListMenu. Both work on the same list objects
 * that buatJSONKerangka later serializes. Saving sends request code 2, whose response either
 * closes the dialog or keeps it open after an error toast.
 */
package com.alrozo.TOKO.BRANDING.ListMenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListMenuAkun extends DialogFragment implements AsyncTaskCompleteListener,OnNewListAdded {


    RecyclerView rv_akunsaya, rv_lainnya;
    /**
     * Shared by reference with adapter_akun, so edits made there or in onNewMenuAdded are exactly
     * what gets saved.
     */
    ArrayList<list_listmenu> listAkuns;
    /**
     * Shared the same way with adapter_lainnya.
     */
    ArrayList<list_listmenu> listLainnya;
    Recycle_ListMenu adapter_akun, adapter_lainnya;
    LinearLayoutManager linearLayoutManager1, linearLayoutManager2;
    ImageView simpan_menu;
    Switch switch_akunmenu;
    Button tambah_menu_akun, tambah_menu_lainnya;
    /**
     * Set once the load request is sent, so a later onStart, such as after returning from
     * PricingActivity, doesn't load and append the menus a second time.
     */
    Boolean loaded = Boolean.valueOf(false);

    public ListMenuAkun() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.a_dialog_list_menuakun, container, false);
        (view.findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        listAkuns = new ArrayList<>();
        listLainnya = new ArrayList<>();
        rv_akunsaya = view.findViewById(R.id.rv_akunsaya);
        rv_lainnya = view.findViewById(R.id.rv_lainnya);
        switch_akunmenu = view.findViewById(R.id.switch_akunmenu);
        linearLayoutManager1 = new LinearLayoutManager(getActivity());
        adapter_akun = new Recycle_ListMenu(getActivity(), listAkuns);
        rv_akunsaya.setLayoutManager(linearLayoutManager1);
        // Fixed size tells RecyclerView that changes to the items won't change the size of the
        // view itself.
        rv_akunsaya.setHasFixedSize(true);
        rv_akunsaya.setAdapter(adapter_akun);
        linearLayoutManager2 = new LinearLayoutManager(getActivity());
        adapter_lainnya = new Recycle_ListMenu(getActivity(), listLainnya);
        rv_lainnya.setLayoutManager(linearLayoutManager2);
        rv_lainnya.setHasFixedSize(true);
        rv_lainnya.setAdapter(adapter_lainnya);

        simpan_menu = view.findViewById(R.id.simpan_menu);

        tambah_menu_akun = view.findViewById(R.id.tambah_menu_akun);
        tambah_menu_lainnya = view.findViewById(R.id.tambah_menu_lainnya);

        tambah_menu_akun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plan limits count each list on its own: free 3, lite 8, pro 16, bisnis 32. For
                // example, on free with 3 account menus, 3 >= 3 shows the upgrade prompt instead
                // of the add dialog. A plan string not matched here sets no limit.
                if (getActivity() != null && isVisible()) {
                    String jenis_paket = GueUtils.tipePremium(getActivity());
                    if (jenis_paket.equals("free") && listAkuns.size() >= 3) {
                        showUpgrade("Maksimal 3 menu untuk paket free. Silahkan upgrade paket anda.");
                    } else if (jenis_paket.equals("lite") && listAkuns.size() >= 8) {
                        showUpgrade("Maksimal 8 menu untuk paket lite. Silahkan upgrade paket anda.");
                    } else if (jenis_paket.equals("pro") && listAkuns.size() >= 16) {
                        showUpgrade("Maksimal 16 menu untuk paket pro. Silahkan upgrade paket anda.");
                    } else if (jenis_paket.equals("bisnis") && listAkuns.size() >= 32) {
                        showUpgrade("Maksimal menu adalah 32, anda tidak dapat menambahkan lebih banyak menu lagi.");
                    } else {
                        // Type 0 makes onNewMenuAdded put the new entry into listAkuns.
                        DialogAddMenuList dialogMenu = new DialogAddMenuList(getActivity(), ListMenuAkun.this, 0);
                        dialogMenu.showDialog();

                    }
                }
            }
        });
        tambah_menu_lainnya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity() != null && isVisible()) {
                    // Same limits as above, counted against listLainnya.
                    String jenis_paket = GueUtils.tipePremium(getActivity());
                    if (jenis_paket.equals("free") && listLainnya.size() >= 3) {
                        showUpgrade("Maksimal 3 menu untuk paket free. Silahkan upgrade paket anda.");
                    } else if (jenis_paket.equals("lite") && listLainnya.size() >= 8) {
                        showUpgrade("Maksimal 8 menu untuk paket lite. Silahkan upgrade paket anda.");
                    } else if (jenis_paket.equals("pro") && listLainnya.size() >= 16) {
                        showUpgrade("Maksimal 16 menu untuk paket pro. Silahkan upgrade paket anda.");
                    } else if (jenis_paket.equals("bisnis") && listLainnya.size() >= 32) {
                        showUpgrade("Maksimal menu adalah 32, anda tidak dapat menambahkan lebih banyak menu lagi.");
                    } else {
                        // Type 1 routes the new entry into listLainnya.
                        DialogAddMenuList dialogMenu = new DialogAddMenuList(getActivity(), ListMenuAkun.this, 1);
                        dialogMenu.showDialog();
                    }
                }

            }
        });

        (view.findViewById(R.id.info_kostum)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog welcomep = new Dialog(getActivity());
                welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View inflate = inflater.inflate(R.layout.dialog_info_kostummenu, null);
                inflate.findViewById(R.id.oke_infobtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        welcomep.dismiss();

                    }
                });
                welcomep.setContentView(inflate);
                welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                welcomep.show();
            }
        });
        return view;
    }


    private void showUpgrade(String msg) {
        // Skipped when the fragment is detached or hidden, since the builder needs a live
        // activity.
        if (getActivity() != null && isVisible()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(msg)
                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(getActivity(), PricingActivity.class);
                            getActivity().startActivity(intent);
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton("Tutup", null);
            alertDialog.setCancelable(false).show();
        }
    }

    @Override
    public void onTimeOut(int request_code) {
        if (getActivity() != null && isVisible()) {
            Toasty.warning(getActivity(), "Gagal terkoneksi dengan server, silahkan coba kembali").show();
            // The state-loss variant lets the dismiss go through even if the response arrives
            // after the activity has saved its state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style, together with the MATCH_PARENT window size set in onStart, makes
        // the dialog cover the screen.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        // Request code 1 is the initial load and 2 is the save; other codes are ignored.
        if (request_code == 1) {
            try {

                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.has("data_json")){
                    JSONObject jsonku = new JSONObject(jsonObject.optString("data_json"));
                    // status_aktif drives the on/off switch and is written back as the switch
                    // stands when saving.
                    switch_akunmenu.setChecked(jsonku.optBoolean("status_aktif"));

                    // getJSONArray throws when data_akun or data_lainnya is missing, which lands
                    // in the catch below and closes the dialog; inside each item, optString and
                    // optInt fall back to empty text and 0.
                    JSONArray jsonArray_akun = jsonku.getJSONArray("data_akun");
                    for (int i = 0; i < jsonArray_akun.length(); i++) {
                        JSONObject jsonObject1 = jsonArray_akun.getJSONObject(i);
                        // Fields map in the order title, icon URL, action index, target id, under
                        // the same keys getData writes back on save.
                        list_listmenu lMenu = new list_listmenu(jsonObject1.optString("judul_menu"), jsonObject1.optString("path_url"), jsonObject1.optInt("tujuan"),jsonObject1.optString("id"));
                        listAkuns.add(lMenu);
                    }
                    JSONArray jsonArray_lainnya = jsonku.getJSONArray("data_lainnya");
                    for (int i = 0; i < jsonArray_lainnya.length(); i++) {
                        JSONObject jsonObject1 = jsonArray_lainnya.getJSONObject(i);
                        list_listmenu lMenu = new list_listmenu(jsonObject1.optString("judul_menu"), jsonObject1.optString("path_url"), jsonObject1.optInt("tujuan"),jsonObject1.optString("id"));
                        listLainnya.add(lMenu);
                    }
                    adapter_akun.notifyDataSetChanged();
                    adapter_lainnya.notifyDataSetChanged();
                }
                // The save button gets its listener only after a load response has been handled.
                // Any exception thrown above this point closes the dialog instead.
                simpan_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buatJSONKerangka();
                    }
                });
            }catch (Exception e){
                if (getActivity() != null && isVisible()) {
                    Toasty.error(getActivity(), "Gagal memuat menu, silahkan coba kembali").show();
                    dismissAllowingStateLoss();
                }
            }

        } else if (request_code == 2) {
            // On success the dialog closes; on failure it stays open with the edited lists so the
            // user can press save again.
            if(GueUtils.cek_status(getActivity(),response)){
                Toasty.success(getActivity(),"Kostum list akun berhasil disimpan",Toast.LENGTH_LONG).show();

                dismiss();
            }else{
                Toasty.error(getActivity(),"Kostum list gagal disimpan",Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Builds the save payload in the same shape the load reads: status_aktif plus data_akun and
     * data_lainnya arrays of getData objects in current list order, so reordering changes the
     * saved order.
     */
    private void buatJSONKerangka() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status_aktif", switch_akunmenu.isChecked());
            JSONArray jsonArray = new JSONArray();
            for (list_listmenu lMenus : listAkuns) {
                jsonArray.put(lMenus.getData());
            }
            jsonObject.put("data_akun", jsonArray);
            JSONArray jsonArray1 = new JSONArray();
            for (list_listmenu lMenus : listLainnya) {
                jsonArray1.put(lMenus.getData());
            }
            jsonObject.put("data_lainnya", jsonArray1);
            // Only reached when every put succeeded; an exception above means no save request is
            // sent.
            simpanPengaturanKerangka(jsonObject);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can return null when the fragment is not shown as a dialog, hence the check
        // before sizing the window.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }


        // The response to this load arrives in onTaskCompleted with request code 1.
        if (!loaded) {
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Silahkan tunggu", false);
            HashMap<String, String> params = new HashMap<>();
            // The help string resource is the base URL for both the load and the save endpoint.
            params.put("url", getString(R.string.help) + "toko/branding/get_listmenu.php");
            params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
            new OkhttpRequester(getActivity(), params, 1, this);
            loaded = Boolean.valueOf(true);
        }
    }


    private void simpanPengaturanKerangka(JSONObject jsonObject) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.help) + "toko/branding/simpan_menu.php");
        params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        // The whole configuration travels as a single JSON string parameter.
        params.put("data_json", jsonObject.toString());
        new OkhttpRequester(getActivity(), params, 2, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan Menu", false);

    }

    @Override
    public void onNewMenuAdded(list_listmenu lMenus, int tipe_menu) {
        // Any tipe_menu other than 0 goes to the other-menus list.
        if (tipe_menu == 0) {
            // The adapter refreshes at once, but nothing reaches the server until save is pressed.
            listAkuns.add(lMenus);
            adapter_akun.notifyDataSetChanged();
        } else {
            listLainnya.add(lMenus);
            adapter_lainnya.notifyDataSetChanged();
        }
    }

    /**
     * Binds one of the fragment's two lists to a RecyclerView and edits that list in place, so
     * changes need no copying back before saving.
     */
    public class Recycle_ListMenu extends RecyclerView.Adapter<Recycle_ListMenu.ViewHolder> {
        ArrayList<list_listmenu> list;
        Activity activity;

        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout linier_listmenu;
            TextView judul_menu;
            ImageView img_menu;

            public ViewHolder(View itemView) {
                super(itemView);
                this.judul_menu = itemView.findViewById(R.id.judul_menu);
                this.img_menu = itemView.findViewById(R.id.img_menu);
                this.linier_listmenu = itemView.findViewById(R.id.linier_listmenu);

            }
        }

        public Recycle_ListMenu(Activity activity, ArrayList<list_listmenu> list) {
            this.list = list;
            this.activity = activity;

        }

        @Override
        public int getItemViewType(int position) {

            // A single row layout is used for every item.
            return 0;
        }

        @Override
        public Recycle_ListMenu.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_listmenuakun, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final Recycle_ListMenu.ViewHolder holder, final int position) {
            holder.judul_menu.setText(list.get(position).getJudul_menu());
            if (list.get(position).getPath_url() != null) {
                Picasso.with(activity).load(list.get(position).getPath_url()).into(holder.img_menu);
            }
            // position is captured at bind time; every edit calls notifyDataSetChanged, which
            // rebinds all rows so the captured positions match the list again.
            holder.linier_listmenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // Index 0 deletes after a confirmation, 1 moves the item up and 2 moves it
                    // down.
                    String[] moderations = {"Hapus Menu", "Naikkan keatas", "Turunkan kebawah"};
                    builder.setItems(moderations, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == 0) {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("Apa anda yakin ingin menghapus menu ini?")
                                        .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Removal happens only after this second
                                                // confirmation; later items shift up by one and all
                                                // rows rebind.
                                                list.remove(position);
                                                notifyDataSetChanged();
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setNegativeButton("Batal", null).show();
                            } else {

                                try {
                                    if (i == 1) {
                                        // Moving up swaps with the previous item, e.g. [A, B, C]
                                        // with B at position 1 becomes [B, A, C]; the first item
                                        // cannot move up.
                                        if (position != 0) {
                                            Collections.swap(list, position, position - 1);
                                            notifyDataSetChanged();
                                        }
                                    } else if (i == 2) {
                                        // list.size() - 1 is the last index, so the last item
                                        // cannot move down; in a one-item list neither move does
                                        // anything.
                                        if (position != list.size() - 1) {
                                            Collections.swap(list, position, position + 1);
                                            notifyDataSetChanged();
                                        }
                                    }
                                } catch (ArrayIndexOutOfBoundsException e) {
                                }
                            }
                        }
                    });
                    builder.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
