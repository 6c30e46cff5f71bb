/*
 * Builds one receipt template row of a chosen TemplateTipe and hands the finished TemplateStruk to
 * a WidgetStrukCallback. setTemplateTipe must run before the dialog is used: it looks up the
 * shared views, and setView then reveals only the section that type needs and wires the OK and
 * Batal buttons. setCallback must run before OK is pressed, and setDialogCreateTemplate before a
 * picture is tapped or a GAMBAR row is saved. On OK, a type-specific simpan method checks the
 * inputs, fills a TemplateStruk, passes it on and dismisses. Rows with no inputs go straight to
 * the callback, and uploaded pictures return later through setUploadedUrlImage.
 */
package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

public class DialogWidgetStruk extends Dialog{

    /**
     * Root of the inflated dialog_widgetstruk layout; setView looks up each type's section under
     * it.
     */
    View inflatedView;
    /**
     * Read by setView to choose which section to show, and read again when OK is clicked to choose
     * the simpan method.
     */
    TemplateTipe templateTipe;
    WidgetStrukCallback widgetStrukCallback;
    LinearLayout linier_widget_struk_option, linier_widget_struk_teks, linier_widget_struk_opsi_spinner;
    RadioGroup radiogrup_widget_struk_alignment, radiogrup_widget_struk_size;
    CheckBox check_widget_struk_bold, check_widget_struk_underline;
    EditText edit_widget_struk_teks;
    /**
     * Only looked up for JUDUL_DAN_TEKS, so it stays null for every other type; the spinner
     * listener checks for that null before touching it.
     */
    EditText edit_widget_struk_teks_judul;
    TextView txt_widget_struk_judul;
    LinearLayout linier_widget_struk_teks_judul;
    Spinner spinner_widget_struk;
    TextView txt_widget_struk_no_action;
    Button btn_widget_struk_ok, btn_widget_struk_batal;
    LinearLayout linier_widget_struk_image;
    ImageView img_override_transaksi;
    Switch switch_widget_struk_icon;
    /**
     * Picture picked for a GAMBAR row; stays null until the picker returns, and while it is null
     * simpanImageStruk starts no upload.
     */
    Uri uri_image;
    /**
     * Host dialog that supplies the activity for the image picker and carries out picture uploads.
     */
    DialogCreateTemplate dialogCreateTemplate;

