/*
 * Full-screen dialog for editing an app's onboarding screens: up to five images, whether users may
 * skip them, the text of the final button and an on/off switch, all with a live preview pager. The
 * first onStart fetches the saved settings (request code 1), fills path_string and the controls,
 * and only then wires the save button. Saving takes two steps: uploadImage posts local files
 * (request code 2), whose returned URLs replace those paths, then simpanOnboardData posts the
 * settings as JSON (request code 3). path_string is the shared state that the five image slots and
 * the preview button text are redrawn from.
 */
package com.alrozo.TOKO.BRANDING.OnBoard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.alrozo.TOKO.BRANDING.OnBoard.CircleIndicator.CircleIndicator;
import com.alrozo.TOKO.BRANDING.OnBoard.CircleIndicator.ViewPageAdapterOnboard;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AsyncTaskCompleteListener so each HttpRequesterNew started here reports back to
 * onTaskCompleted or onTimeOut, told apart by the request code passed in (1 load, 2 upload, 3
 * save).
 */
public class OnBoardDialog extends DialogFragment implements AsyncTaskCompleteListener {
    CircleIndicator circleIndicator;
    ImagePicker imagePicker;
    /**
     * The five onboard_gambar views are the tappable image slots; they are also held in
     * list_imageview in slot order.
     */
    ImageView simpan_onboard, onboard_gambar1, onboard_gambar2, onboard_gambar3, onboard_gambar4, onboard_gambar5;
    RadioGroup onboard_grup_tipe;
    EditText onboard_txt_mulai;
    TextView onboard_example_skip;
    Button onboard_example_btn;
    ViewPageAdapterOnboard mViewPagerAdapter;
    ViewPager onboard_viewpage_img;
    /**
     * Ordered onboarding images, each entry either an https URL already on the server or a local
     * file path still to upload; entry i is drawn in slot i, so the list stays compact with no
     * gaps.
     */
    private ArrayList<String> path_string;
    Switch switch_onboard_page;
    /**
     * Slot views indexed 0 to 4, matched by index to path_string entries in aturUlangPosisi and
     * onImagePicked.
     */
    private ArrayList<ImageView> list_imageview;
    /**
     * Set once the load request has been sent, so that later onStart calls, such as returning from
     * the picker or pricing screen, do not fetch and append the images again.
     */
    Boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.a_dialog_onboard, container, false);
        ImageButton button_close = v.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        circleIndicator = v.findViewById(R.id.onboard_indicator);
        simpan_onboard = v.findViewById(R.id.simpan_onboard);
        onboard_gambar1 = v.findViewById(R.id.onboard_gambar1);
        onboard_gambar2 = v.findViewById(R.id.onboard_gambar2);
        onboard_gambar3 = v.findViewById(R.id.onboard_gambar3);
        onboard_gambar4 = v.findViewById(R.id.onboard_gambar4);
        onboard_gambar5 = v.findViewById(R.id.onboard_gambar5);
        list_imageview = new ArrayList<>();
        list_imageview.add(onboard_gambar1);
        list_imageview.add(onboard_gambar2);
        list_imageview.add(onboard_gambar3);
        list_imageview.add(onboard_gambar4);
        list_imageview.add(onboard_gambar5);
        onboard_grup_tipe = v.findViewById(R.id.onboard_grup_tipe);
        onboard_txt_mulai = v.findViewById(R.id.onboard_txt_mulai);
        onboard_example_skip = v.findViewById(R.id.onboard_example_skip);
        onboard_viewpage_img = v.findViewById(R.id.onboard_viewpage_img);
        switch_onboard_page = v.findViewById(R.id.switch_onboard_page);
        // Starts empty and is filled by the load response in onTaskCompleted.
        path_string = new ArrayList<>();
        // The adapter receives this fragment, which exposes the live image list through
        // getPath_string.
        mViewPagerAdapter = new ViewPageAdapterOnboard(this);
        onboard_viewpage_img.setAdapter(mViewPagerAdapter);
        onboard_example_btn = v.findViewById(R.id.onboard_example_btn);
        Button info_onboard = v.findViewById(R.id.info_onboard);
        info_onboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 50:77 with 700x1078 is a scale of 14 (50×14, 77×14) and 400x616 is a scale of 8,
                // matching the crop sizes used in showImagePickerDialog.
                new AlertDialog.Builder(getActivity()).setTitle("Ukuran gambar onboard").setMessage("Aspect Ratio gambar yaitu 50:77\nUntuk paket bisnis, gambar akan diresize ke ukuran 700x1078\n\nPada paket lainnya, gambar akan diresize ke ukuran 400x616.").setPositiveButton("Tutup", null).setCancelable(true).show();
            }
        });
        setView();
        return v;
    }

    private void setView() {
        onboard_gambar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first slot is open to every tier, so each tier can set at least one image.
                showImagePicker(0);
            }
        });
        onboard_gambar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second slot is blocked only for the free tier.
                if (GueUtils.tipePremium(getActivity()).equals("free")) {
                    showDialogPremium();
                } else {
                    showImagePicker(1);
                }
            }
        });
        onboard_gambar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slots three to five are blocked for free and lite; any other tier value,
                // including pro and bisnis, opens the picker.
                if (GueUtils.tipePremium(getActivity()).equals("free") || GueUtils.tipePremium(getActivity()).equals("lite")) {
                    showDialogPremium();
                } else {
                    showImagePicker(2);
                }
            }
        });
        onboard_gambar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GueUtils.tipePremium(getActivity()).equals("free") || GueUtils.tipePremium(getActivity()).equals("lite")) {
                    showDialogPremium();
                } else {
                    showImagePicker(3);
                }
            }
        });
        onboard_gambar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GueUtils.tipePremium(getActivity()).equals("free") || GueUtils.tipePremium(getActivity()).equals("lite")) {
                    showDialogPremium();
                } else {
                    showImagePicker(4);
                }
            }
        });
        onboard_grup_tipe.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching between skip and mandatory shows or hides the skip label in the
                // preview.
                invalidateViewEx();
            }
        });
        onboard_txt_mulai.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke updates the preview button when the pager is on the last image.
                invalidateViewEx();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        onboard_viewpage_img.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refreshing on every scroll-state change, including the settle to idle after a
                // swipe, keeps the button label in step with the page finally shown.
                invalidateViewEx();
            }
        });
        onboard_example_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview button only moves through pages when there are images; on the last
                // page it shows the finish toast in place of leaving. Example with three images:
                // on page 2, 2+1 equals the count 3, so the toast shows; on page 0 it scrolls to
                // page 1.
                if (path_string.size() > 0) {
                    if (onboard_viewpage_img.getAdapter() != null) {
                        if (onboard_viewpage_img.getAdapter().getCount() > 0) {
                            if (onboard_viewpage_img.getCurrentItem()+1 == onboard_viewpage_img.getAdapter().getCount()) {
                                Toasty.success(getActivity(), "Onboard selesai, halaman akan dialihkan ke menu utama", Toast.LENGTH_LONG).show();
                            } else {
                                onboard_viewpage_img.setCurrentItem(onboard_viewpage_img.getCurrentItem() + 1, true);
                            }
                        }
                    }
                }
                invalidateViewEx();
            }
        });
        onboard_example_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview only: the skip label shows the same finish toast the last page gives.
                Toasty.success(getActivity(), "Onboard selesai, halaman akan dialihkan ke menu utama", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showDialogPremium() {
        // The limits listed here are the same ones the slot click handlers enforce: free gets slot
        // one, lite slots one and two, other tiers all five.
        new AlertDialog.Builder(getActivity()).setMessage("Paket free maksimal 1 gambar.\nPaket lite maksimal 2 gambar.\nPaket pro dan bisnis dapat upload max 5 gambar").setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent pricing = new Intent(getActivity(), PricingActivity.class);
                startActivity(pricing);
                dialog.dismiss();
            }
        }).setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void invalidateViewEx() {
        // If neither radio button is checked (getCheckedRadioButtonId returns -1), the skip label
        // keeps its current visibility.
        if (onboard_grup_tipe.getCheckedRadioButtonId() == R.id.onboard_radio_skip) {
            onboard_example_skip.setVisibility(View.VISIBLE);
        } else if (onboard_grup_tipe.getCheckedRadioButtonId() == R.id.onboard_radio_wajib) {
            onboard_example_skip.setVisibility(View.INVISIBLE);
        }

        // The custom start text only shows on the last image. With three images, page 2 equals 3-1
        // and shows it; with no images, size-1 is -1, which no page index equals, so the label
        // stays Lanjut.
        if (onboard_viewpage_img.getCurrentItem() == path_string.size() - 1) {
            onboard_example_btn.setText(onboard_txt_mulai.getText().toString());
        } else {
            onboard_example_btn.setText("Lanjut");
        }
    }


    private void showImagePicker(final int posisi) {
        // posisi is a slot index; a slot at or past the list size, or holding an empty string, has
        // no image, so the picker opens directly.
        if (path_string.size() > posisi) {
            if (!path_string.get(posisi).isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Edit Gambar");
                builder.setItems(new String[]{"Hapus Gambar", "Ganti Gambar"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Removing shifts later images down one slot, e.g. [A,B,C] with slot 0
                            // deleted becomes [B,C] with B now in slot 0; aturUlangPosisi then
                            // redraws all slots to match.
                            path_string.remove(posisi);
                            path_string.trimToSize();
                            aturUlangPosisi();
                        } else if (which == 1) {
                            showImagePickerDialog(posisi);
                        }
                    }
                });
                builder.show();
            } else {
                showImagePickerDialog(posisi);
            }
        } else {
            // Tapping an empty slot beyond the list picks a new image, which onImagePicked appends
            // to the end of the list.
            showImagePickerDialog(posisi);
        }
    }

    private void aturUlangPosisi() {
        //reset imageviw
        for (ImageView imageView : list_imageview) {
            // Every slot is first reset to the placeholder, so slots past the end of the list,
            // such as one freed by a delete, stop showing an old image.
            imageView.setImageResource(R.drawable.image);
        }
        //atur ulang
        for (int i = 0; i < path_string.size(); i++) {
            // Uploaded images are loaded from their https URL with a progress placeholder;
            // anything else is treated as a local file and decoded directly. Index i addresses
            // list_imageview, so the list must hold at most five entries.
            if (URLUtil.isHttpsUrl(path_string.get(i))) {
                Picasso.with(getActivity()).load(path_string.get(i)).placeholder(R.drawable.progress_image).into(list_imageview.get(i));
            } else {
                File imgFile = new File(path_string.get(i));
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                list_imageview.get(i).setImageBitmap(myBitmap);
            }
        }
        //atur ulang viewpager
        onboard_viewpage_img.setAdapter(mViewPagerAdapter);
        // The adapter is set again just above and the indicator reattached, so the preview pages
        // and dot count reflect the list after a load, pick or delete.
        circleIndicator.setViewPager(onboard_viewpage_img);
    }

    private void showImagePickerDialog(final int posisi) {
        // The picker receives the fragment registered under tag onboard, which is this dialog when
        // it was shown with that tag.
        imagePicker = new ImagePicker(getActivity(), getActivity().getSupportFragmentManager().findFragmentByTag("onboard"), new OnImagePickedListener() {
            @Override
            public void onImagePicked(Uri imageUri) {
                // The slot shows the picked image at once, but aturUlangPosisi below redraws every
                // slot from the list, so the image lands in its list position.
                ImageView view_update = list_imageview.get(posisi);
                view_update.setImageURI(imageUri);
                try {
                    // A slot that already has an entry is replaced in place. For an empty slot,
                    // get throws IndexOutOfBoundsException and the path is appended. Example: with
                    // one image, picking in slot 3 appends at index 1, and the redraw shows it in
                    // slot 2 while slot 3 returns to the placeholder.
                    if (path_string.get(posisi) != null) {
                        path_string.set(posisi, imageUri.getPath());
                        onboard_viewpage_img.setAdapter(mViewPagerAdapter);
                    }
                } catch (IndexOutOfBoundsException e) {
                    path_string.add(imageUri.getPath());
                }
                aturUlangPosisi();
                invalidateViewEx();
            }
        });
        // The crop keeps the 50:77 aspect ratio and scales output to 700x1078 for bisnis or
        // 400x616 otherwise, as the info dialog describes.
        if (GueUtils.tipePremium(getActivity()).equals("bisnis")) {
            imagePicker.setWithImageCrop(50, 77, 700, 1078, Bitmap.CompressFormat.PNG);
        } else {
            imagePicker.setWithImageCrop(50, 77, 400, 616, Bitmap.CompressFormat.PNG);
        }
        imagePicker.choosePicture(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen dialog theme is applied in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is only available once the dialog exists, which is why sizing is done in
            // onStart and guarded by the null check.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
        if (!loaded) {
            HashMap<String, String> param = new HashMap<>();
            param.put("url", getString(R.string.endpoint) + "toko/branding/get_onboard.php");
            // Request code 1 routes the response to the load branch of onTaskCompleted.
            new HttpRequesterNew(getActivity(), param, 1, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Silahkan tunggu", false);
            loaded = true;
        }
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        if (request_code == 1) {
            try {
                JSONObject jo = new JSONObject(response);
                if (jo.optString("status").equals("ok")) {
                    JSONObject data = jo.getJSONObject("data");
                    // data_json arrives as a string holding JSON, so it is parsed a second time.
                    JSONObject data_json = new JSONObject(data.optString("data_json"));
                    if (data_json.has("data_onboard")) {
                        JSONArray jsonArray = data_json.getJSONArray("data_onboard");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Empty strings in the stored array are skipped so the image list
                            // stays compact.
                            if (!jsonArray.optString(i).equals("")) {
                                path_string.add(jsonArray.optString(i));
                            }
                        }
                    }
                    // Missing keys fall back to inactive, mandatory and Mulai Aplikasi; these are
                    // the same keys simpanOnboardData writes.
                    switch_onboard_page.setChecked(data_json.optBoolean("aktif", false));
                    if (data_json.optBoolean("skip", false)) {
                        onboard_grup_tipe.check(R.id.onboard_radio_skip);
                    } else {
                        onboard_grup_tipe.check(R.id.onboard_radio_wajib);
                    }
                    onboard_txt_mulai.setText(data_json.optString("text", "Mulai Aplikasi"));
                    aturUlangPosisi();
                }
                // The save handler is attached only here, after the load response has been parsed,
                // so saving is unavailable until request 1 completes. It is attached even when the
                // status is not ok, but not when an exception is thrown earlier in this block.
                simpan_onboard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadImage();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (request_code == 2) {
            // The i-th URL returned by the upload replaces the i-th path that is not https and
            // whose file still exists (the files uploadImage sent), in list order. A null entry
            // keeps the local path, which simpanOnboardData then drops.
            // The save still runs when the upload status is not ok.
            try {
                JSONObject jo = new JSONObject(response);
                if (jo.optString("status").equals("ok")) {
                    JSONArray jsonArray = jo.optJSONArray("data");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            ArrayList<Integer> item_update = new ArrayList<>();
                            for (int i = 0; i < path_string.size(); i++) {
                                // Example: list [https A, /x.png, https B, /y.png] gives
                                // item_update [1,3]; data ["https C", null] turns the list into
                                // [A, C, B, /y.png], and the save then drops /y.png.
                                if (!URLUtil.isHttpsUrl(path_string.get(i)) && new File(path_string.get(i)).exists()) {
                                    item_update.add(i);
                                }
                            }
                            if (item_update.size() > 0) {
                                for (int i = 0; i < item_update.size(); i++) {
                                    if (!jsonArray.isNull(i)) {
                                        path_string.set(item_update.get(i), jsonArray.optString(i));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // The size message is shown for any upload status other than ok.
                    Toasty.error(getActivity(), "Gambar anda gagal diupload karena size terlalu besar", Toast.LENGTH_LONG).show();
                }
                // The save runs on both upload outcomes; local paths still in the list are removed
                // there.
                simpanOnboardData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request_code == 3) {
            try {
                // Request code 3 carries the save result; any exception here is swallowed and no
                // message is shown.
                boolean status = GueUtils.cekStatusRespon(response);
                if (status) {
                    Toasty.success(getActivity(), "Perubahan berhasil disimpan").show();
                } else {
                    Toasty.error(getActivity(), "Perubahan gagal disimpan, coba tutup aplikasi dan buka kembali", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }
        }
    }

    private void simpanOnboardData() {
        // keep only images that are already uploaded (https urls)
        Iterator<String> iterator = path_string.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            // Drops every entry that is not a valid https URL, so files that failed to upload or
            // no longer exist are removed from the list before saving.
            if (!URLUtil.isValidUrl(path) || !URLUtil.isHttpsUrl(path)) {
                iterator.remove();
            }
        }
        if (path_string != null) {
            try {
                JSONObject obj = new JSONObject();
                // Keys match those the load branch reads, so saved settings come back unchanged on
                // the next open.
                obj.put("aktif", switch_onboard_page.isChecked());
                obj.put("data_onboard", new JSONArray(path_string));
                obj.put("skip", onboard_grup_tipe.getCheckedRadioButtonId() == R.id.onboard_radio_skip);
                // An empty start text is saved as Mulai Aplikasi, the same default the load branch
                // uses.
                obj.put("text", !TextUtils.isEmpty(onboard_txt_mulai.getText().toString()) ? onboard_txt_mulai.getText().toString() : "Mulai Aplikasi");
                HashMap<String, String> param = new HashMap<>();
                param.put("url", getString(R.string.endpoint) + "toko/branding/simpan_onboard.php");
                param.put("data_json", obj.toString());
                // Request code 3 routes the save result back to onTaskCompleted.
                new HttpRequesterNew(getActivity(), param, 3, this);
                GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan data...", false);
            } catch (Exception e) {

            }
        }
    }


    private void uploadImage() {
        if (path_string != null) {
            // With no images, save does nothing at all: neither upload nor the settings request
            // runs.
            if (path_string.size() > 0) {
                // Up to five images are accepted, one per slot; a larger list sends nothing.
                if (path_string.size() < 6) {
                    ArrayList<String> path_need_upload = new ArrayList<>();
                    for (String img : path_string) {
                        // Only local paths whose file exists are uploaded; https entries are
                        // already on the server.
                        if (!URLUtil.isHttpsUrl(img)) {
                            File fileCheck = new File(img);
                            if (fileCheck.exists()) {
                                path_need_upload.add(img);
                            }
                        }
                    }
                    if (path_need_upload.size() > 0) {
                        HashMap<String, String> paramz = new HashMap<>();
                        paramz.put("url", GueUtils.getImageProcesor(getActivity()) + "add_onboard.php");
                        paramz.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                        paramz.put("id_client", GueUtils.id_client(getActivity()));
                        for (int i = 0; i < path_need_upload.size(); i++) {
                            // Files are sent as filename0, filename1 and so on in list order; the
                            // upload branch of onTaskCompleted relies on this order to match
                            // returned URLs to paths.
                            paramz.put("filename" + i, path_need_upload.get(i));
                        }
                        new HttpRequesterNew(getActivity(), paramz, 2, this);
                        // A longer message is shown when more than two files go in one request.
                        if (path_need_upload.size() > 2) {
                            GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Sedang mengupload gambar...\n\nAnda mengupload beberapa file gambar sekaligus, apabila terjadi gagal upload, coba upload gambar satu per satu.", false);
                        } else {
                            GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Sedang mengupload gambar...", false);
                        }
                    } else {
                        // When nothing needs uploading, the settings are saved directly without
                        // request 2.
                        simpanOnboardData();
                    }
                }
            }
        }
    }

    /**
     * imagePicker is only assigned in showImagePickerDialog; a dialog recreated while the picker
     * was open has none, and the result is then dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (imagePicker != null) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runtime permission results are passed on to the picker created in showImagePickerDialog.
        imagePicker.handlePermission(requestCode, grantResults);
    }

    public ArrayList<String> getPath_string() {
        // Returns the live list itself, so changes made through it show up in this dialog's state.
        return path_string;
    }

    @Override
    public void onTimeOut(int request_code) {
        // Any request code that times out, whether load, upload or save, warns the user and closes
        // the dialog.
        Toasty.warning(getActivity(), "Silahkan coba kembali").show();
        dismiss();
    }
}
