// Stand-in for com.thomashaertel:multispinner (not served by any registry here): only the members this app calls.
package com.thomashaertel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A text view that, when clicked, shows a multi-choice dialog over its adapter's items.
 * Pressing OK keeps the ticks, shows the chosen items as its text and tells the listener.
 */
public class MultiSpinner extends TextView {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private SpinnerAdapter adapter;
    private MultiSpinnerListener listener;
    private boolean[] selected = new boolean[0];

    public MultiSpinner(Context context) {
        this(context, null);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setAdapter(SpinnerAdapter adapter, boolean allSelected, MultiSpinnerListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        selected = new boolean[adapter.getCount()];
        Arrays.fill(selected, allSelected);
        refreshText();
    }

    /** Ticks the items whose entries are true; entries past either end are left out. */
    public void setSelected(boolean[] newSelected) {
        int count = adapter != null ? adapter.getCount() : newSelected.length;
        selected = new boolean[count];
        System.arraycopy(newSelected, 0, selected, 0, Math.min(count, newSelected.length));
        refreshText();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (adapter == null) {
            return false;
        }
        int count = adapter.getCount();
        if (selected.length != count) {
            selected = Arrays.copyOf(selected, count);
        }
        CharSequence[] items = new CharSequence[count];
        for (int i = 0; i < count; i++) {
            items[i] = String.valueOf(adapter.getItem(i));
        }
        final boolean[] checked = selected.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = checked;
                        refreshText();
                        if (listener != null) {
                            listener.onItemsSelected(selected.clone());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    private void refreshText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < selected.length && adapter != null && i < adapter.getCount(); i++) {
            if (selected[i]) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(String.valueOf(adapter.getItem(i)));
            }
        }
        setText(text);
    }
}
