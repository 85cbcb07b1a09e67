/*
 * Shared base for the netcharts helpers: it applies axis, label, title and color-table features to
 * a chart and turns the regions of a rendered image into an HTML image map. For each region,
 * generateAreaMap parses the selected-item name into a series index and type. It then calls the
 * subclass lookups getSeriesName, getIndexName and getValue to build the drill-down link and
 * tooltip, escaping each piece for the HTML or JavaScript context it ends up in.
 */
package com.alvilin.core.chart.netcharts;

import com.alvilin.core.StringUtilities;
import com.alvilin.core.chart.ChartAxisFeature;
import com.alvilin.core.chart.ChartColorTableFeature;
import com.alvilin.core.chart.ChartDataSerie;
import com.alvilin.core.chart.ChartDef;
import com.alvilin.core.chart.ChartLabelFeature;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.HashMap;
import java.util.Vector;

import netcharts.pro.common.NFAxisRange;
import netcharts.pro.common.NFGraph;
import netcharts.pro.common.NFLabel;
import netcharts.pro.common.NFTitle;
import netcharts.pro.common.NFVector;
import netcharts.pro.common.rectangular.NFAxis;
import netcharts.pro.common.rectangular.NFDataChart;
import netcharts.pro.util.NFServerGeneratedImage.MapElement;

abstract class AbstractChartHelper implements NetchartChartHelperInterface {
	public abstract void refreshGraph(
		NFGraph g,
		ChartDataSerie label,
		Vector dataset,
		HashMap features,
		boolean demoData);

	public void updateAxisFeature(NFDataChart g, ChartAxisFeature feature) {
        NFAxis axis = g.getLeftAxis();
        if (axis != null) {
        
            // Axis type 1 passes a null scale; any other type sets a fixed range from the
            // feature's min, max and step.
            if (feature.getAxisType() == 1) {  
                axis.setScale(null);
            } else {
                double maxValue = feature.getMaxValue();
                double minValue = feature.getMinValue();
                // A range whose two ends are equal is widened by one ten-billionth of max:
                // min=max=5 gives max 5.0000000005, and min=max=0 gives max 1e-10.
                if (minValue == maxValue) {
                    if (maxValue != 0) {
                        maxValue = (maxValue / 10000000000.0) + maxValue;
                    } else {
                        maxValue = .0000000001;    
                    }
                }
                
                axis.setScale(new NFAxisRange(minValue, maxValue, feature.getStepValue()));
            }
            g.setLeftAxis(axis);
        }
	}

	/**
	 * Only the text of an existing title label changes; if the axis or its label is missing,
	 * nothing happens.
	 */
	public void updateLeftLabelFeature(NFDataChart g, ChartLabelFeature feature) {
        NFAxis axis = g.getLeftAxis();
		if (axis != null) {
			NFLabel label = axis.getTitleLabel();
			if (label != null) {
				label.setText(feature.getText());
				axis.setTitleLabel(label);
				g.setLeftAxis(axis);
			}
		}
	}

	public void updateTitleFeature(NFGraph g, ChartLabelFeature feature) {
		NFTitle title = g.getHeader();
		if (title != null) {
			title.setText(feature.getText());
			g.setHeader(title);
		}
	}
	public void updateBottomLabelFeature(NFDataChart g, ChartLabelFeature feature) {
		NFAxis axis = g.getBottomAxis();
		if (axis != null) {
			NFLabel label = axis.getTitleLabel();
			if (label != null) {
				label.setText(feature.getText());
				axis.setTitleLabel(label);
				g.setBottomAxis(axis);
			}
		}
	}

	public void updateColorTableFeature(NFGraph g, ChartColorTableFeature feature) {
		// The colors are copied into a new Vector in the collection's iteration order before being
		// wrapped for the chart.
		NFVector colorTable = new NFVector(new Vector(feature.getColorTable()));
		g.setColorTable(colorTable);
	}

	/**
	 * Maps a selected-item name to a one-based series number. LineSet and DataSet give the digits
	 * after the prefix, so DataSet2 gives 2. SliceData and Hands always give 1, Sectors gives the
	 * passed item index, and null or any other name gives -1. A non-numeric suffix makes parseInt
	 * throw NumberFormatException.
	 */
	private int getSeriesIndex(String param, int sectorIdx) {
		if (param == null) {
			return -1;
		}
		if (param.startsWith("LineSet")) {
			return Integer.parseInt(param.substring("LineSet".length()));
		}
		if (param.startsWith("DataSet")) {
			return Integer.parseInt(param.substring("DataSet".length()));
		}
		if (param.startsWith("SliceData")) {
			return 1;
		}
		if (param.startsWith("Hands")) {
			return 1;
		}
		if (param.startsWith("Sectors")) {
			return sectorIdx;
		}
		return -1;
	}
	/**
	 * Sectors names get no type here, so generateAreaMap writes no area for them.
	 */
	protected int getSeriesType(String param) {
		if (param == null) {
			return -1;
		}
		if (param.startsWith("LineSet")) {
			return ChartDataSerie.LINE_SERIES;
		}
		if (param.startsWith("DataSet")) {
			return ChartDataSerie.BAR_SERIES;
		}
		if (param.startsWith("SliceData")) {
			return ChartDataSerie.PIE_SERIES;
		}
		if (param.startsWith("Hands")) {
			return ChartDataSerie.DIAL_HAND_SERIES;
		}
		return -1;
	}

	public abstract String getSeriesName(int seriesIndex, int seriesType);

	public abstract String getIndexName(int index);

