/*
 * Binds a slider widget's model to a BaseSliderView and turns the user's drags back into stored
 * values and write actions. applyWidgetData attaches a SliderListener, setViewListener gives it
 * the WidgetCallback, and onWidgetBound turns the stored value into a progress offset and leaves
 * min, max, mapping, send-on-release and pin name as view tags. On each drag the listener reads
 * those tags, rebuilds the value from the progress, stores it on the Slider and refreshes the
 * header through the owner's updateHeader. recycle clears the listener's project and slider, so
 * later slider events are ignored.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.AppLogger;
import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ValueConverter;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.views.slider.BaseSliderView;

import java.text.DecimalFormat;

public class SliderController extends WidgetAdapter {

    /**
     * Shared by every bind of this controller; onWidgetBound resets its fraction digits for each
     * slider before using it.
     */
    private final DecimalFormat valueFormat = ValueFormatter.createDefaultFormat();

    SliderController(int layoutResId) {
        super(layoutResId, AppResources.StringResources.widget_slider_title);
    }

    public SliderController() {
        this(AppResources.LayoutResources.control_slider);
    }

    @Override
    protected void applyWidgetData(Context context, final View view, Project project, Widget widget) {
        // A new listener is made per bind and keeps the Project and Slider given here until
        // recycle clears them.
        BaseSliderView seek = (BaseSliderView) view.findViewById(AppResources.IdResources.seek);
        seek.setOnSliderChangedListener(new SliderListener(this, project, (Slider) widget));
    }

    @Override
    public void setViewListener(View view, WidgetCallback callback) {
        super.setViewListener(view, callback);

        // Only a SliderListener installed by applyWidgetData receives the callback; until then
        // sendWriteValue builds actions but sends nothing.
        BaseSliderView seek = (BaseSliderView) view.findViewById(AppResources.IdResources.seek);
        if (seek != null) {
            if (seek.getOnSliderChangedListener() instanceof SliderListener) {
                ((SliderListener) seek.getOnSliderChangedListener()).setCallback(callback);
            }
        }
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        Slider slider = (Slider) widget;

        BaseSliderView seek = (BaseSliderView) view.findViewById(AppResources.IdResources.seek);
        // updateColor skips setColor when the cached color tag already matches.
        updateColor(slider, seek);

        float min = slider.getMin();
        float max = slider.getMax();
        boolean mappingOn = slider.isRangeMappingOn();

        float progress;
        boolean invertedMinMax;

        //support inverted min/max
        invertedMinMax = min > max;
        // The track length is the span whatever the order, e.g. min 100 and max 0 give a max of
        // 100; progress is always measured from min toward max.
        seek.setMax(Math.abs(max - min));

        float value = 0;
        boolean parseSuccess = false;
        String valueStr = slider.getValue();
        if (valueStr != null) {
            try {
                value = Float.parseFloat(valueStr);
                parseSuccess = true;
            } catch (NumberFormatException e) {
                AppLogger.logError(SliderController.class.getSimpleName(), "parse progress", e);
            }

            if (parseSuccess) {
                //with range mapping on, the stored value is mapped first
                if (mappingOn) {
                    value = ValueConverter.mapFloatFromRange(project, slider, value);
                }

                //progress is taken from the value before clamping
                progress = (invertedMinMax) ? min - value : value - min;
                //clamp to min/max, whichever order they are in
                value = Math.max(Math.min(min, max), Math.min(Math.max(min, max), value));
            } else {
                // An unparsable value, like a missing one, starts the slider at min with zero
                // progress; the parse error is only logged.
                progress = 0;
                value = min;
            }
        } else {
            progress = 0;
            value = min;
        }

        seek.setProgress(progress);

        // The pin name tag is read back by SliderListener.updateValueText during drags, so each
        // bind refreshes it or sets it to null.
        Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, slider);
        if (pin == null) {
            seek.setTag(AppResources.IdResources.tag_control_pin_name, null);
        } else {
            seek.setTag(AppResources.IdResources.tag_control_pin_name, pin.getName());
        }

        int maxFractionDigits = slider.getMaximumFractionDigits();

        // Setting both minimum and maximum fraction digits fixes the number of decimals, e.g. with
        // 2 the value 30 formats as "30.00".
        valueFormat.setMaximumFractionDigits(maxFractionDigits);
        valueFormat.setMinimumFractionDigits(maxFractionDigits);

        // The third argument is true when the project is not active; updateValueText passes the
        // same flag while dragging.
        String valueText = ValueFormatter.formatNamedFloat(pin, value, !project.isActive(), valueFormat);

        updateHeader(view, slider, valueText);

        // applyDelta reads the min, max and mapping tags on every drag, so it relies on this bind
        // having set them before the user touches the slider.
        seek.setTag(AppResources.IdResources.tag_slider_min, min);
        seek.setTag(AppResources.IdResources.tag_slider_max, max);
        seek.setTag(AppResources.IdResources.tag_slider_mapping, mappingOn);
        seek.setTag(AppResources.IdResources.tag_slider_release_send, slider.isSendOnReleaseOn());
    }

    /**
     * Also called from SliderListener during drags, so the title and the show-value choice follow
     * the Slider's current label and flag each time.
     */
    protected void updateHeader(View widgetLayout, Slider slider, String valueText) {
        WidgetHeaderView header = (WidgetHeaderView) widgetLayout.findViewById(AppResources.IdResources.header);
        setHeaderTitle(header, slider.getLabel());
        if (slider.isShowValueOn()) {
            header.setValueText(valueText);
        } else {
            header.clearValue();
        }
    }

    @Override
    public void recycle(View view) {
        // The listener stays attached; with its project and slider nulled, both progress callbacks
        // return early from then on.
        BaseSliderView seek = (BaseSliderView) view.findViewById(AppResources.IdResources.seek);
        if (seek != null) {
            if (seek.getOnSliderChangedListener() instanceof SliderListener) {
                ((SliderListener) seek.getOnSliderChangedListener()).clear();
            }
        }
    }

    @Override
    protected void applyWidgetTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        BaseSliderView seek = (BaseSliderView) view.findViewById(AppResources.IdResources.seek);
        seek.applyTheme(appTheme);

        Slider slider = (Slider) widget;
        int color = slider.getColor();
        // Writing the color tag here lets the next updateColor in onWidgetBound skip a repeated
        // setColor.
        seek.setColor(color);
        seek.setTag(AppResources.IdResources.tag_control_color, color);
    }

    /**
     * Runs setColor only when no color is cached yet or the slider's color differs from the cached
     * tag.
     */
    private void updateColor(Slider slider, BaseSliderView seek) {
        int color = slider.getColor();
        Integer tag = (Integer) seek.getTag(AppResources.IdResources.tag_control_color);
        if (tag == null || tag != color) {
            seek.setColor(color);
            seek.setTag(AppResources.IdResources.tag_control_color, color);
        }
    }

    //--------------------------------------------------------------------------------------------
    // Support classes
    //--------------------------------------------------------------------------------------------

    private static class SliderListener implements BaseSliderView.OnSliderChangedListener {

        /**
         * Starting value for the repeat check in onProgressChanged; the first progress that
         * differs from it goes through.
         */
        private float lastValue = 2.1474836E9F;
        private Project project;
        private Slider slider;

        private WidgetCallback callback;

        /**
         * The listener's own format, set in applyDelta to the slider's fraction digits on every
         * call.
         */
        private DecimalFormat formatter = ValueFormatter.createDefaultFormat();
        private SliderController owner;

        SliderListener(SliderController owner, Project project, Slider slider) {
            this.project = project;
            this.slider = slider;
            this.owner = owner;
        }

        void setCallback(WidgetCallback callback) {
            this.callback = callback;
        }

        /**
         * The header is looked up from seek.getParent(), so the seek must sit directly in the
         * layout that holds the header view.
         */
        void updateValueText(BaseSliderView seek, String valueText) {
            if (owner != null) {
                String valueTxt = ValueFormatter.maybePrefixName(
                        (String) seek.getTag(AppResources.IdResources.tag_control_pin_name), valueText, !project.isActive()
                );
                View widgetLayout = (View) seek.getParent();
                owner.updateHeader(widgetLayout, slider, valueTxt);
            }
        }

        /**
         * delta is the reported progress, measured from min: value = min + direction * delta, so
         * min 100, max 0 and progress 70 give 30, the reverse of onWidgetBound's progress = min -
         * value.
         */
        void applyDelta(BaseSliderView seek, float delta) {
            boolean mapping = Boolean.TRUE.equals(seek.getTag(AppResources.IdResources.tag_slider_mapping));

            float min = (float) seek.getTag(AppResources.IdResources.tag_slider_min);
            float max = (float) seek.getTag(AppResources.IdResources.tag_slider_max);

            //support inverted min/max
            float direction = (min < max) ? 1 : -1;

            float value = min + direction * delta;

            String valueTxt;

            int maxFractionDigits = slider.getMaximumFractionDigits();
            formatter.setMaximumFractionDigits(maxFractionDigits);
            formatter.setMinimumFractionDigits(maxFractionDigits);

            // The header gets the slider-scale text, while the model stores postProcessedValueTxt,
            // passed through mapFloatToRange when mapping is on; both are rounded to the slider's
            // fraction digits.
            valueTxt = formatter.format(value);
            float postProcessedValue = mapping ? ValueConverter.mapFloatToRange(project, slider, value) : value;
            String postProcessedValueTxt = formatter.format(postProcessedValue);
            slider.setValue(postProcessedValueTxt);

            updateValueText(seek, valueTxt);
        }

        /**
         * Builds an action only when the slider has a pin and sends it only once a callback is
         * set; immediate is true on release and false while dragging.
         */
        void sendWriteValue(boolean immediate) {
            if (slider.isPinNotEmpty()) {
                WriteValueAction action = new WriteValueAction(slider, project.getId());
                action.setImmediate(immediate);
                if (callback != null) {
                    callback.sendAction(action);
                }
            }
        }

        @Override
        public void onProgressChanged(BaseSliderView seek, float progress) {
            if (project == null || slider == null) {
                return;
            }

            //skip a repeated progress value
            int compareResult = Float.compare(progress, lastValue);
            // A repeated progress value is dropped before the model is touched, so reporting the
            // same position twice yields one update and one write.
            if (compareResult == 0) {
                return;
            }

            lastValue = progress;
            applyDelta(seek, progress);

            // With send-on-release off each distinct progress sends a non-immediate write; with it
            // on, onProgressCommitted does the sending.
            if (!slider.isSendOnReleaseOn()) {
                sendWriteValue(false);
            }
        }

        @Override
        public void onProgressCommitted(BaseSliderView seek, float progress) {
            if (project == null || slider == null) {
                return;
            }

            // No repeat check on release: the model and header always update, and recording
            // progress makes an identical change that follows get skipped.
            lastValue = progress;
            applyDelta(seek, progress);

            if (slider.isSendOnReleaseOn()) {
                sendWriteValue(true);
            }
        }

        /**
         * Leaves callback and owner in place; only the null project and slider make the progress
         * callbacks return early.
         */
        void clear() {
            project = null;
            slider = null;
        }
    }
}
