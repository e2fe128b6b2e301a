/*
 * Only names the axis modes a chart can be drawn with.
 */
package axis;

/**
 * Axis settings of a chart.
 */
public class ChartAxis {
    /**
     * NONE draws no axis line; LINE draws it along the chart's edge.
     */
    public enum AxisMode {
        NONE,
        LINE
    }
}
