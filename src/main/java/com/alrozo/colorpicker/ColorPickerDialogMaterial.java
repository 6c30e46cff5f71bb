/*
 * Shows a grid of preset colors in an AlertDialog and reports the tapped color to the registered
 * listener and to a target fragment, then closes. newInstance stores title, columns, size and a
 * status flag in the arguments bundle, which onCreate reads back. The colors live in fields that
 * onSaveInstanceState saves and onCreate restores. The neutral button either only shows a toast
 * (status true) or, depending on GueUtils.tipePremium, shows an upgrade prompt or opens a free
 * color picker with manual hex entry. The color setters redraw immediately only once
 * onCreateDialog has created the palette; before that they just store the values.
 */
package com.alrozo.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alrozo.GueUtils;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.alrozo.colorpicker.colorpickerview.ColorEnvelope;
import com.alrozo.colorpicker.colorpickerview.ColorPickerDialog;
import com.alrozo.colorpicker.colorpickerview.listeners.ColorEnvelopeListener;

import es.dmoral.toasty.Toasty;

public class ColorPickerDialogMaterial extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    Activity activity;
    public static final int SIZE_LARGE = 1;
    /**
     * Size values that are passed unchanged to ColorPickerPalette.init.
     */
    public static final int SIZE_SMALL = 2;

    protected AlertDialog mAlertDialog;

    protected static final String KEY_TITLE_ID = "title_id";
    protected static final String KEY_COLUMNS = "columns";
    protected static final String KEY_SIZE = "size";
    /**
     * Despite its text, "true" is the bundle key under which the status flag is stored, not a
     * value.
     */
    protected static final String SETUP_STATUS = "true";

    /**
     * These three keys are used only for saved instance state; they are not part of the arguments
     * bundle.
     */
    protected static final String KEY_COLORS = "colors";
    protected static final String KEY_SELECTED_COLOR = "selected_color";
    protected static final String KEY_COLOR_CONTENT_DESCRIPTIONS = "color_content_descriptions";


    /**
     * Used as the title only when no arguments bundle was set.
     */
    protected int mTitleResId = R.string.color_picker_default_title;
    protected int mColumns;
    protected int mSize;
    protected int[] mColors = null;
    protected int mSelectedColor;
    protected String[] mColorContentDescriptions = null;
    /**
     * Unboxed in onCreateDialog, so arguments must be set through newInstance, initialize or
     * setArguments before the dialog is built, or the null unboxing throws.
     */
    private Boolean mStatus;

    private ProgressBar mProgress;
    private ColorPickerPalette mPalette;

    protected ColorPickerSwatch.OnColorSelectedListener mListener;

    /**
     * On recreation, title, columns, size and status come back from the arguments, and the colors
     * come back from the saved state.
     */
    public ColorPickerDialogMaterial() {
        // Empty constructor required for dialog fragment.
    }

    public static ColorPickerDialogMaterial newInstance(int titleResId, int[] colors, int selectedColor,
                                               int columns, int size, Boolean status) {

        ColorPickerDialogMaterial ret = new ColorPickerDialogMaterial();
        ret.initialize(titleResId, colors, selectedColor, columns, size, status);
        return ret;
    }

    /**
     * When this runs before the dialog exists, mPalette is still null, so setColors only stores
     * the values and the first drawing happens in onCreateDialog.
     */
    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size, Boolean status) {
        setArguments(titleResId, columns, size, status);
        setColors(colors, selectedColor);
    }

    public void setArguments(int titleResId, int columns, int size, Boolean status) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TITLE_ID, titleResId);
        bundle.putInt(KEY_COLUMNS, columns);
        bundle.putInt(KEY_SIZE, size);
        bundle.putBoolean(SETUP_STATUS, status);
        setArguments(bundle);
    }

    /**
     * Kept only in a field, not in saved state, so a recreated dialog has no listener until this
     * is called again.
     */
    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mTitleResId = getArguments().getInt(KEY_TITLE_ID);
            mColumns = getArguments().getInt(KEY_COLUMNS);
            mSize = getArguments().getInt(KEY_SIZE);
            mStatus = getArguments().getBoolean(SETUP_STATUS);
        }

        // onSaveInstanceState always writes KEY_SELECTED_COLOR, so the Integer cast has a value to
        // unbox whenever a saved bundle exists.
        if (savedInstanceState != null) {
            mColors = savedInstanceState.getIntArray(KEY_COLORS);
            mSelectedColor = (Integer) savedInstanceState.getSerializable(KEY_SELECTED_COLOR);
            mColorContentDescriptions = savedInstanceState.getStringArray(KEY_COLOR_CONTENT_DESCRIPTIONS);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stored because the button callbacks, initalize_warna_sendiri and limitPenuh, all need it
        // after this method returns.
        activity = getActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.color_picker_dialog, null);
        mProgress = view.findViewById(android.R.id.progress);
        mPalette = view.findViewById(R.id.color_picker);
        // Passing this as the listener routes swatch taps to onColorSelected below; init must come
        // before any drawing.
        mPalette.init(mSize, mColumns, this);

        // Without colors, the progress view keeps its inflated state; showPaletteView can swap it
        // for the palette later.
        if (mColors != null) {
            showPaletteView();
        }
        // When status is true, the neutral button only shows a toast and opens no picker; when
        // false, access is gated by the premium tier.
        if (mStatus) {
            mAlertDialog = new AlertDialog.Builder(activity)
                    .setTitle(mTitleResId)
                    .setNegativeButton("Batal", null)
                    .setNeutralButton("Pilih Warna Sendiri", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toasty.info(activity, "Selesaikan setup aplikasi terlebih dulu", Toast.LENGTH_LONG).show();
                        }
                    })
                    .setView(view)
                    .create();
        } else {
            mAlertDialog = new AlertDialog.Builder(activity)
                    .setTitle(mTitleResId)
                    .setNegativeButton("Batal", null)
                    .setNeutralButton("Pilih Warna Sendiri", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The tiers "free" and "lite" get the upgrade prompt, and any other
                            // value opens the free picker. AlertDialog closes this palette dialog
                            // after the button handler runs in either case.
                            if (GueUtils.tipePremium(activity).equals("free") || GueUtils.tipePremium(activity).equals("lite")) {
                                limitPenuh();
                            } else {
                                initalize_warna_sendiri();
                            }
                        }
                    })
                    .setView(view)
                    .create();
        }
        return mAlertDialog;
    }

    public void initalize_warna_sendiri() {
        // Both the picker and the manual code entry deliver the color only to mListener, so
        // nothing is delivered unless setOnColorSelectedListener has been called.
        new ColorPickerDialog.Builder(activity, 4)
                .setTitle("Pilih Warna Tema")
                .setPreferenceName("dialog_color")
                .setPositiveButton("Pilih Warna", new ColorEnvelopeListener() {
                    @Override
                    public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                        if (mListener != null) {
                            mListener.onColorSelected(envelope.getColor());
                        }
                    }
                })
                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("Input Kode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // Converts 15 dp to pixels, rounding to nearest; for example, density 2.0
                        // gives (int) 30.5 = 30 and density 1.5 gives (int) 23.0 = 23.
                        float density = activity.getResources().getDisplayMetrics().density;
                        final int padding = (int) (15 * density + 0.5f);

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        final EditText input = new EditText(activity);

                        LinearLayout container = new LinearLayout(activity);
                        container.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(padding, 0, padding, padding);
                        container.setLayoutParams(lp);
                        // The same params object, including its margins, is applied to both the
                        // container and the input.
                        input.setLayoutParams(lp);
                        input.setBackgroundResource(R.drawable.edit_shape);
                        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        // Text input with suggestions turned off, so the keyboard does not
                        // autocorrect hex codes.
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        input.setPadding((int) activity.getResources().getDimension(R.dimen.samping),
                                (int) activity.getResources().getDimension(R.dimen.bawah_atas),
                                (int) activity.getResources().getDimension(R.dimen.bawah_atas),
                                (int) activity.getResources().getDimension(R.dimen.bawah_atas));
                        input.setHint("Kode HEX dimulai dengan #, 6 karakter");
                        TextView textView = new TextView(activity);
                        textView.setText("Kode warna dalam format HEX");
                        textView.setTextColor(Color.parseColor("#000000"));
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp2.setMargins(padding, padding, 0, 0);
                        textView.setLayoutParams(lp2);
                        container.addView(textView);
                        container.addView(input);
                        builder.setTitle("Input kode warna manual");
                        builder.setView(container);
                        // Left without a listener here so the default close-on-click is not
                        // installed; the real handler is attached after show.
                        builder.setPositiveButton("Pilih Warna", null);
                        builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        // Not cancelable, so the dialog closes only through Batal or a valid code.
                        builder.setCancelable(false);
                        final AlertDialog dialog_manual = builder.create();
                        dialog_manual.show();
                        // Positive button is wired after show() so an invalid code keeps the dialog open
                        dialog_manual.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The regex also accepts three-digit #RGB, and the length check of
                                // 7 narrows input to #RRGGBB: "#FFF" is rejected, while "#1a2B3c"
                                // passes and parseColor returns it as an opaque color.
                                if (input.getText().toString().length() == 7 && input.getText().toString().matches("^#(?:[0-9a-fA-F]{3}){1,2}$")) {
                                    if (mListener != null) {
                                        mListener.onColorSelected(Color.parseColor(input.getText().toString()));
                                    }
                                    dialog_manual.dismiss();

                                } else {
                                    // Invalid input leaves the dialog open with an inline error
                                    // and focus back on the field.
                                    input.setError("Masukkan kode warna yang valid");
                                    input.requestFocus();
                                }
                            }
                        });
                    }
                })
                .attachAlphaSlideBar(false)
                .attachBrightnessSlideBar(true)
                .show();
    }


    @Override
    public void onColorSelected(int color) {
        // Delivery order is mListener first, then the target fragment, then the redraw and
        // dismiss; if both receivers are set, both get the same color.
        if (mListener != null) {
            mListener.onColorSelected(color);
        }

        if (getTargetFragment() instanceof ColorPickerSwatch.OnColorSelectedListener) {
            final ColorPickerSwatch.OnColorSelectedListener listener =
                    (ColorPickerSwatch.OnColorSelectedListener) getTargetFragment();
            listener.onColorSelected(color);
        }

        if (color != mSelectedColor) {
            // Updating the field also makes getSelectedColor return the picked color afterwards.
            mSelectedColor = color;
            // Redraw palette to show checkmark on newly selected color before dismissing.
            mPalette.drawPalette(mColors, mSelectedColor);
        }

        dismiss();
    }

    public void showPaletteView() {
        // Both views exist only after onCreateDialog, so calling this earlier does nothing.
        if (mProgress != null && mPalette != null) {
            mProgress.setVisibility(View.GONE);
            refreshPalette();
            mPalette.setVisibility(View.VISIBLE);
        }
    }

    public void showProgressBarView() {
        if (mProgress != null && mPalette != null) {
            mProgress.setVisibility(View.VISIBLE);
            mPalette.setVisibility(View.GONE);
        }
    }

    public void setColors(int[] colors, int selectedColor) {
        // Arrays are compared by reference, so passing the same array with changed contents does
        // not redraw, while a new array or a different selection does.
        if (mColors != colors || mSelectedColor != selectedColor) {
            mColors = colors;
            mSelectedColor = selectedColor;
            refreshPalette();
        }
    }

    /**
     * Leaves the selected color as it is.
     */
    public void setColors(int[] colors) {
        if (mColors != colors) {
            mColors = colors;
            refreshPalette();
        }
    }

    public void setSelectedColor(int color) {
        if (mSelectedColor != color) {
            mSelectedColor = color;
            refreshPalette();
        }
    }

    /**
     * Compared by reference, like the colors.
     */
    public void setColorContentDescriptions(String[] colorContentDescriptions) {
        if (mColorContentDescriptions != colorContentDescriptions) {
            mColorContentDescriptions = colorContentDescriptions;
            refreshPalette();
        }
    }

    private void refreshPalette() {
        // Every setter goes through this check, so values set before the dialog is built are only
        // stored and are drawn later.
        if (mPalette != null && mColors != null) {
            mPalette.drawPalette(mColors, mSelectedColor, mColorContentDescriptions);
        }
    }

    public int[] getColors() {
        return mColors;
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the colors lets a recreated dialog redraw the same palette; the listener is not
        // saved.
        outState.putIntArray(KEY_COLORS, mColors);
        outState.putSerializable(KEY_SELECTED_COLOR, mSelectedColor);
        outState.putStringArray(KEY_COLOR_CONTENT_DESCRIPTIONS, mColorContentDescriptions);
    }

    /**
     * Uses the androidx AlertDialog and cannot be cancelled, so the user must choose Upgrade Paket
     * or Tutup.
     */
    private void limitPenuh() {
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setMessage("Silahkan upgrade paket olshop anda ke PRO")
                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens PricingActivity from the stored activity field, since this prompt
                        // has no other context.
                        Intent link = new Intent(activity, PricingActivity.class);
                        activity.startActivity(link);
                        dialog.dismiss();

                    }
                })
                .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
