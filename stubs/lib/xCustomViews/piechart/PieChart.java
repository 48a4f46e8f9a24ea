package xCustomViews.piechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Small stand-in for the pie chart library's PieChart, written for this app's calls:
 * draws one slice per {@link ChartData}, sized by its percent, with its label on the slice.
 */
public class PieChart extends View {
    private static final int[] COLORS = {
            0xFF3F51B5, 0xFFE91E63, 0xFF009688, 0xFFFF9800, 0xFF9C27B0, 0xFF4CAF50, 0xFF795548, 0xFF607D8B
    };

    private final List<ChartData> data = new ArrayList<>();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        slicePaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setChartData(List<ChartData> chartData) {
        data.clear();
        data.addAll(chartData);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int total = 0;
        for (ChartData item : data) {
            total += Math.max(0, item.getPercent());
        }
        if (total == 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float start = -90f;
        for (int i = 0; i < data.size(); i++) {
            float sweep = 360f * Math.max(0, data.get(i).getPercent()) / total;
            slicePaint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(bounds, start, sweep, true, slicePaint);
            start += sweep;
        }

        start = -90f;
        for (ChartData item : data) {
            float sweep = 360f * Math.max(0, item.getPercent()) / total;
            if (sweep > 0 && item.getLabel() != null) {
                double middle = Math.toRadians(start + sweep / 2f);
                float x = cx + (float) Math.cos(middle) * radius * 0.6f;
                float y = cy + (float) Math.sin(middle) * radius * 0.6f;
                String[] lines = item.getLabel().split("\n");
                float lineHeight = textPaint.getTextSize() * 1.2f;
                float top = y - lineHeight * (lines.length - 1) / 2f;
                for (int l = 0; l < lines.length; l++) {
                    canvas.drawText(lines[l], x, top + l * lineHeight, textPaint);
                }
            }
            start += sweep;
        }
    }
}
