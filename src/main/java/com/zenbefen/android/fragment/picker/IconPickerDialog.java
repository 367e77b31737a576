/*
 * Shows a bottom sheet with a five-column grid of device icons, lets the user tap one to select
 * it, and on the close action reports the chosen icon tag plus the device tag to the host.
 * createContentView builds the toolbar and grid, applyThemeStyle creates the adapter with theme
 * colours, and onCreateDialog pushes the preselected tag into that adapter, so the adapter must
 * already exist when onCreateDialog reads the arguments. Selection lives only in the adapter;
 * confirmSelection reads it from there and then dismisses the sheet.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.fragment.ThemedDialogFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.BaseImageView;

import java.util.List;

public final class IconPickerDialog extends ThemedDialogFragment {

    /**
     * Opaque tag passed back unchanged with the chosen icon so the listener knows which device the
     * icon is for.
     */
    private String deviceTag;

    private Toolbar toolbar;
    private RecyclerView grid;
    private IconAdapter adapter;

    /**
     * Wired to the toolbar's close menu item, which confirms rather than cancels the choice.
     */
    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            confirmSelection();
        }
    };

    public IconPickerDialog() {
    }

    /**
     * Either tag may be null. A null selection keeps the adapter's default, which is the first
     * icon.
     */
    public static IconPickerDialog newInstance(String selectedTag, String deviceTag) {
        IconPickerDialog picker = new IconPickerDialog();
        Bundle bundle = new Bundle(2);
        bundle.putString("selection", selectedTag);
        bundle.putString("tag", deviceTag);
        picker.setArguments(bundle);
        return picker;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            String selectedTag = arguments.getString("selection");
            if (selectedTag != null) {
                // Needs the adapter created in applyThemeStyle; it marks the tag as selected and
                // redraws its cell if the tag is in the list.
                adapter.setSelectedTag(selectedTag);
            }
            this.deviceTag = arguments.getString("tag");
        }

        return dialog;
    }

    @Override protected void applyThemeStyle(View contentView, AppTheme theme) {
        ThemeHelper.applyToolbarTheme(toolbar, theme);

        contentView.setBackgroundColor(
                theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));

        ThemeHelper.styleHeaderText(
                (ActionMenuItemView) contentView.findViewById(AppResources.IdResources.action_close),
                theme);

        // The adapter is rebuilt on each theme application, so the tint, highlight colour and
        // default selection follow the current theme.
        adapter = new IconAdapter(theme);
        grid.setAdapter(adapter);
    }

    @SuppressWarnings("ConstantConditions") @Override protected View createContentView(LayoutInflater inflater) {
        View layout = inflater.inflate(AppResources.LayoutResources.fr_images_picker, null);

        toolbar = (Toolbar) layout.findViewById(AppResources.IdResources.toolbar);
        toolbar.setTitle(AppResources.StringResources.title_choose_icon);
        toolbar.inflateMenu(AppResources.DialogLayoutResources.dialog_ok);

        ((ActionMenuItemView) layout.findViewById(AppResources.IdResources.action_close)).setOnClickListener(
                closeClickListener);

        grid = (RecyclerView) layout.findViewById(AppResources.IdResources.grid);
        // The span count 5 must match the spanCount given to GridSpacingDecoration below, or the
        // first and last row detection is off.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(inflater.getContext(), 5);
        grid.setLayoutManager(layoutManager);

        int spacing = (int) ThemeHelper.dpToPx(8, grid.getContext());
        grid.addItemDecoration(new GridSpacingDecoration(spacing, 5));

        return layout;
    }

    private void confirmSelection() {
        // The activity is asked first. The parent fragment is told only if the activity is not a
        // listener, so at most one receiver gets the result.
        if (getActivity() instanceof OnIconSelectedListener) {
            ((OnIconSelectedListener) getActivity()).onIconSelected(adapter.getSelectedTag(),
                    deviceTag);
        } else if (getParentFragment() instanceof OnIconSelectedListener) {
            ((OnIconSelectedListener) getParentFragment()).onIconSelected(adapter.getSelectedTag(),
                    deviceTag);
        }
        // Dismisses even when no listener was found, so the sheet always closes on confirm.
        dismissAllowingStateLoss();
    }

    public interface OnIconSelectedListener {

        void onIconSelected(String tag, String deviceTag);

    }

    /**
     * Holds the fixed icon tag list and the single selected tag. Cells show selection through the
     * view's selected state rather than a separate view type.
     */
    private static final class IconAdapter extends RecyclerView.Adapter {

        private final List<String> tags;
        private final int tintColor;
        private final int primaryColor;
        private String selectedTag;

        IconAdapter(AppTheme appTheme) {
            // Icons are tinted dark on light themes and light on dark themes so they stay visible
            // on the sheet background.
            this.tintColor = appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor();
            this.primaryColor = appTheme.getPrimaryColor();
            this.tags = DeviceIcons.getDefaultIcons();
            // Defaults to the first icon, so the icon list must not be empty or get(0) throws.
            this.selectedTag = this.tags.get(0);
        }

        String getSelectedTag() {
            return selectedTag;
        }

        /**
         * The tag is stored even if it is not in the list; then no cell shows as selected and
         * nothing is redrawn.
         */
        void setSelectedTag(String tag) {
            this.selectedTag = tag;

            int idx = tags.indexOf(tag);
            if (idx >= 0 && idx < tags.size()) {
                notifyItemChanged(idx);
            }
        }

        /**
         * Redraws only the previously selected cell and the newly tapped one instead of the whole
         * grid. A tag missing from the list gives index -1 and is skipped.
         */
        private final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Reads the tag that onBindViewHolder stored on the view, so a click always refers
                // to the icon currently bound there.
                String tag = (String) v.getTag();

                int oldIdx = tags.indexOf(selectedTag);
                selectedTag = tag;
                if (oldIdx >= 0 && oldIdx < tags.size()) {
                    notifyItemChanged(oldIdx);
                }

                int newIdx = tags.indexOf(selectedTag);
                if (newIdx >= 0 && newIdx < tags.size()) {
                    notifyItemChanged(newIdx);
                }
            }
        };

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseImageView imageView = new BaseImageView(parent.getContext());
            imageView.setOnClickListener(itemClickListener);

            int dp8 = (int) ThemeHelper.dpToPx(8, parent.getContext());
            imageView.setPaddingRelative(dp8, dp8, dp8, dp8);

            float cornerRadius = ThemeHelper.dpToPx(3, parent.getContext());
            // A StateListDrawable uses the first state that matches, so the selected state is
            // added before the wildcard, which matches every state.
            StateListDrawable stateListDrawable = new StateListDrawable();

            GradientDrawable selectedDrawable = new GradientDrawable();
            selectedDrawable.setShape(GradientDrawable.RECTANGLE);
            selectedDrawable.setColor(primaryColor);
            selectedDrawable.setCornerRadius(cornerRadius);
            stateListDrawable.addState(new int[] { android.R.attr.state_selected },
                    selectedDrawable);

            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setShape(GradientDrawable.RECTANGLE);
            normalDrawable.setStroke(0, 0);
            normalDrawable.setColor(Color.TRANSPARENT);
            normalDrawable.setCornerRadius(cornerRadius);
            // Unselected cells keep the same rounded shape but are fully transparent, so only the
            // selected cell shows the primary-colour box.
            stateListDrawable.addState(StateSet.WILD_CARD, normalDrawable);

            imageView.setBackground(stateListDrawable);

            return new IconViewHolder(imageView);
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BaseImageView imageView = (BaseImageView) ((IconViewHolder) holder).itemView;

            String tag = tags.get(position);
            imageView.setImageResource(DeviceIcons.getIconRes(tag, imageView.getContext()));
            // Sets the selected state that switches the cell background between the two drawables
            // built in onCreateViewHolder.
            imageView.setSelected(selectedTag != null && tag.equals(selectedTag));
            imageView.setColorFilter(tintColor);
            imageView.setTag(tag);
        }

        @Override public int getItemCount() {
            return tags.size();
        }
    }

    private static final class IconViewHolder extends RecyclerView.ViewHolder {

        BaseImageView tile;

        IconViewHolder(View view) {
            super(view);
            tile = (BaseImageView) view;
        }

    }

    /**
     * Every cell gets the full spacing on the left and right. Rows inside the grid get half
     * spacing on top and bottom, so two neighbouring rows add up to one full gap. The first and
     * last rows get a full gap on their outer edge.
     */
    public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;
        private final int spanCount;

        GridSpacingDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;

            // Positions below spanCount are the first row. With 5 columns these are positions 0 to
            // 4.
            if (parent.getChildLayoutPosition(view) < spanCount) {
                outRect.top = spacing;
                outRect.bottom = spacing / 2;
            } else {
                int count = parent.getAdapter().getItemCount();
                int rem = count % spanCount;

                // Finds where the last row starts. With count 17 and 5 columns, rem is 2, so
                // positions 15 and 16 form the last row. With count 15, rem is 0 and the last row
                // starts at 10.
                int firstInLastRow = count - (rem == 0 ? spanCount : rem);
                if (parent.getChildLayoutPosition(view) >= firstInLastRow) {
                    outRect.top = spacing / 2;
                    outRect.bottom = spacing;
                } else {
                    outRect.top = spacing / 2;
                    outRect.bottom = spacing / 2;
                }
            }
        }
    }
}
