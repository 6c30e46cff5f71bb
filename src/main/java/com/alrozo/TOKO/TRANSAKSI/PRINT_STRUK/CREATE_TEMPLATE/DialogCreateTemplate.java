/*
 * Full-screen dialog for building a receipt template as an ordered, drag-sortable list of items,
 * which is saved to or deleted from the server. Items come from a chooser that opens a
 * DialogWidgetStruk, which calls back through onWidgetStrukCreated to append to list_widget. Saved
 * items handed in through setSavedData are loaded once, on the first onStart. Save, delete and
 * image upload each go through HttpRequesterNew with process codes 2, 3 and 1, and all their
 * responses come back to onTaskCompleted. Saving or deleting reports to the
 * OnGeneralActionListener and closes the dialog.
 */
package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.OnGeneralActionListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogCreateTemplate extends DialogFragment implements WidgetStrukCallback, AsyncTaskCompleteListener {

    FloatingActionButton add_fab_struk;
    /**
     * Working list of items in on-screen order; simpanStruk serializes it in this order, and drags
     * reorder it in place.
     */
    ArrayList<TemplateStruk> list_widget;
    RecyclerView rv_struk_template;
    LinearLayout nodata_temp_struk;

    TextView txt_nama_template;
    ImageButton btn_simpan_struk;
    ImageButton btn_hapus_struk;

    /**
     * Items from setSavedData, held until setData copies them into list_widget.
     */
    ArrayList<TemplateStruk> savedTemplateStruks;

    Recycler_TemplateStruk adapter;

    /**
     * Most recently opened item dialog; activity results, permission results and upload responses
     * are forwarded to it.
     */
    DialogWidgetStruk dialogWidgetStruk;

    /**
     * Server id of a loaded template; when it is digits only, save sends it along and the delete
     * button is shown.
     */
    String id_template;
    String nama_template;

    /**
     * Set after the first setData so that later onStart calls do not append the saved items a
     * second time.
     */
    boolean hasSet = false;

    OnGeneralActionListener generalActionListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View rootView = inflater.inflate(R.layout.dialog_buat_struk, container, false);
        ImageButton closeBtn = rootView.findViewById(R.id.button_close);
        btn_simpan_struk = rootView.findViewById(R.id.btn_simpan_struk);
        add_fab_struk = rootView.findViewById(R.id.add_fab_struk);
        btn_hapus_struk = rootView.findViewById(R.id.btn_hapus_struk);
        rv_struk_template = rootView.findViewById(R.id.rv_struk_template);
        nodata_temp_struk = rootView.findViewById(R.id.nodata_temp_struk);
        txt_nama_template = rootView.findViewById(R.id.txt_nama_template);

        // Created fresh on each view creation; setData and onWidgetStrukCreated fill it
        // afterwards.
        list_widget = new ArrayList<>();
        adapter = new Recycler_TemplateStruk(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_struk_template.setLayoutManager(linearLayoutManager);
        rv_struk_template.setAdapter(adapter);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        add_fab_struk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chooser only when no item dialog is showing, so repeated taps do not
                // stack item dialogs.
                if (dialogWidgetStruk == null || !dialogWidgetStruk.isShowing()) {
                    showItemWidget();
                }
            }
        });

        btn_simpan_struk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving an empty template is refused here, before a name is asked for.
                if (list_widget.size() > 0) {
                    giveNameTemplate();
                } else {
                    Toasty.info(getActivity(), "Klik + untuk membuat item", Toast.LENGTH_LONG).show();
                }
            }
        });

        setItemTouch();

        return rootView;
    }

    /**
     * Sends the delete request with process code 3 only after the user confirms; the result is
     * handled in onTaskCompleted.
     */
    private void deleteTemplate() {
        new AlertDialog.Builder(getActivity()).setTitle("Hapus template")
                .setMessage("Apa anda yakin ingin menghapus template ini?")
                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("url", getString(R.string.endpoint) + "toko/transaksi/delete_template_struk.php");
                        map.put("id_template", id_template);

                        new HttpRequesterNew(getActivity(), map, 3, DialogCreateTemplate.this);
                        GueUtils.showSimpleProgressDialog(getActivity(), "", "Menghapus template", false);
                        dialog.dismiss();
                    }
                }).setNegativeButton("Batal", null)
                .setIcon(R.drawable.ic_warning_48px)
                .show();
    }

    /**
     * Asks for a template name, prefilled with nama_template when one was loaded, then passes a
     * non-empty name to simpanStruk.
     */
    private void giveNameTemplate() {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 15 dp to pixels and rounds to nearest, e.g. density 2.0 gives 15 × 2.0 + 0.5 =
        // 30.5, cast to 30 px; the top margin is then doubled to 60 px.
        int margin = (int) (15 * scale + 0.5f);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Tulis nama template");
        final EditText input = new EditText(getActivity());
        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin * 2, margin, margin);
        container.setLayoutParams(params);
        input.setLayoutParams(params);
        input.setBackgroundResource(R.drawable.edit_shape);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        KeyListener key = DigitsKeyListener.getInstance("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890- ");
        input.setKeyListener(key);
        input.setPadding((int) getActivity().getResources().getDimension(
                R.dimen.samping),
                (int) getActivity().getResources().getDimension(
                        R.dimen.bawah_atas),
                (int) getActivity().getResources().getDimension(
                        R.dimen.bawah_atas),
                (int) getActivity().getResources().getDimension(
                        R.dimen.bawah_atas));
        input.setHint("Tulis nama template ini...");
        container.addView(input);

        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        builder.setView(container);

        if (nama_template != null) {
            input.setText(nama_template);
        }

        builder.setPositiveButton("Simpan Template", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An empty name keeps nothing and only shows a hint; the builder dialog still
                // closes because this is a standard positive button.
                if (input.getText().toString().length() > 0) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    simpanStruk(input.getText().toString());
                } else {
                    Toasty.info(getActivity(), "Masukkan nama template terlebih dulu", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("Batal", null);
        builder.setCancelable(true);
        builder.show();
        // Focuses the field and forces the soft keyboard open; any failure here is ignored since
        // the dialog is already shown.
        try {
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
        }
    }

    /**
     * Serializes every item into a JSON array under data_template and sends it with process code
     * 2; onTaskCompleted handles the reply.
     */
    private void simpanStruk(String nama_template) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("url", getString(R.string.endpoint) + "toko/transaksi/simpan_template_struk.php");
            map.put("nama_template", nama_template);

            JSONArray jsonArray = new JSONArray();

            for (TemplateStruk struk : list_widget) {
                JSONObject object = new JSONObject();
                // Each type writes only the fields it uses; TRANSAKSI, GARIS_DATAR and BARIS_BARU
                // items carry nothing but their tipe.
                object.put("tipe", struk.getTipe_struk());

                if (struk.getTipe_struk() == TemplateTipe.GAMBAR) {
                    object.put("text", struk.getText());
                    // Only an image whose text equals "url" also sends its judul.
                    if (struk.getText().equals("url")) {
                        object.put("judul", struk.getJudul());
                    }
                } else if (struk.getTipe_struk() == TemplateTipe.TEKS_BEBAS) {
                    object.put("text", struk.getText());
                    object.put("style", getStyleTemplate(struk));
                } else if (struk.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS) {
                    object.put("judul", struk.getJudul());
                    object.put("opsi", struk.getPilihan_opsi());

                    // Option 5 is the only JUDUL_DAN_TEKS option that sends its own text.
                    if (struk.getPilihan_opsi() == 5) {
                        object.put("text", struk.getText());
                    }
                    object.put("style", getStyleTemplate(struk));
                } else if (struk.getTipe_struk() == TemplateTipe.QR_CODE) {
                    object.put("opsi", struk.getPilihan_opsi());

                    // text pada QR CODE
                    if (struk.getPilihan_opsi() == 5) {
                        object.put("text", struk.getText());
                    }
                }

                jsonArray.put(object);
            }

            map.put("data_template", jsonArray.toString());

            // Including a digits-only id tells the save request which stored template it refers
            // to; without it the request carries only name and items.
            if (id_template != null && TextUtils.isDigitsOnly(id_template)) {
                map.put("id_template", id_template);
            }
            new HttpRequesterNew(getActivity(), map, 2, DialogCreateTemplate.this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan template", false);
        } catch (Exception e) {

        }
    }

    /**
     * Builds the style object of bold, underline, alignment and font size for text items; on
     * failure it returns null, and org.json's put with a null value leaves the style key out.
     */
    private JSONObject getStyleTemplate(TemplateStruk struk) {
        try {
            JSONObject object = new JSONObject();
            object.put("bold", struk.getBold());
            object.put("underline", struk.getUnderline());
            object.put("alignment", struk.getAlignments());
            object.put("font_size", struk.getFont_size());
            return object;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Lists the item kinds; the order of these strings must match the switch indices below, e.g.
     * picking index 3 opens a QR_CODE item.
     */
    private void showItemWidget() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Buat Item");
        List<String> strings = new ArrayList<>();
        strings.add("Teks bebas");
        strings.add("Judul dan Teks");
        strings.add("Gambar/icon");
        strings.add("QR code");
        strings.add("Data transaksi");
        strings.add("Garis Datar");
        strings.add("Baris baru");
        String[] array_string = strings.toArray(new String[0]);
        builder.setItems(array_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogWidgetStruk = new DialogWidgetStruk(getActivity());

                switch (i) {
                    case 0:
                        dialogWidgetStruk.setTemplateTipe(TemplateTipe.TEKS_BEBAS);
                        break;
                    case 1:
                        dialogWidgetStruk.setTemplateTipe(TemplateTipe.JUDUL_DAN_TEKS);
                        break;
                    case 2:
                        dialogWidgetStruk.setTemplateTipe(TemplateTipe.GAMBAR);
                        // Only the image type is also given this fragment.
                        dialogWidgetStruk.setDialogCreateTemplate(DialogCreateTemplate.this);
                        break;
                    case 3:
                        dialogWidgetStruk.setTemplateTipe(TemplateTipe.QR_CODE);
                        break;
                    case 4:
                        dialogWidgetStruk.setTemplateTipe(TemplateTipe.TRANSAKSI);
                        break;
                    case 5:
                        dialogWidgetStruk.setTemplateTipe(TemplateTipe.GARIS_DATAR);
                        break;
                    case 6:
                        dialogWidgetStruk.setTemplateTipe(TemplateTipe.BARIS_BARU);
                        break;
                }

                // Every kind shares this callback, so a finished item arrives in
                // onWidgetStrukCreated.
                dialogWidgetStruk.setCallback(DialogCreateTemplate.this);
                dialogWidgetStruk.show();
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the window to full screen, which the dialog theme set in onCreate does not
            // do by itself.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            // onStart runs on every return to the foreground; the flag keeps setData to the first
            // call.
            if (!hasSet) {
                setData();
                hasSet = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards picker results to the open item dialog's image picker, if it has one.
        if (dialogWidgetStruk.isShowing()) {
            if (dialogWidgetStruk.getImagePicker() != null) {
                dialogWidgetStruk.getImagePicker().handleActivityResult(resultCode,
                        requestCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same forwarding as onActivityResult, for the image picker's permission request.
        if (dialogWidgetStruk.isShowing()) {
            if (dialogWidgetStruk.getImagePicker() != null) {
                dialogWidgetStruk.getImagePicker().handlePermission(requestCode,
                        grantResults);
            }
        }
    }

    @Override
    public void onWidgetStrukCreated(TemplateStruk struk) {
        // Appends at the end and notifies that one index, e.g. with 3 items the new one is
        // inserted at index 3.
        nodata_temp_struk.setVisibility(View.GONE);
        list_widget.add(struk);
        adapter.notifyItemInserted(list_widget.size() - 1);
    }

    @Override
    public void onTaskCompleted(String s, int process) {
        // Process 1 is the image upload; the result is used only while the fragment is visible.
        if (process == 1) {
            if (this.isVisible()) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A path is accepted only with status ok, a path key holding an HTTPS URL, and
                    // the item dialog still showing; anything else shows the upload error.
                    if (dialogWidgetStruk.isShowing() && jsonObject.optString("status").equals("ok") && jsonObject.has("path") && URLUtil.isHttpsUrl(jsonObject.optString("path"))) {
                        dialogWidgetStruk.setUploadedUrlImage(jsonObject.optString("path"));
                    } else {
                        Toasty.error(getActivity(), "Gagal memyimpan gambar", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (process == 2) {
            try {
                JSONObject object = new JSONObject(s);
                if (object.optString("status").equals("ok")) {
                    Toasty.success(getActivity(), "Template berhasil disimpan", Toast.LENGTH_LONG).show();
                    generalActionListener.onGeneralActionSet(true);
                    dismiss();
                } else {
                    // A gagal_parse status keeps this dialog open so the user can edit items and
                    // retry; any other failure reports false and closes.
                    if (object.optString("status").equals("gagal_parse")) {
                        Toasty.error(getActivity(), "Gagal mengurai data, coba hilangkan semua karakter selain alphanumeric pada item", Toast.LENGTH_LONG).show();
                    } else {
                        generalActionListener.onGeneralActionSet(false);
                        Toasty.error(getActivity(), "Gagal menyimpan data", Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                }
            } catch (Exception e) {

            }
        } else if (process == 3) {
            if (GueUtils.cekStatusRespon(s)) {
                Toasty.success(getActivity(), "Template berhasil dihapus", Toast.LENGTH_LONG).show();
                generalActionListener.onGeneralActionSet(true);
                dismiss();
            }
        }
    }

    @Override
    public void onTimeOut(int process) {

    }

    /**
     * Must be set before a save or delete completes, because onTaskCompleted calls it without a
     * null check.
     */
    public void setGeneralActionListener(OnGeneralActionListener generalActionListener) {
        this.generalActionListener = generalActionListener;
    }

    /**
     * Uploads the picked image file by its path with process code 1; nothing is sent without an
     * open item dialog and a URI.
     */
    protected void uploadGambar(Uri selectedUri) {
        if (dialogWidgetStruk != null && selectedUri != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("url", GueUtils.getImageProcesor(getActivity()) + "add_struk_img.php");
            // The token is a fixed prefix joined with the client id from GueUtils.id_client.
            map.put("tkn", "YOUR_UPLOAD_TOKEN_PREFIX" + GueUtils.id_client(getActivity()));
            map.put("filename", selectedUri.getPath());

            new HttpRequesterNew(getActivity(), map, 1, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Mengupload Gambar", false);
        }
    }

    /**
     * Allows only vertical drag to reorder items; swiping is off because swipeFlags is 0.
     */
    private void setItemTouch() {
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView,  @NonNull RecyclerView.ViewHolder viewHolder) {
                // The 50 ms vibration lives in getMovementFlags, so it fires whenever the helper
                // asks for flags, not only when a drag begins.
                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(50);
                }

                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,  @NonNull RecyclerView.ViewHolder target) {
                // ItemTouchHelper calls onMove each time the dragged row passes a neighbour, so
                // swapping the two positions moves it one step at a time, e.g. a drag from 0 to 2
                // swaps 0 and 1, then 1 and 2.
                int positionDragged = viewHolder.getAdapterPosition();
                int positionTarget = target.getAdapterPosition();

                // The backing list is reordered along with the adapter, so the saved order matches
                // what the user sees.
                Collections.swap(list_widget, positionDragged, positionTarget);
                list_widget.trimToSize();
                adapter.notifyItemMoved(positionDragged, positionTarget);

                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Shades the row grey while it is dragged; clearView turns it back to white. Both
                // casts need each row's root view to be a CardView.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    CardView cardView = (CardView) viewHolder.itemView;
                    cardView.setCardBackgroundColor(Color.LTGRAY);
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                CardView cardView = (CardView) viewHolder.itemView;
                cardView.setCardBackgroundColor(Color.WHITE);
            }
        });
        itemTouchHelper.attachToRecyclerView(rv_struk_template);
    }

    /**
     * Shows the empty-list placeholder; onWidgetStrukCreated and setData hide it again.
     */
    public void showEmptyData() {
        nodata_temp_struk.setVisibility(View.VISIBLE);
    }

    /**
     * Only stores the values; they reach the screen in setData on the first onStart, so this must
     * be called before the dialog is shown.
     */
    public void setSavedData(ArrayList<TemplateStruk> templateStruks, String nama_template, String id_template) {
        savedTemplateStruks = templateStruks;
        this.id_template = id_template;
        this.nama_template = nama_template;
    }

    /**
     * Copies the saved items into the working list and shows the template name, when setSavedData
     * provided items.
     */
    private void setData() {
        if (savedTemplateStruks != null) {
            list_widget.addAll(savedTemplateStruks);
            adapter.notifyDataSetChanged();
            nodata_temp_struk.setVisibility(View.GONE);

            if (nama_template != null) {
                txt_nama_template.setText(nama_template);
            }

            // A delete option exists only for a template with a digits-only server id.
            if (id_template != null && TextUtils.isDigitsOnly(id_template)) {
                btn_hapus_struk.setVisibility(View.VISIBLE);
                btn_hapus_struk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The id is checked again at click time before the delete confirmation
                        // opens.
                        if (id_template != null && TextUtils.isDigitsOnly(id_template)) {
                            deleteTemplate();
                        }
                    }
                });
            } else {
                // no saved id: saving creates a copy of the template
                btn_simpan_struk.setImageResource(R.drawable.ic_baseline_content_copy_24);
            }
        }
    }
}
