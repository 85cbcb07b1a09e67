/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.common;

import java.io.IOException;

import netcharts.pro.util.NFServerGeneratedImage;

/**
 * Draws charts into images on the server.
 */
public class NFImageGeneration {

    private static boolean pngTransparency;

    private NFImageGeneration() {
    }

    /**
     * Whether PNG (and GIF) images keep the transparency of the chart's drawing.
     */
    public static void setPNGTransparency(boolean transparency) {
        pngTransparency = transparency;
    }

    /**
     * The chart drawn into an image of the given MIME type at the chart's size, with the regions
     * of its data items for an HTML image map. The name is the image map's name (not used: the
     * caller writes its own map), imageMap whether the regions are wanted.
     */
    public static NFServerGeneratedImage getServerGeneratedImage(NFGraph graph, String mimeType, String name,
            boolean imageMap) throws IOException {
        NFServerGeneratedImage image = graph.generate(mimeType, pngTransparency);
        if (!imageMap) {
            return new NFServerGeneratedImage(image.getImage(), new NFServerGeneratedImage.MapElement[0]);
        }
        return image;
    }
}