	public abstract String getValue(int seriesIndex, int seriesType, int index);
	public  String generateAreaMap(
		MapElement[] elements,
		long key,
		NFGraph g,
		ChartDef def) {
		// The map is named by the key so that an image can refer to it.
		StringBuffer map = new StringBuffer("<MAP NAME='"+key+"'>\n");
		
		if (elements != null) {
		    for (int i = 0; i < elements.length; i++) {
		        MapElement ce = elements[i];
		        // the naming convention seems to be DataSet1 for the first set, DataSet2 for the second etc.
		        // so subtract 1 to get an index back
		        int seriesIndex = getSeriesIndex(ce.getSelectedItemParam(), ce.getSelectedItemIndex()) - 1 ;
		        
		        int seriesType = getSeriesType(ce.getSelectedItemParam());
		        int index = ce.getSelectedItemIndex();
		        // Items whose type is -1 produce no AREA element, and a null array yields an empty
		        // MAP.
		        if (seriesType != -1) {
		        	generateMouseOver(map, ce, seriesIndex, seriesType, index, def);
		        }
		    }
		}
		map.append("</MAP>\n");
		return map.toString();
	}

    private void generateMouseOver(StringBuffer map, MapElement ce, int seriesIndex, int seriesType, int index, ChartDef def) {
		// The polygon takes the first x,y pair of each path segment, truncated to int, so a point
		// at 10.7,20.2 is written as 10,20; pairs are joined by commas with no trailing comma.
		map.append("<AREA SHAPE=POLY COORDS=\"");

		PathIterator pathiterator =ce.getElement().getPathIterator((AffineTransform)null);
		double seg[] = new double[6];
		int x = 0;
		while(!pathiterator.isDone())  {
			pathiterator.currentSegment(seg);
			map.append(x>0?",":"");
			map.append(Double.valueOf(seg[0]).intValue());
			map.append(",");
			map.append(Double.valueOf(seg[1]).intValue());
			pathiterator.next();
			x++;
		}

		map.append("\" ");
		String serie = getSeriesName(seriesIndex, seriesType);
		String label = getIndexName(index);
        String value =  getValue(seriesIndex, seriesType, index);
        String url = def.getDrillDown(serie, label);
        // With a URL and a normal report, the @SERIES@, @LABEL@ and @VALUE@ placeholders are
        // filled in, and an onClick calls drilldownClick with the label, series, value and chart
        // name; an embedded chart also gets target _new. A banned report gets the raw URL with its
        // placeholders unreplaced and no onClick. Without a URL there is no link.
        if (url != null && !def.isBannedReport()) {
            if (def.isEmbeded()) {
                map.append("target=\"_new\" ");
            }
            map.append("href=\"");
            url = StringUtilities.replaceString(url, "@SERIES@", serie, false);
            url = StringUtilities.replaceString(url, "@LABEL@", label, false);
            url = StringUtilities.replaceString(url, "@VALUE@", value, false);
            map.append(escapeHtml(url));
            map.append("\" onClick=\"return drilldownClick('").append(escapeHtml(escapeJs(label))).append("','").append(escapeHtml(escapeJs(serie))).append("',").append(escapeHtml(jsValue(value))).append(",'").append(escapeHtml(escapeJs(def.getChartName()))).append("', this)\" ");
        } else if (url != null && def.isBannedReport()) {
          map.append("href=\"");
                map.append(escapeHtml(url));
                map.append("\"");
        }
		// The tooltip is written for every area, whether or not it has a link.
		map.append("onMouseOver=\"tooltip_showIt('<table border=0 ><tr><td class=inpopup><b>Series</b></td><td class=inpopup>");
		map.append(tooltipText(serie));
		map.append("</td></tr><tr><td class=inpopup><b>Index</b></td><td class=inpopup>");
		map.append(tooltipText(label));
		map.append("</td></tr><tr><td class=inpopup><b>Value</b></td><td class=inpopup>");
		map.append(tooltipText(value));
		map.append("</td></tr></table>');\" onMouseOut=\"tooltip_hide();\"");
		map.append(" />\n");
	}

	/**
	 * Escapes once for each layer: inner HTML for the tooltip table, JavaScript for the
	 * single-quoted string, outer HTML for the double-quoted attribute. Example: a<b becomes
	 * a&lt;b, stays that way through escapeJs, then becomes a&amp;lt;b; the browser decodes the
	 * attribute back to a&lt;b, which the tooltip shows as a<b.
	 */
	private static String tooltipText(String s) {
		return escapeHtml(escapeJs(escapeHtml(s)));
	}

	/**
	 * Numbers pass through bare, so 12.5 stays 12.5. Anything else becomes a quoted, escaped
	 * string such as 'n/a', including a null value, which becomes 'null'.
	 */
	private static String jsValue(String value) {
		String text = String.valueOf(value);
		try {
			Double.parseDouble(text);
			return text;
		} catch (NumberFormatException e) {
			return "'" + escapeJs(text) + "'";
		}
	}

	/**
	 * A null input becomes the text null rather than throwing.
	 */
	private static String escapeHtml(String s) {
		String text = String.valueOf(s);
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	private static String escapeJs(String s) {
		String text = String.valueOf(s);
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '\\': buf.append("\\\\"); break;
				case '\'': buf.append("\\'"); break;
				case '"': buf.append("\\\""); break;
				case '\n': buf.append("\\n"); break;
				case '\r': buf.append("\\r"); break;
				// Angle brackets become Unicode escapes, so no literal tag text, such as a closing
				// script tag, reaches the markup.
				case '<': buf.append("\\u003C"); break;
				case '>': buf.append("\\u003E"); break;
				default:
					if (c < 0x20) {
						String hex = Integer.toHexString(c);
						buf.append("\\u");
						for (int k = hex.length(); k < 4; k++) {
							buf.append('0');
						}
						buf.append(hex);
					} else {
						buf.append(c);
					}
			}
		}
		return buf.toString();
	}
}
