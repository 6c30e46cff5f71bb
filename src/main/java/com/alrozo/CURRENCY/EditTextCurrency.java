/*
 * In grouped mode a TextWatcher rewrites the text after each edit: it extracts the digits through
 * getCleanIntValueString and regroups them with format. The busy flag keeps that rewrite's own
 * setText from re-entering the watcher. The three mode setters choose grouping, decimal input and
 * the input type. Each setter ends with refresh, which sets the current text again so the watcher
 * applies the new settings. The value getters read back from the displayed text, stripping the
 * prefix and separators.
 */
package com.alrozo.CURRENCY;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A number field that shows what is typed with thousands separators (and a currency prefix when
 * one is set), and gives back the plain value. In decimal mode "," is the decimal mark.
 */
public class EditTextCurrency extends AppCompatEditText {

    private String currency = "";
    private String separator = ".";
    private boolean spacing = true;
    private boolean decimals = false;
    private boolean formatted = true;
    /**
     * setText inside afterTextChanged triggers the watcher again; this flag makes that nested call
     * return at once.
     */
    private boolean busy = false;

    public EditTextCurrency(Context context) {
        this(context, null);
    }

    public EditTextCurrency(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // In the ungrouped modes, or while a rewrite is running, the text is left as
                // typed.
                if (busy || !formatted) {
                    return;
                }
                busy = true;
                String text = format(getCleanIntValueString());
                // The text is replaced only when it differs, which ends the loop. The caret moves
                // to the end because grouping shifts every position.
                if (!text.equals(s.toString())) {
                    setText(text);
                    setSelection(text.length());
                }
                busy = false;
            }
        });
    }

    /**
     * Separators go in every three digits from the right. "1234567" gets "." at index 4 and then
     * 1, giving "1.234.567". The loop stops before index 0, so no separator leads. With currency
     * "Rp" and spacing the result is "Rp 1.234.567".
     */
    private String format(String digits) {
        if (digits.isEmpty()) {
            return "";
        }
        StringBuilder grouped = new StringBuilder(digits);
        for (int i = grouped.length() - 3; i > 0; i -= 3) {
            grouped.insert(i, separator);
        }
        return currency.isEmpty() ? grouped.toString() : currency + (spacing ? " " : "") + grouped;
    }

    /** The typed digits, without leading zeros; "" when there are none. */
    public String getCleanIntValueString() {
        String text = getText() == null ? "" : getText().toString();
        // In decimal mode everything from the first comma on is left out of the whole part.
        if (decimals && text.contains(",")) {
            text = text.substring(0, text.indexOf(','));
        }
        // Leading zeros go, except the last digit: "007" gives "7" and "000" gives "0".
        return text.replaceAll("[^0-9]", "").replaceFirst("^0+(?=.)", "");
    }

    /**
     * "" gives 0. Digits beyond the int range give Integer.MAX_VALUE instead of throwing.
     */
    public int getCleanIntValue() {
        String digits = getCleanIntValueString();
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    public double getCleanDoubleValue() {
        String text = getText() == null ? "" : getText().toString();
        if (!decimals) {
            String digits = getCleanIntValueString();
            return digits.isEmpty() ? 0 : Double.parseDouble(digits);
        }
        // Digits and commas are kept, and the comma becomes the decimal point, so "12,5" gives
        // 12.5. Two commas fail to parse and give 0.
        String value = text.replaceAll("[^0-9,]", "").replace(',', '.');
        try {
            return value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setCurrency(String currency) {
        this.currency = currency;
        refresh();
    }

    public void setSeparator(String separator) {
        this.separator = separator;
        refresh();
    }

    public void setSpacing(boolean spacing) {
        this.spacing = spacing;
        refresh();
    }

    public void setDecimals(boolean decimals) {
        this.decimals = decimals;
        refresh();
    }

    /** Whole amounts in rupiah, grouped. */
    public void setIsCurrency(String hint) {
        // Grouped, without decimals.
        mode(hint, true, false, InputType.TYPE_CLASS_NUMBER);
    }

    /** A plain whole number, not grouped. */
    public void setNotCurrency(String hint) {
        mode(hint, false, false, InputType.TYPE_CLASS_NUMBER);
    }

    /** A number with a decimal comma, not grouped. */
    public void setIsDesimal(String hint) {
        mode(hint, false, true, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    private void mode(String hint, boolean formatted, boolean decimals, int inputType) {
        setHint(hint);
        this.formatted = formatted;
        this.decimals = decimals;
        setInputType(inputType);
        // Only digits and the comma can be typed in decimal mode.
        if (decimals) {
            setKeyListener(android.text.method.DigitsKeyListener.getInstance("0123456789,"));
        }
        refresh();
    }

    private void refresh() {
        // Setting the same text again fires the watcher, which reformats under the new settings.
        setText(getText() == null ? "" : getText().toString());
    }
}
