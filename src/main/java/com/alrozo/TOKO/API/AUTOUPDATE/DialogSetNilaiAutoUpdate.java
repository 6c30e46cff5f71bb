/*
 * A dialog for viewing, setting or deleting an automatic price-change rule (a fixed amount or a
 * percentage) for one provider, covering one product, several products or all products. The caller
 * constructs it, calls initView with a ClassSettingAutoUpdate, and may then call getDataProvider
 * to load the stored rule; initView must come first because it looks up every view used later.
 * Typing in the field updates a price simulation. Saving or deleting posts to an endpoint through
 * HttpRequesterNew, and onTaskCompleted handles the reply by request code (1 for save or delete, 2
 * for load). The OnSettingUpdated listener hears about each save and cancel.
 */
package com.alrozo.TOKO.API.AUTOUPDATE;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

public class DialogSetNilaiAutoUpdate extends Dialog implements AsyncTaskCompleteListener {
    Activity activity;
    View inflatedView;
    TextView judul_setnilai_update, judul_setnilai_namaproduk, txt_simulasi_update;
    Button btn_set_nilai_update, btn_hapus_nilai_update;
    EditTextCurrency edittext_nilai_update;
    RadioButton radio_autoupdate_tetap, radio_autoupdate_persen;
    
    /**
     * The setting being edited. Saving, deleting and loading all read it, and saving and loading
     * change its type and value in place, so the caller's object holds the new values after a
     * save.
     */
    ClassSettingAutoUpdate provider;
    /**
     * Gets settingNew after a successful save or delete and onCancel when the dialog is cancelled.
     * It should be set before either can happen.
     */
    OnSettingUpdated onSettingUpdated;
    
    public void setOnSettingUpdated(OnSettingUpdated onSettingUpdated) {
        this.onSettingUpdated = onSettingUpdated;
    }
    
    public DialogSetNilaiAutoUpdate(Activity activity) {
        super(activity);
        this.activity=activity;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflatedView=getLayoutInflater().inflate(R.layout.dialog_nilai_autoupdate, null);
        setContentView(inflatedView);
        
        // The transparent window background leaves only the inflated layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
    }
    
