/*
 * Loads a shop's rules text from the server into a rich-text editor, lets the user format it with
 * toolbar buttons, and saves the edited HTML back to the same endpoint. Both network calls go
 * through OkhttpRequester with this activity as the listener. Request code 1 is the initial load,
 * started at the end of onCreate, and code 2 is the save, started from the options menu.
 * onTaskCompleted dispatches on that code. Bold, italic, underline and strikethrough keep their
 * own on/off flags and button tint, which are reset whenever the editor loses focus.
 */
package com.alrozo.TOKO.PERATURAN;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.RichEditor;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeraturanActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    private RichEditor mEditor;
    ProgressBar progressBar4;
    ImageButton bold,italic,underline,strikethrough;
    /**
     * True only while the editor holds focus; the four style buttons change tint and flags only
     * when this is set, although the editor formatting is applied either way.
     */
    Boolean fokus = false;
    /**
     * Each flag is toggled only by its button's clicks and cleared on focus loss; it is never read
     * back from the editor's actual formatting.
     */
    boolean bold_cek, italic_cek, underline_cek, strikethrough_cek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peraturan);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEditor = findViewById(R.id.editor);
        progressBar4 = findViewById(R.id.progressBar4);

        mEditor.setEditorHeight(350);
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder("Masukkan peraturan toko  disini...");

        // This listener touches bold, italic, underline and strikethrough, which are looked up
        // further down in onCreate, so it depends on focus not changing before those assignments
        // run.
        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    fokus = true;
                }else {
                    fokus=false;
                    // Losing focus clears every style highlight, so the next focused click on any
                    // style button starts again from white to yellow.
                    bold.setColorFilter(Color.WHITE);
                    italic.setColorFilter(Color.WHITE);
                    underline.setColorFilter(Color.WHITE);
                    strikethrough.setColorFilter(Color.WHITE);
                    bold_cek = italic_cek = underline_cek = strikethrough_cek = false;
                }
            }
        });

        bold  = (ImageButton) findViewById(R.id.action_bold);
        bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBold();
                if(fokus){
                    // With focus, the first click sees bold_cek false, tints the button yellow and
                    // sets the flag true; a second click tints it white and sets it false again.
                    bold.setColorFilter(bold_cek ? Color.WHITE : Color.YELLOW);
                    bold_cek = !bold_cek;
                }
            }
        });

        italic = (ImageButton) findViewById(R.id.action_italic);
        italic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setItalic();
                if(fokus){
                    italic.setColorFilter(italic_cek ? Color.WHITE : Color.YELLOW);
                    italic_cek = !italic_cek;
                }
            }
        });

        underline = findViewById(R.id.action_underline);
        underline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setUnderline();
                if(fokus){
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
            public void onClick(View v) {
                mEditor.setOutdent();
            }
        });

        findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignLeft();
            }
        });

        findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignCenter();
            }
        });

        findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignRight();
            }
        });

        strikethrough = (ImageButton) findViewById(R.id.action_strikethrough);
        strikethrough.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setStrikeThrough();
                if(fokus){
                    strikethrough.setColorFilter(strikethrough_cek ? Color.WHITE : Color.YELLOW);
                    strikethrough_cek = !strikethrough_cek;
                }
            }
        });

        findViewById(R.id.action_insert_bullets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBullets();
            }
        });

        findViewById(R.id.action_insert_numbers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setNumbers();
            }
        });

        // The load is started only after every toolbar listener is in place, so the fetched HTML
        // lands in a fully set-up editor.
        get_data();
    }

    /**
     * Builds the request map from the base URL string plus the rules path and the app id; request
     * code 1 routes the reply to the load branch of onTaskCompleted.
     */
    private void get_data(){
        Map<String, String> data_mapping = new HashMap<String, String>();
        data_mapping.put("url", getString(R.string.help)+"toko/peraturan/peraturan.php");
        data_mapping.put("id_aplikasi", GueUtils.id_aplikasi(this));
        new OkhttpRequester(this, data_mapping, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int from) {
        if (from == 1) {
            try {
                // Expects an object with a "data" array whose first element holds "peraturan". A
                // missing or empty array throws JSONException, which shows the general failure
                // message and leaves the progress bar visible. A missing key gives an empty string
                // through optString.
                JSONObject json = new JSONObject(response);
                json.toString().replace("\\","");
                JSONArray data = json.getJSONArray("data");
                JSONObject mJsonObject = data.getJSONObject(0);
                String peraturan = mJsonObject.optString("peraturan");
                // The value is treated as HTML and replaces the editor's whole content; the
                // progress bar is hidden only after this succeeds.
                mEditor.setHtml(peraturan);
                progressBar4.setVisibility(View.GONE);
            } catch (JSONException e) {
                GueUtils.gagalUmum(this);
                e.printStackTrace();
            }
        }else if(from == 2){
            // Code 2 is the save reply: the dialog opened in onOptionsItemSelected is closed
            // first, then cek_status decides between the success and error toast.
            GueUtils.removeSimpleProgressDialog();
            if (GueUtils.cek_status(this, response)) {
                Toasty.success(this, "Peraturan berhasil disimpan", Toasty.LENGTH_SHORT, true).show();
            } else{
                Toasty.error(this, "Peraturan gagal disimpan", Toasty.LENGTH_SHORT, true).show();
            }
        }

    }

    /**
     * Timeouts for either request code do nothing here, so the progress bar or save dialog stays
     * as it was.
     */
    @Override
    public void onTimeOut(int from) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save action comes from the menu_add_barang resource, whose simpan_barang item is
        // handled below.
        getMenuInflater().inflate(R.menu.menu_add_barang, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }else if (id == R.id.simpan_barang){
            // The save request reuses the load URL and app id and adds "simpan" with the editor's
            // current HTML, sent under request code 2.
            Map<String, String> data_mapping = new HashMap<String, String>();
            data_mapping.put("url", getString(R.string.help)+"toko/peraturan/peraturan.php");
            data_mapping.put("id_aplikasi", GueUtils.id_aplikasi(this));
            data_mapping.put("simpan",  mEditor.getHtml());
            new OkhttpRequester(this, data_mapping, 2, this);
            // The dialog is shown right after the request is started and is removed only in the
            // code 2 branch of onTaskCompleted.
            GueUtils.showSimpleProgressDialog(this);
        }

        // The home item finishes the activity without saving, so unsaved edits are dropped.
        return super.onOptionsItemSelected(item);
    }
}
