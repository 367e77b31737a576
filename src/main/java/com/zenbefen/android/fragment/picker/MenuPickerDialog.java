/*
 * Bottom-sheet wheel that lists a menu's labels and, on close, reports the menu id, the chosen
 * zero-based index and its label to the host activity. The first time, state comes from the
 * arguments; after a restore, it comes from the saved state. Both use the same keys, and the index
 * is stored one-based in both cases.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.wheel2.TextWheelAdapter;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Dialog to pick menu item.
 *
 */
public final class MenuPickerDialog extends WheelBottomSheetFragment {

    private String[] labels;
    private String hint;
    private int menuId;
    /**
     * -1 means no index was known when the sheet opened; setupWheel replaces it with 0.
     */
    private int selectedIndex = -1;

    public static MenuPickerDialog newInstance(Menu menu) {
        MenuPickerDialog menuPickerDialog = new MenuPickerDialog();
        Bundle bundle = new Bundle(4);
        bundle.putStringArray("labels", menu.getLabels());
        bundle.putString("hint", menu.getHint());
        bundle.putInt("menu_id", menu.getId());

        String value = menu.getValue();
        if (value != null) {
            // NumberParser turns the menu's stored value into the number read back as "idx" in
            // onCreateDialog.
            bundle.putInt("idx", NumberParser.parseInt(value));
        }

        menuPickerDialog.setArguments(bundle);
        return menuPickerDialog;
    }

    public MenuPickerDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The saved state overrides the arguments, so a restored sheet keeps the wheel position
        // instead of the menu's initial value.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            labels = savedInstanceState.getStringArray("labels");
            menuId = savedInstanceState.getInt("menu_id");
            hint = savedInstanceState.getString("hint");
            // "idx" is stored one-based
            selectedIndex = savedInstanceState.getInt("idx", 0) - 1;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("labels", labels);
        outState.putInt("menu_id", menuId);
        outState.putString("hint", hint);
        // Adds one to match the decrement on restore. Index 2 is saved as 3 and read back as 2,
        // and the unset index -1 is saved as 0.
        outState.putInt("idx", selectedIndex + 1);
    }

    @Override
    protected String getTitle() {
        return TextUtils.isEmpty(hint) ?
                getString(AppResources.StringResources.prompt_menu_edit_hint) : hint;
    }

    @Override
    protected AbstractWheelTextAdapter createWheelAdapter(Context context) {
        return new TextWheelAdapter(context);
    }

    @Override
    protected void setupWheel(WheelView wheel, AbstractWheelTextAdapter adapter) {
        TextWheelAdapter textWheelAdapter = (TextWheelAdapter) adapter;
        textWheelAdapter.setItems(labels);

        // An unset index selects the first label, so the listener always receives a valid index.
        if (selectedIndex != -1) {
            textWheelAdapter.setSelectedIndex(selectedIndex);
            wheel.setCurrentItem(selectedIndex);
        } else {
            textWheelAdapter.setSelectedIndex(0);
            wheel.setCurrentItem(0);
            selectedIndex = 0;
        }
    }

    @Override
    protected void onCloseClicked() {
        // The label comes from the adapter's selection, which onChanged keeps in step with
        // selectedIndex.
        String item = ((TextWheelAdapter) wheelAdapter).getSelectedItem();

        // Only the activity is notified; a parent fragment never receives this result.
        if (getActivity() instanceof OnMenuItemSelectedListener) {
            ((OnMenuItemSelectedListener) getActivity())
                    .onMenuItemSelected(menuId, selectedIndex, item);
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
        TextWheelAdapter stringWheelAdapter = (TextWheelAdapter) wheelAdapter;
        stringWheelAdapter.setSelectedIndex(newIndex);

        selectedIndex = newIndex;
    }

    public interface OnMenuItemSelectedListener {

        void onMenuItemSelected(int menuId, int idx, String label);

    }
}
