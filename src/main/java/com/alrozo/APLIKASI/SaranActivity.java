/*
 * Collects a formatted suggestion in a rich-text editor and posts the editor's HTML to the
 * "saran.php" endpoint under R.string.help. The formatting buttons call the matching RichEditor
 * method. Bold, italic, underline and strikethrough also tint themselves yellow while on, tracked
 * in the four *_cek flags, which the focus listener clears when the editor loses focus. Submitting
 * sends the request through OkhttpRequester with request code 2. The answer comes back through the
 * AsyncTaskCompleteListener callback, where success shows a thank-you dialog that closes the
 * activity.
 */
package com.alrozo.APLIKASI;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.RichEditor;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

public class SaranActivity extends AppCompatActivity implements AsyncTaskCompleteListener{
    private RichEditor mEditor;
    Button simpan_masukkan;
    ImageButton bold,italic,underline,strikethrough;
    /**
     * Set only by the editor's focus listener; the four toggle buttons change their tint only
     * while this is true.
     */
    Boolean fokus = false;
    /**
     * Each flag mirrors whether its button is currently tinted yellow, so the next click knows
     * which colour to switch to.
     */
    boolean bold_cek, italic_cek, underline_cek, strikethrough_cek;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saran);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEditor = findViewById(R.id.editor);
        simpan_masukkan = findViewById(R.id.simpan_masukkan);
        mEditor.setEditorHeight(350);
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder("Masukkan anda untuk alroZo");

        // The button fields used here are assigned further down in onCreate; the listener only
        // reads them later, when focus actually changes.
        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean fokuskan) {
                if (fokuskan){
                    SaranActivity.this.fokus = true;
                }else{
                    SaranActivity.this.fokus = false;
                    bold.setColorFilter(Color.WHITE);
                    italic.setColorFilter(Color.WHITE);
                    underline.setColorFilter(Color.WHITE);
                    strikethrough.setColorFilter(Color.WHITE);
                    bold_cek = italic_cek = underline_cek = strikethrough_cek = false;

                }
            }
        });

        bold = findViewById(R.id.action_bold);
        bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The style call on the editor always runs, but the tint only flips while the
                // editor has focus.
                mEditor.setBold();
                if ( fokus){
                        // Example: with bold_cek false, a click tints yellow and sets it true; the
                        // next click tints white and sets it back to false.
                        bold.setColorFilter(bold_cek ? Color.WHITE : Color.YELLOW);
                        bold_cek = !bold_cek;
                }
            }
        });
        italic = findViewById(R.id.action_italic);
        italic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setItalic();
                if ( fokus){
                        italic.setColorFilter(italic_cek ? Color.WHITE : Color.YELLOW);
                        italic_cek = !italic_cek;
                }

            }
        });
        underline = findViewById(R.id.action_underline);
        underline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setUnderline();
                if ( fokus){
                        underline.setColorFilter(underline_cek ? Color.WHITE : Color.YELLOW);
                        underline_cek = !underline_cek;
                }

            }
        });
        findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.undo();
            }
        });

        findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });


        findViewById(R.id.action_indent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setIndent();
            }
        });
        findViewById(R.id.action_outdent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setOutdent();
            }
        });
        findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setAlignLeft();
            }
        });

        findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setAlignCenter();
            }
        });

        findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setAlignRight();
            }
        });

        strikethrough = findViewById(R.id.action_strikethrough);
        strikethrough.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setStrikeThrough();
                if ( fokus){

                        strikethrough.setColorFilter(strikethrough_cek ? Color.WHITE : Color.YELLOW);
                        strikethrough_cek = !strikethrough_cek;
                }
            }
        });

        findViewById(R.id.action_insert_bullets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setBullets();
            }
        });

        findViewById(R.id.action_insert_numbers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setNumbers();
            }
        });
        simpan_masukkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty check comes first, so an untouched editor gets the prompt message
                // rather than the length message.
                if (!TextUtils.isEmpty(mEditor.getHtml())){
                    // The limit is on the length of the getHtml() string, which is also what gets
                    // sent. Exactly 50 characters is rejected, and 51 is accepted.
                    if (mEditor.getHtml().length()>50) {
                    	HashMap<String, String> hashMap = new HashMap<>();
                    	 // The target URL travels in the same map as the form fields.
                    	 hashMap.put("url", getString(R.string.help) + "saran.php");
                    	 hashMap.put("id_aplikasi", GueUtils.id_aplikasi(SaranActivity.this));
                    	 hashMap.put("simpan", mEditor.getHtml());
                    	 // Request code 2 is what onTaskCompleted matches; this activity is passed
                    	 // as the listener that receives the response.
                    	 new OkhttpRequester(SaranActivity.this, hashMap, 2, SaranActivity.this);

                    	 GueUtils.showSimpleProgressDialog(SaranActivity.this);

                    } else {
                        Toasty.info(SaranActivity.this,"Minimal 50 huruf",Toast.LENGTH_LONG).show();
                    }

                }else{
                    Toasty.info(SaranActivity.this,"Silahkan masukkan saran anda",Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void onTimeOut(int request_code) {
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        // Runs for every response, before the request code is checked.
        GueUtils.deletePreviouslyCroppedFiles(this);
        if (request_code==2){


                // GueUtils.cek_status decides from the raw response whether the save succeeded.
                if(GueUtils.cek_status(this, response)){
                    // Not cancelable, so "Tutup" is the only way out, and it both dismisses the
                    // dialog and finishes the activity.
                    new AlertDialog.Builder(this)
                            .setTitle("Terimakasih")
                            .setMessage("Kami telah menyimpan masukkan Anda.\nTerimakasih atas kontribusi anda di alroZo.")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .setIcon(R.drawable.smiling)
                            .setCancelable(false)
                            .show();
                }else {
                    Toasty.error(SaranActivity.this, "Gagal disimpan, silahkan coba lagi nanti", Toast.LENGTH_SHORT, true).show();
                }


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the activity, and the item is still passed on to super
        // afterwards.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