    public DialogWidgetStruk(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, otherwise the window
        // rejects the request.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        inflatedView = getLayoutInflater().inflate(R.layout.dialog_widgetstruk, null);
        setContentView(inflatedView);
        // A transparent window background means only the inflated layout is drawn, without the
        // default dialog background behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Call once before showing: it stores the type, looks up the views several types share, and
     * then lets setView build the type's section and attach the button listeners.
     */
    public void setTemplateTipe(TemplateTipe templateTipe){
        this.templateTipe = templateTipe;

        linier_widget_struk_option = findViewById(R.id.linier_widget_struk_option);
        radiogrup_widget_struk_alignment = findViewById(R.id.radiogrup_widget_struk_alignment);
        radiogrup_widget_struk_size = findViewById(R.id.radiogrup_widget_struk_size);
        check_widget_struk_bold = findViewById(R.id.check_widget_struk_bold);
        check_widget_struk_underline = findViewById(R.id.check_widget_struk_underline);
        btn_widget_struk_ok = findViewById(R.id.btn_widget_struk_ok);
        btn_widget_struk_batal = findViewById(R.id.btn_widget_struk_batal);

        txt_widget_struk_judul = findViewById(R.id.txt_widget_struk_judul);

        // The free-text row is looked up here rather than in setView because TEKS_BEBAS shows it
        // and the spinner listener toggles it for JUDUL_DAN_TEKS and QR_CODE.
        linier_widget_struk_teks = inflatedView.findViewById(R.id.linier_widget_struk_teks);
        edit_widget_struk_teks = inflatedView.findViewById(R.id.edit_widget_struk_teks);

        setView();
    }

    public void setCallback(WidgetStrukCallback widgetStrukCallback){
        this.widgetStrukCallback = widgetStrukCallback;
    }

    /**
     * Each case makes visible only the section its type needs, and any section not touched keeps
     * its layout visibility. Views a case does not look up stay null, so other methods reach them
     * only for the matching type.
     */
    private void setView(){
        switch (templateTipe){
            case TEKS_BEBAS:
                linier_widget_struk_teks.setVisibility(View.VISIBLE);

                linier_widget_struk_option = inflatedView.findViewById(R.id.linier_widget_struk_option);
                linier_widget_struk_option.setVisibility(View.VISIBLE);
                break;

            case JUDUL_DAN_TEKS:
                linier_widget_struk_teks_judul = inflatedView.findViewById(R.id.linier_widget_struk_teks_judul);
                linier_widget_struk_teks_judul.setVisibility(View.VISIBLE);
                edit_widget_struk_teks_judul = inflatedView.findViewById(R.id.edit_widget_struk_teks_judul);

                linier_widget_struk_opsi_spinner = inflatedView.findViewById(R.id.linier_widget_struk_opsi_spinner);
                linier_widget_struk_opsi_spinner.setVisibility(View.VISIBLE);
                spinner_widget_struk = findViewById(R.id.spinner_widget_struk);

                // Alignment is set to kiri and the group is hidden, so the user cannot change it
                // and every title-and-text row is saved with alignment "left".
                linier_widget_struk_option.setVisibility(View.VISIBLE);
                radiogrup_widget_struk_alignment.check(R.id.radio_widget_struk_alignment_kiri);
                radiogrup_widget_struk_alignment.setVisibility(View.GONE);

                // Runs after the spinner and the title field are found, because it sets the
                // spinner's adapter and its listener reads edit_widget_struk_teks_judul.
                initializeSpinner();
                break;
            // QR rows show only the option spinner and no style options, so a saved QR row keeps
            // TemplateStruk's default alignment, size, bold and underline.
            case QR_CODE:
                linier_widget_struk_opsi_spinner = inflatedView.findViewById(R.id.linier_widget_struk_opsi_spinner);
                linier_widget_struk_opsi_spinner.setVisibility(View.VISIBLE);
                spinner_widget_struk = findViewById(R.id.spinner_widget_struk);
                initializeSpinner();
                break;
            // BARIS_BARU, TRANSAKSI and GARIS_DATAR take no input; their message tells the user
            // that OK alone adds the row.
            case BARIS_BARU:
                txt_widget_struk_no_action = inflatedView.findViewById(R.id.txt_widget_struk_no_action);
                txt_widget_struk_no_action.setVisibility(View.VISIBLE);
                txt_widget_struk_no_action.setText("Klik OK untuk menambahkan baris baru");
                break;
            case TRANSAKSI:
                txt_widget_struk_no_action = inflatedView.findViewById(R.id.txt_widget_struk_no_action);
                txt_widget_struk_no_action.setVisibility(View.VISIBLE);
                txt_widget_struk_no_action.setText("Klik OK untuk menambahkan data transaksi");
                break;
            case GARIS_DATAR:
                txt_widget_struk_no_action = inflatedView.findViewById(R.id.txt_widget_struk_no_action);
                txt_widget_struk_no_action.setVisibility(View.VISIBLE);
                txt_widget_struk_no_action.setText("Klik OK untuk menambahkan garis datar pada struk.");
                break;
            case GAMBAR:
                linier_widget_struk_image = inflatedView.findViewById(R.id.linier_widget_struk_image);
                linier_widget_struk_image.setVisibility(View.VISIBLE);

                img_override_transaksi = inflatedView.findViewById(R.id.img_override_transaksi);
                switch_widget_struk_icon = inflatedView.findViewById(R.id.switch_widget_struk_icon);

                // Tapping the preview opens the picker only while the app-icon switch is off. With
                // the switch on, simpanImageStruk saves an "icon" row and ignores any picked
                // picture.
                img_override_transaksi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (switch_widget_struk_icon.isChecked()){
                            Toasty.info(getContext(), "Matikan switch 'Gunakan icon aplikasi' untuk mengupload gambar", Toast.LENGTH_LONG).show();
                        } else {
                            showDialogPilihGambar();
                        }
                    }
                });

