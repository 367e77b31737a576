/*
 * Combined chart renderer that draws line and bar data sets in an order given by a ChartScale, and
 * overlays a position marker for a highlight: a vertical line with a time label above it. drawData
 * walks the first visibleEntryCount entries and asks the ChartScale for each entry's sub-renderer
 * index (0 for lines, 1 for bars, in the order added) and its data set index. The marker label
 * turns the highlighted x value into a timestamp from the start timestamp and period scale set by
 * setTimeline. applyStyle sets the label's colors, font and size.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.DateFormat;

import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.charting.components.YAxis;
import com.zenbefen.charting.highlight.Highlight;
import com.zenbefen.charting.renderer.CombinedChartRenderer;
import com.zenbefen.charting.renderer.DataRenderer;
import com.zenbefen.charting.renderer.IndexedDataRenderer;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Locale;

final class PositionMarkerRenderer extends CombinedChartRenderer {

  private final Paint linePaint;
  private final Paint textPaint;
  private final Paint backgroundPaint;

  /**
   * Index 0 is the line renderer and index 1 the bar renderer. The values
   * ChartScale.getRendererIndex returns index into this list.
   */
  private final ArrayList<DataRenderer> renderers = new ArrayList<>();

  private float topOffset = 0;
  private float labelHeight = 0;
  private RectF labelRect = new RectF();
  private float horizontalPadding = 0;
  private float verticalPadding = 0;

  private long startTimestamp = 0;
  /**
   * Milliseconds per x unit, replaced by the period's granularity scale in setTimeline.
   */
  private long timeScale = 1000;
  private DateTimeFormatter timeFormatter;
  private DateTimeFormatter dateTimeFormatter;
  private SuperGraphChart chart;
  private int visibleEntryCount = 0;
  private final ChartScale highlighter;
  /**
   * One-point buffer reused to convert the touch pixel to a chart value on each highlight draw.
   */
  private float[] touchPoint = new float[]{0, 0};

  PositionMarkerRenderer(SuperGraphChart chart, ChartScale highlighter) {
    super(chart, chart.getAnimator(), chart.getViewPortHandler());
    this.chart = chart;

    renderers.add(new GradientLineRenderer(chart, chart.getAnimator(),
            chart.getViewPortHandler(), highlighter));
    renderers.add(new GradientBarRenderer(chart, chart.getAnimator(),
            chart.getViewPortHandler()));
    setSubRenderers(renderers);

    this.highlighter = highlighter;

    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(ThemeHelper.dpToPx(1, chart.getContext()));
    linePaint.setColor(Color.WHITE);

    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextAlign(Paint.Align.CENTER);

    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    horizontalPadding = ThemeHelper.dpToPx(4, chart.getContext());
    verticalPadding = ThemeHelper.dpToPx(2, chart.getContext());
    labelHeight = textPaint.getFontSpacing() + 2f * verticalPadding;
  }

  void setTopOffset(float topOffset) {
    this.topOffset = topOffset;
  }

  void setVisibleEntryCount(int visibleEntryCount) {
    this.visibleEntryCount = visibleEntryCount;
  }

  /**
   * Both formatters use Locale.US. dateTimeFormatter is only set when the period's format has
   * no date, and is cleared otherwise.
   */
  void setTimeline(Context context, GraphPeriod graphPeriod, long startTimestamp) {
    // Periods whose format has no date also get a formatter that includes the date, which getLabel
    // uses for times before today.
    boolean is24Hour = DateFormat.is24HourFormat(context);
    timeFormatter = DateTimeFormat.forPattern(graphPeriod.getTimeFormat(is24Hour)).withLocale(Locale.US);
    if (graphPeriod.hasNoDateInFormat()) {
      String formatWithDate = graphPeriod.getTimeFormatWithDate(is24Hour);
      dateTimeFormatter = DateTimeFormat.forPattern(formatWithDate).withLocale(Locale.US);
    } else {
      dateTimeFormatter = null;
    }

    timeScale = graphPeriod.granularity.scale;
    this.startTimestamp = startTimestamp;
  }

  void setStartTimestamp(long startTimestamp) {
    this.startTimestamp = startTimestamp;
  }

  /**
   * Maps an x value to a timestamp: with startTimestamp 1000 and timeScale 1000, x = 2.5 gives
   * 3500. When the date formatter exists, times before the start of today print with the date and
   * later times print the time only. Returns an empty string until setTimeline has run.
   */
  private String getLabel(float x) {
    if (timeFormatter == null) {
      return "";
    }

    long timestamp = startTimestamp + (long) (x * timeScale);
    if (dateTimeFormatter != null) {
      long now = org.joda.time.DateTime.now().withTimeAtStartOfDay().getMillis();
      if (now > timestamp) {
        return dateTimeFormatter.print(timestamp);
      } else {
        return timeFormatter.print(timestamp);
      }
    } else {
      return timeFormatter.print(timestamp);
    }
  }

  /**
   * topOffset becomes twice the value text size in pixels and pushes the marker label down from
   * the content top. labelHeight is recomputed after the text size changes because it depends on
   * font spacing.
   */
  void applyStyle(Context context, AppTheme theme, SuperGraphStyle superGraphStyle) {
    linePaint.setColor(theme.parseColor(superGraphStyle.getPositionLineColor()));
    backgroundPaint.setColor(theme.parseColor(superGraphStyle.getPositionBackgroundColor()));

    ThemeManager themeManager = ThemeManager.getInstance();

    TextStyle textStyle = theme.getTextStyle(superGraphStyle.getValueTextStyle());
    topOffset = 2f * ThemeHelper.spToPx(textStyle.getSize(), context);

    TextStyle posTextStyle = theme.getTextStyle(superGraphStyle.getPositionTextStyle());
    textPaint.setTextSize(ThemeHelper.spToPx(posTextStyle.getSize(), context));
    textPaint.setColor(theme.parseColor(posTextStyle));
    Typeface typeface = themeManager.loadTypeface(context, theme.getFont(posTextStyle.getFontName()));
    textPaint.setTypeface(typeface);
    labelHeight = textPaint.getFontSpacing() + 2f * verticalPadding;
  }

  @Override
  public void createRenderers() {

  }

  @Override
  public void initBuffers() {
    for (DataRenderer renderer : renderers) {
      renderer.initBuffers();
    }
  }

  /**
   * Entries with no renderer or no data set (-1) are skipped. Only renderers that can draw by
   * index draw anything.
   */
  @Override
  public void drawData(Canvas c) {

    // draw data
    for (int i = 0; i < visibleEntryCount; i++) {
      int typeIndex = highlighter.getRendererIndex(i);
      if (typeIndex == -1) {
        continue;
      }
      DataRenderer renderer = renderers.get(typeIndex);
      if (renderer instanceof IndexedDataRenderer) {
        IndexedDataRenderer dataRenderer = (IndexedDataRenderer) renderer;
        int dataIndex = highlighter.getDataSetIndex(i);
        if (dataIndex == -1) {
          continue;
        }
        dataRenderer.drawDataAt(c, dataIndex);
      }
    }
  }

  /**
   * Only the first highlight is used. Its x is clamped into the content area, then converted to a
   * chart value with the left-axis transformer. That value lands in touchPoint[0] and is held in
   * top.
   */
  @Override
  public void drawHighlighted(Canvas canvas, Highlight[] indices) {
    if (indices.length == 0) {
      return;
    }

    float touchX = Math.min(Math.max(indices[0].getDrawX(), viewPortHandler.contentLeft()),
            viewPortHandler.contentRight());
    touchPoint[0] = touchX;
    chart.getTransformer(YAxis.AxisAlignment.LEFT).pixelsToValue(touchPoint);
    float top = touchPoint[0];

    float offsetTop = topOffset + viewPortHandler.contentTop();
    if (timeFormatter != null) {
      String label = getLabel(top);

      float textWidth = textPaint.measureText(label);
      float width = 2f * horizontalPadding + textWidth;
      // The box is centered on the touch x, then shifted to stay inside the content width; near
      // the left edge it starts at contentLeft.
      float centerX = touchX - width / 2f;
      centerX = Math.min(Math.max(centerX, viewPortHandler.contentLeft()), viewPortHandler.contentRight() - width);

      labelRect.set(centerX, offsetTop, centerX + width, offsetTop + labelHeight);
      canvas.drawRect(labelRect, backgroundPaint);
      // Baseline at the box's vertical center plus the descent.
      canvas.drawText(label, labelRect.centerX(), labelRect.centerY() + textPaint.descent(), textPaint);
    }

    // The line starts below the label area even when no label is drawn, so the space above it
    // stays empty.
    canvas.drawLine(touchX, offsetTop + labelHeight,
            touchX, viewPortHandler.contentBottom(), linePaint);
  }

  @Override
  public void drawValues(Canvas c) {

  }

  @Override
  public void drawExtras(Canvas c) {

  }

}
