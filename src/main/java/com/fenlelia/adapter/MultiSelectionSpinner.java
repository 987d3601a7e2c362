package com.fenlelia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner that opens a multi-choice dialog. The closed spinner shows the ticked entries, or the
 * title while none is ticked. Written in Java so that Kotlin callers can read the selection both
 * as selectedItemsAsString and as getSelectedItemsAsString().
 */
public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    private final List<String> items = new ArrayList<>();
    private boolean[] selection = new boolean[0];
    private String title = "";
    private SpinnerListenerEvent listener;
    private final ArrayAdapter<String> displayAdapter;

    public MultiSelectionSpinner(Context context) {
        super(context);
        displayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(displayAdapter);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(displayAdapter);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        displayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(displayAdapter);
    }

    /**
     * Replaces the entries and clears the ticks. The title heads the dialog and is shown while
     * nothing is ticked; the listener hears about every confirmed change.
     */
    public void setItems(List<String> items, String title, SpinnerListenerEvent listener) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.selection = new boolean[this.items.size()];
        this.title = title == null ? "" : title;
        this.listener = listener;
        refreshDisplay();
    }

    /**
     * Ticks exactly the entries named in selected (compared without surrounding spaces). Names that
     * are not entries are ignored, so setItems must have run first.
     */
    public void setSelection(List<String> selected) {
        for (int i = 0; i < items.size(); i++) {
            selection[i] = false;
            if (selected != null) {
                for (String value : selected) {
                    if (value != null && value.trim().equals(items.get(i).trim())) {
                        selection[i] = true;
                        break;
                    }
                }
            }
        }
        refreshDisplay();
    }

    /**
     * The ticked entries in list order, joined with commas; "" when none is ticked.
     */
    public String getSelectedItemsAsString() {
        return join(",");
    }

    @Override
    public boolean performClick() {
        final boolean[] before = selection.clone();
        String[] choices = items.toArray(new String[0]);
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMultiChoiceItems(choices, selection, this)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    refreshDisplay();
                    if (listener != null) {
                        listener.loadDependentSpinnerResult(title);
                    }
                })
                // Cancel and back put the ticks back as they were when the dialog opened.
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> restore(before))
                .setOnCancelListener(dialog -> restore(before))
                .show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (which >= 0 && which < selection.length) {
            selection[which] = isChecked;
        }
    }

    private void restore(boolean[] before) {
        if (before.length == selection.length) {
            System.arraycopy(before, 0, selection, 0, before.length);
        }
    }

    private void refreshDisplay() {
        String text = join(", ");
        displayAdapter.clear();
        displayAdapter.add(text.isEmpty() ? title : text);
        displayAdapter.notifyDataSetChanged();
    }

    private String join(String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (selection[i]) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(items.get(i));
            }
        }
        return builder.toString();
    }

    public interface SpinnerListenerEvent {
        void loadDependentSpinnerResult(String string);
    }
}
