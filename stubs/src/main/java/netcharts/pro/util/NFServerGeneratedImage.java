/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.util;

import java.awt.Shape;

/**
 * A chart drawn on the server: the encoded image and the regions of its data items.
 */
public class NFServerGeneratedImage {

    private final byte[] image;
    private final MapElement[] map;

    public NFServerGeneratedImage(byte[] image, MapElement[] map) {
        this.image = image;
        this.map = map;
    }

    /**
     * The encoded image.
     */
    public byte[] getImage() {
        return image;
    }

    /**
     * The regions of the chart's data items.
     */
    public MapElement[] getMap() {
        return map;
    }

    /**
     * One data item drawn in the image: its outline, its label, the chart parameter of its series
     * ("DataSet1", "LineSet2", "SliceData", "Hands", "Sectors") and its index in that series.
     */
    public static class MapElement {

        private final Shape element;
        private final String label;
        private final String selectedItemParam;
        private final int selectedItemIndex;

        public MapElement(Shape element, String label, String selectedItemParam, int selectedItemIndex) {
            this.element = element;
            this.label = label;
            this.selectedItemParam = selectedItemParam;
            this.selectedItemIndex = selectedItemIndex;
        }

        public Shape getElement() {
            return element;
        }

        public String getLabel() {
            return label;
        }

        public String getSelectedItemParam() {
            return selectedItemParam;
        }

        public int getSelectedItemIndex() {
            return selectedItemIndex;
        }
    }
}
