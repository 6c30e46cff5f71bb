/*
 * A LinearLayout that makes Checkable views anywhere in its subtree act as one radio set, even
 * when they sit inside nested layouts. Each added child is searched recursively, and every
 * Checkable found joins a shared list and gets a click listener that checks it and unchecks all
 * the others.
 */
package com.alrozo.TOKO.TAMPILAN;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class NestedRadioGroup extends LinearLayout{
    private ArrayList<View> mCheckables = new ArrayList<View>();

    public NestedRadioGroup(Context context) {
        super(context);
    }

    public NestedRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NestedRadioGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Inflation and the other addView overloads reach this method, so children are registered
        // as they are attached.
        super.addView(child, index, params);
        parseChild(child);
    }

    /**
     * This replaces any click listener the Checkable already had. A Checkable view is not searched
     * further, and views added to a nested group after it was parsed are never registered.
     */
    public void parseChild(View view) {
        if (view instanceof Checkable) {
            mCheckables.add(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < mCheckables.size(); i++) {
                        Checkable c = (Checkable) mCheckables.get(i);
                        if (c == v) {
                            c.setChecked(true);
                        } else {
                            c.setChecked(false);
                        }
                    }
                }
            });
        } else if (view instanceof ViewGroup) {
            parseChildren((ViewGroup) view);
        }
    }

    public void parseChildren(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            parseChild(vg.getChildAt(i));
        }
    }

}