    /**
     * Binds the views, wires the listeners and fills the form from the provider's stored type and
     * value. getDataProvider, setJudul and every listener depend on the views bound here.
     */
    public void initView(ClassSettingAutoUpdate provider) {
        this.provider=provider;
        btn_set_nilai_update=(Button) inflatedView.findViewById(R.id.btn_set_nilai_update);
        txt_simulasi_update=(TextView) inflatedView.findViewById(R.id.txt_simulasi_update);
        edittext_nilai_update=(EditTextCurrency) inflatedView.findViewById(R.id.edittext_nilai_update);
        radio_autoupdate_tetap=(RadioButton) inflatedView.findViewById(R.id.radio_autoupdate_tetap);
        radio_autoupdate_persen=(RadioButton) inflatedView.findViewById(R.id.radio_autoupdate_persen);
        judul_setnilai_update=(TextView) inflatedView.findViewById(R.id.judul_setnilai_update);
        btn_hapus_nilai_update=(Button) inflatedView.findViewById(R.id.btn_hapus_nilai_update);
        
        judul_setnilai_update.setText("Set Nilai "+provider.getProvider());
        judul_setnilai_namaproduk=(TextView) inflatedView.findViewById(R.id.judul_setnilai_namaproduk);
        
        
        // This listener fires only when the percent button changes state. Checking it switches the
        // field to decimal percent input, and unchecking it switches back to currency input.
        radio_autoupdate_persen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    edittext_nilai_update.setIsDesimal("Input dalam % (desimal)");
                } else {
                    edittext_nilai_update.setIsCurrency("Nilai tetap dalam Rp");
                }
                
            }
        });
        
        // Redraws the simulation text after each edit, so the user sees the resulting shop price
        // before saving.
        edittext_nilai_update.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
    
    
    
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
        
        
            }
    
            @Override
            public void afterTextChanged(Editable editable) {
                // default price used for the simulation when the provider has none
                Integer harga_provider=20000;
                // The provider's price is a string and replaces the default 20000 whenever it is
                // present.
                if(DialogSetNilaiAutoUpdate.this.provider!=null) {
                    if(DialogSetNilaiAutoUpdate.this.provider.getHarga()!=null)
                        harga_provider=Integer.parseInt(DialogSetNilaiAutoUpdate.this.provider.getHarga());
                    
                }
                    if(radio_autoupdate_persen.isChecked()) {
                        // Percent values of 101 or more leave the last simulation text unchanged.
                        if(!edittext_nilai_update.getText().toString().equals("") && edittext_nilai_update.getCleanDoubleValue()<101) {
                            // The percentage is added on top of the base price and the result is
                            // truncated to an int. For example, 20000 at 10% gives
                            // (int)(20000*10/100)+20000 = 22000.
                            int harga=(int)(harga_provider*edittext_nilai_update.getCleanDoubleValue()/100)+harga_provider;
                            
                            txt_simulasi_update.setText("Simulasi:\n\n" +
                                    "Harga dari provider PPOB senilai "+GueUtils.getAngkaHarga(harga_provider)+", jika nilai perubahan sebesar "+String.valueOf(edittext_nilai_update.getCleanDoubleValue())+"%, maka harga produk di alroZo akan menjadi "+GueUtils.getAngkaHarga(harga));
                            
                        }
                    } else {
                        // In fixed mode the amount is simply added, so 20000 with 500 gives 20500.
                        if(!edittext_nilai_update.getText().toString().equals("")) {
                            txt_simulasi_update.setText("Simulasi:\n\n" +
                                    "Harga dari PPOB senilai "+GueUtils.getAngkaHarga(harga_provider)+", jika nilai perubahan sebesar "+GueUtils.getAngkaHarga(edittext_nilai_update.getCleanIntValueString())+", maka harga produk di alroZo akan menjadi "+GueUtils.getAngkaHarga(harga_provider+edittext_nilai_update.getCleanIntValue()));
                        }
                    }
            }
        });
        
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The listener is told before the dialog closes.
                onSettingUpdated.onCancel();
                dismiss();
            }
        });
        btn_set_nilai_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
    
                // An empty field shows an error and sends no request.
                if(!edittext_nilai_update.getText().toString().equals("")) {
                    
                    
                    // The type and value are written into the provider before the endpoint is
                    // chosen. They stay changed even when the handler later returns without
                    // sending a request.
                    DialogSetNilaiAutoUpdate.this.provider.setTipe_perubahan(radio_autoupdate_persen.isChecked()?"persen":"tetap");
                    DialogSetNilaiAutoUpdate.this.provider.setNilai(radio_autoupdate_persen.isChecked()?String.valueOf(edittext_nilai_update.getCleanDoubleValue()):edittext_nilai_update.getCleanIntValueString());
                    
                    //INITIALIZE KEY VALUE PAIR
                    
                    HashMap<String, String> params=new HashMap<String, String>();
                    // The endpoint depends on the product list. With more than one id, the multi
                    // endpoint gets the list's toString form. With one id or none, the single
                    // endpoint is used if there is a product id, and otherwise nothing is sent.
                    // With no list at all, the rule is saved globally for the provider and no
                    // id_barang is sent.
                    if (DialogSetNilaiAutoUpdate.this.provider.getListIdBarang()!=null) {
                        if(DialogSetNilaiAutoUpdate.this.provider.getListIdBarang().size()>1) {
                            params.put("url", getContext().getString(R.string.endpoint)+"toko/api/autoupdate/simpan_multi.php");
                            params.put("id_barang", DialogSetNilaiAutoUpdate.this.provider.getListIdBarang().toString());
                        } else if(DialogSetNilaiAutoUpdate.this.provider.getId_barang()!=null) {
                            params.put("url", getContext().getString(R.string.endpoint)+"toko/api/autoupdate/simpan_single.php");
                            params.put("id_barang", DialogSetNilaiAutoUpdate.this.provider.getId_barang());
                        } else return;
    
                    } else {
                        params.put("url", getContext().getString(R.string.endpoint) + "toko/api/autoupdate/simpan_global.php");
                    }
                    params.put("provider", DialogSetNilaiAutoUpdate.this.provider.getProvider());
                    params.put("tipe", DialogSetNilaiAutoUpdate.this.provider.getTipe_perubahan());
                    params.put("nilai", DialogSetNilaiAutoUpdate.this.provider.getNilai());
                    
                
                    //instantiate the class HttpRequesterNew
                    new HttpRequesterNew(activity, params, 1, DialogSetNilaiAutoUpdate.this);
                    // Request code 1 sends the reply to the save branch of onTaskCompleted.
                    GueUtils.showSimpleProgressDialog(getContext());
                } else {
                    edittext_nilai_update.setError("Silahkan masukkan nilai");
                    edittext_nilai_update.requestFocus();
                }
                

            }
        });
        // Deletion always goes to the single-product endpoint with a "hapus" flag. It uses request
        // code 1, so a success is reported through settingNew just like a save.
        btn_hapus_nilai_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                //INITIALIZE KEY VALUE PAIR
    
                HashMap<String, String> params=new HashMap<String, String>();
                params.put("url", getContext().getString(R.string.endpoint)+"toko/api/autoupdate/simpan_single.php");
                params.put("id_barang", DialogSetNilaiAutoUpdate.this.provider.getId_barang());
                params.put("hapus", "hapus");
                params.put("provider", DialogSetNilaiAutoUpdate.this.provider.getProvider());
                
    
                //instantiate the class HttpRequesterNew
                new HttpRequesterNew(activity, params, 1, DialogSetNilaiAutoUpdate.this);
                GueUtils.showSimpleProgressDialog(getContext());
            }
        });
    
 
        // Pre-fills the form. A stored percent value is shown with two decimals, for example
        // "12.5" becomes "12.50". Any other type, including a missing one, is treated as a fixed
        // amount.
        if(provider!=null)
            {
                if (provider.getTipe_perubahan()!=null && provider.getTipe_perubahan().equals("persen"))
                   {
                      radio_autoupdate_persen.setChecked(true);
                      Double nilai_double = Double.parseDouble(provider.getNilai());
                      edittext_nilai_update.setText(String.format("%.2f", nilai_double));
                   } else
                   {
                       radio_autoupdate_tetap.setChecked(true);
                       edittext_nilai_update.setText(provider.getNilai());
                   }
             }

    }
    
    
    
 
    
    /**
     * Handles replies from both requests this dialog sends.
     */
    @Override
    public void onTaskCompleted(String response, int whichAct) {
    
        if(whichAct==1) {
            
            // On success the listener gets the same provider object that was changed before the
            // request, and the dialog closes. On failure the dialog stays open.
            if(GueUtils.cekStatusRespon(response)) {
                Toasty.success(getContext(), "Perubahan berhasil disimpan", Toast.LENGTH_LONG).show();

                onSettingUpdated.settingNew(provider);
                dismiss();
            }
        }
    
        // Load reply: the stored rule is in data.auto_update as a JSON string.
        if(whichAct==2) {
    
            try {
                JSONObject objectSettingNew = new JSONObject(response);
                if (objectSettingNew.optString("status").equals("ok")) {
                    
                    JSONObject objectData = objectSettingNew.getJSONObject("data");
    
    
                    // An empty string or the literal "null" means no rule is stored, and the form
                    // keeps the values from initView.
                    if(!objectData.optString("auto_update").equals("") && !objectData.optString("auto_update").equals("null")){
    
                        JSONObject objectOverriddenData=new JSONObject(objectData.optString("auto_update"));
                        
                        if(provider!=null)
                        {
                            // The loaded rule overwrites the provider's type and value, and the
                            // form is refilled the same way as in initView.
                            provider.setTipe_perubahan(objectOverriddenData.optString("tipe"));
                            provider.setNilai(objectOverriddenData.optString("nilai"));
                        

    
                            if (provider.getTipe_perubahan()!=null && provider.getTipe_perubahan().equals("persen"))
                                 {
                                   radio_autoupdate_persen.setChecked(true);
                                   Double nilai_double = Double.parseDouble(provider.getNilai());
                                   edittext_nilai_update.setText(String.format("%.2f", nilai_double));
                                 } else
                                 {
                                     radio_autoupdate_tetap.setChecked(true);
                                     edittext_nilai_update.setText(provider.getNilai());
                                 }
    
                                // Delete is offered only once a stored rule has been found.
                                btn_hapus_nilai_update.setVisibility(View.VISIBLE);
                            }
    
    
                    } 

                }

            } catch (Exception e) {
                // A malformed reply is logged and the form is left as it was.
                e.printStackTrace();
            }
            
        }
    
    }
    
    @Override
    public void onTimeOut(int whichAct) {
    
    }
    
    /**
     * Loads the stored rule, but only when exactly one product is selected. The reply comes back
     * through onTaskCompleted with request code 2.
     */
    public void getDataProvider() {
        
        if(provider!=null)
            
        {   if(provider.getListIdBarang().size()==1) {
            setJudul();
            
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("url", this.getContext().getString(R.string.endpoint)+"toko/api/autoupdate/get_provider.php");
            params.put("id_barang", provider.getId_barang());
            params.put("provider", provider.getProvider());
            new HttpRequesterNew(activity, params, 2, this);
            GueUtils.showSimpleProgressDialog(getContext());
        }
        }
    }
    
    /**
     * Shows the product name above the form only when the provider has one.
     */
    public void setJudul() {
    
        if(provider!=null && provider.getJudul()!=null) {
            judul_setnilai_namaproduk.setText(provider.getJudul());
            judul_setnilai_namaproduk.setVisibility(View.VISIBLE);
        }
    
    }
    
    
}