                break;
        }

        // Cancel only closes the dialog; no callback fires, so the host's list is unchanged.
        btn_widget_struk_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Types without inputs are passed on as a bare TemplateStruk and close at once. The simpan
        // methods dismiss only after their checks pass, so the dialog stays open to show the
        // error.
        btn_widget_struk_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (templateTipe){
                    case TEKS_BEBAS:
                        simpanTextBebas();
                        break;

                    case JUDUL_DAN_TEKS:
                        simpanTextJudul();
                        break;

                    case QR_CODE:
                        simpanQRcode();
                        break;

                    case BARIS_BARU:
                        widgetStrukCallback.onWidgetStrukCreated(new TemplateStruk(templateTipe));
                        dismiss();
                        break;
                    case TRANSAKSI:
                        widgetStrukCallback.onWidgetStrukCreated(new TemplateStruk(templateTipe));
                        dismiss();
                        break;
                    case GARIS_DATAR:
                        widgetStrukCallback.onWidgetStrukCreated(new TemplateStruk(templateTipe));
                        dismiss();
                        break;
                    case GAMBAR:
                        // May leave the dialog open while the host uploads the picture;
                        // setUploadedUrlImage finishes the row.
                        simpanImageStruk();
                        break;
                }

            }
        });
    }

    // ------------------------- CAMERA ---------------------------------------
    ImagePicker imagePicker;

    /**
     * This uses the host's activity, so setDialogCreateTemplate must have been called before the
     * image is tapped. The picked Uri is kept for simpanImageStruk and the preview shows it at
     * once.
     */
    private void showDialogPilihGambar() {
        // A new picker is made on every tap and kept in a field, which getImagePicker returns.
        imagePicker = new ImagePicker(dialogCreateTemplate.getActivity(), null, new OnImagePickedListener() {
            @Override
            public void onImagePicked(Uri imageFile) {
                img_override_transaksi.setImageURI(imageFile);
                uri_image = imageFile;
            }
        });
        imagePicker.setCropFree(400, 400);
        imagePicker.choosePicture(true);
    }

    /**
     * Returns null until the picture has been tapped at least once with the icon switch off.
     */
    protected ImagePicker getImagePicker() {
        return imagePicker;
    }

    // ------------------------- CAMERA ---------------------------------------

    private void simpanQRcode(){
        // Position 5 is "Kostum teks": only then is the free text required and stored. Every other
        // position saves just the option index, e.g. position 0 stores pilihan_opsi 0 with text
        // left null.
        if (spinner_widget_struk.getSelectedItemPosition() == 5){
            if (TextUtils.isEmpty(edit_widget_struk_teks.getText().toString())){
                edit_widget_struk_teks.setError("Masukkan teks anda disini");
                edit_widget_struk_teks.requestFocus();
            } else {
                TemplateStruk templateStruk = new TemplateStruk(TemplateTipe.QR_CODE);
                templateStruk.setPilihan_opsi(spinner_widget_struk.getSelectedItemPosition());
                templateStruk.setText(edit_widget_struk_teks.getText().toString());

                widgetStrukCallback.onWidgetStrukCreated(templateStruk);
                dismiss();
            }
        } else {
            TemplateStruk templateStruk = new TemplateStruk(TemplateTipe.QR_CODE);
            templateStruk.setPilihan_opsi(spinner_widget_struk.getSelectedItemPosition());

            widgetStrukCallback.onWidgetStrukCreated(templateStruk);
            dismiss();
        }
    }

    /**
     * Rows store the selected position, not the label, and Recycler_TemplateStruk.getDataPilihan
     * turns it back into text from a list in the same order, so both lists must stay aligned.
     */
    private void initializeSpinner(){
        String[] items = new String[]{"Link Invoice", "Nomor Pembayaran", "Catatan", "Resi/token", "Tanggal Transaksi",
        "Kostum teks", "Data Pascabayar/PLN prabayar", "Nama Toko"};
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, items);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_widget_struk.setAdapter(spinnerArrayAdapter);

        // Only position 5 shows the free-text row. Positions 5 and 7 both change the title field,
        // and any other position hides the text row and empties the title, so a title typed before
        // switching options is lost.
        spinner_widget_struk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 5){
                    linier_widget_struk_teks.setVisibility(View.VISIBLE);
                    if (edit_widget_struk_teks_judul != null){
                        edit_widget_struk_teks_judul.setEnabled(true);
                        edit_widget_struk_teks_judul.setText("");
                    }
                } else if (position == 7)
                {
                    // Pilihan "Nama Toko": judul diisi "Nama Aplikasi" dan dikunci
                    if (edit_widget_struk_teks_judul != null){
                        // A locked, pre-filled title also keeps simpanTextJudul's non-empty check
                        // satisfied for this option.
                        edit_widget_struk_teks_judul.setText("Nama Aplikasi");
                        edit_widget_struk_teks_judul.setEnabled(false);
                    }
                } else {
                    linier_widget_struk_teks.setVisibility(View.GONE);
                    if (edit_widget_struk_teks_judul != null){
                        edit_widget_struk_teks_judul.setEnabled(true);
                        edit_widget_struk_teks_judul.setText("");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * The title is always required, and the free text is required and stored only for option 5.
     * Both branches build the same styled row with the option index and title; alignment comes out
     * "left" because setView fixed the hidden group to kiri.
     */
    private void simpanTextJudul(){
        if (TextUtils.isEmpty(edit_widget_struk_teks_judul.getText().toString())){
            edit_widget_struk_teks_judul.setError("Masukkan teks anda disini");
            edit_widget_struk_teks_judul.requestFocus();
        } else if (spinner_widget_struk.getSelectedItemPosition() == 5){
            if (TextUtils.isEmpty(edit_widget_struk_teks.getText().toString())){
                edit_widget_struk_teks.setError("Masukkan teks anda disini");
                edit_widget_struk_teks.requestFocus();
            } else {
                TemplateStruk templateStruk = new TemplateStruk(TemplateTipe.JUDUL_DAN_TEKS);

                if (radiogrup_widget_struk_alignment.getCheckedRadioButtonId() == R.id.radio_widget_struk_alignment_kiri){
                    templateStruk.setAlignments("left");
                } else if (radiogrup_widget_struk_alignment.getCheckedRadioButtonId() == R.id.radio_widget_struk_alignment_kanan){
                    templateStruk.setAlignments("right");
                } else {
                    templateStruk.setAlignments("center");
                }

                templateStruk.setUnderline(check_widget_struk_underline.isChecked());
                templateStruk.setBold(check_widget_struk_bold.isChecked());

                // Any size choice other than the normal radio, including no choice, is saved as
                // "big".
                if (radiogrup_widget_struk_size.getCheckedRadioButtonId() == R.id.radio_widget_struk_size_normal){
                    templateStruk.setFont_size("normal");
                } else {
                    templateStruk.setFont_size("big");
                }

                templateStruk.setPilihan_opsi(spinner_widget_struk.getSelectedItemPosition());
                templateStruk.setText(edit_widget_struk_teks.getText().toString());
                templateStruk.setJudul(edit_widget_struk_teks_judul.getText().toString());

                widgetStrukCallback.onWidgetStrukCreated(templateStruk);
                dismiss();
            }
        } else {
            TemplateStruk templateStruk = new TemplateStruk(TemplateTipe.JUDUL_DAN_TEKS);

            if (radiogrup_widget_struk_alignment.getCheckedRadioButtonId() == R.id.radio_widget_struk_alignment_kiri){
                templateStruk.setAlignments("left");
            } else if (radiogrup_widget_struk_alignment.getCheckedRadioButtonId() == R.id.radio_widget_struk_alignment_kanan){
                templateStruk.setAlignments("right");
            } else {
                templateStruk.setAlignments("center");
            }

            templateStruk.setUnderline(check_widget_struk_underline.isChecked());
            templateStruk.setBold(check_widget_struk_bold.isChecked());

            if (radiogrup_widget_struk_size.getCheckedRadioButtonId() == R.id.radio_widget_struk_size_normal){
                templateStruk.setFont_size("normal");
            } else {
                templateStruk.setFont_size("big");
            }

            templateStruk.setPilihan_opsi(spinner_widget_struk.getSelectedItemPosition());
            templateStruk.setJudul(edit_widget_struk_teks_judul.getText().toString());

            widgetStrukCallback.onWidgetStrukCreated(templateStruk);
            dismiss();
        }
    }

    /**
     * The free text is required. Alignment, bold, underline and size are then read from the option
     * section: an unchecked alignment group returns -1 and falls through to "center", and any size
     * but normal becomes "big".
     */
    private void simpanTextBebas(){
        if (TextUtils.isEmpty(edit_widget_struk_teks.getText().toString())){
            edit_widget_struk_teks.setError("Masukkan teks anda disini");
            edit_widget_struk_teks.requestFocus();
        } else {
            TemplateStruk templateStruk = new TemplateStruk(TemplateTipe.TEKS_BEBAS, edit_widget_struk_teks.getText().toString());
            if (radiogrup_widget_struk_alignment.getCheckedRadioButtonId() == R.id.radio_widget_struk_alignment_kiri){
                templateStruk.setAlignments("left");
            } else if (radiogrup_widget_struk_alignment.getCheckedRadioButtonId() == R.id.radio_widget_struk_alignment_kanan){
                templateStruk.setAlignments("right");
            } else {
                templateStruk.setAlignments("center");
            }

            templateStruk.setUnderline(check_widget_struk_underline.isChecked());
            templateStruk.setBold(check_widget_struk_bold.isChecked());

            if (radiogrup_widget_struk_size.getCheckedRadioButtonId() == R.id.radio_widget_struk_size_normal){
                templateStruk.setFont_size("normal");
            } else {
                templateStruk.setFont_size("big");
            }

            widgetStrukCallback.onWidgetStrukCreated(templateStruk);
            dismiss();
        }
    }

    /**
     * Needed before a GAMBAR row is used, because tapping the picture and saving it both reach
     * into this host.
     */
    public void setDialogCreateTemplate(DialogCreateTemplate dialogCreateTemplate) {
        this.dialogCreateTemplate = dialogCreateTemplate;
    }

    /**
     * With the icon switch on, the row is saved with text "icon" and the dialog closes. Otherwise
     * a picked picture goes to the host's uploadGambar and the dialog stays open; with nothing
     * picked, OK does nothing.
     */
    private void simpanImageStruk(){
        if (switch_widget_struk_icon.isChecked()){
            widgetStrukCallback.onWidgetStrukCreated(new TemplateStruk(TemplateTipe.GAMBAR, "icon"));
            dismiss();
        } else {
            if (uri_image != null){
                dialogCreateTemplate.uploadGambar(uri_image);
            }
        }
    }

    /**
     * Completes an uploaded GAMBAR row: text "url" marks it and the address is stored in judul,
     * which the list preview loads when it is an https URL.
     */
    public void setUploadedUrlImage(String url) {
        TemplateStruk templateStruk = new TemplateStruk(TemplateTipe.GAMBAR, "url");
        templateStruk.setJudul(url);
        widgetStrukCallback.onWidgetStrukCreated(templateStruk);
        dismiss();
    }
}
