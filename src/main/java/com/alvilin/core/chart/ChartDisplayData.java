/*
 * Holds the result of rendering a chart: the PNG bytes, an HTML fragment to go with them, and the
 * image width and height in pixels.
 */
package com.alvilin.core.chart;

import java.io.Serializable;

public class ChartDisplayData implements Serializable {
	private byte[] pngImageData;
	private String htmlData;
	private int width;
	private int height;
	
	public ChartDisplayData(byte[] pngImageData, String htmlData, int width, int height) {
		this.pngImageData = pngImageData;
		this.htmlData = htmlData;
		this.width = width;
		this.height = height;
	}
	public byte[] getPngImageData() {
		return pngImageData;
	}
	public String getHtmlData() {
		return htmlData;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
}
