package xCustomViews.piechart;

/**
 * Small stand-in for the pie chart library's ChartData, written for this app's calls:
 * one slice, its label (may hold line breaks) and its share in percent.
 */
public class ChartData {
    private final String label;
    private final int percent;

    public ChartData(String label, int percent) {
        this.label = label;
        this.percent = percent;
    }

    public String getLabel() {
        return label;
    }

    public int getPercent() {
        return percent;
    }
}
