/*
 * Holds what a chart is built from, a name, a layout and a data string, plus drill-down URLs and
 * display flags. addDrilldown files each URL under a series, a label or a catch-all slot.
 * getDrillDown resolves a URL by trying the series first, then the label, then the catch-all.
 */
package com.alvilin.core.chart;

import com.alvilin.client.persistence.Layout;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ChartDef {
	private final static Logger log = Logger.getLogger(ChartDef.class); 
	
	private Layout layout;
	private String data;
    private String dataOverride;
	private String name;
	private HashMap labelDrilldowns = new HashMap();
	private HashMap seriesDrilldowns = new HashMap();
    private String labelDrilldown = null;
    private String serieDrilldown = null;
    /**
     * Catch-all URL, set by addDrilldown when detail is null and returned when neither map
     * matches.
     */
    private String anyDrilldown = null;
    private boolean isEmbeded=true;
		public static final int SERIE_DRILLDOWN = 1;
		public static final int LABEL_DRILLDOWN = 2;
		public static final int ANY_DRILLDOWN = 3;
		private boolean bannedReport;


	public ChartDef(String name, Layout layout, String data) {
		this (name, layout, data, null);
	}

    public ChartDef(String name, Layout layout, String data, String dataOverride) {
        this.layout = layout;
        this.data = data;
        this.name = name;
        this.dataOverride = dataOverride;
        this.bannedReport = false;
    }

    public String getChartName() {
        return name;
    }
    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    /**
     * A non-null override wins over the layout's data; otherwise the layout must be non-null.
     */
    public String getGraphData() {
        if (dataOverride!=null) {
            System.out.println(dataOverride);
            return dataOverride;
        }
        return layout.getLayoutData();
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

	/**
	 * A null detail replaces the catch-all whatever the type. Any type other than SERIE_DRILLDOWN,
	 * including ANY_DRILLDOWN, goes into the label map. Adding the same detail again overwrites
	 * its URL.
	 */
	public void addDrilldown(int type, String detail, String url) {
		if (detail==null) {
            anyDrilldown = url;
		} else if (type==SERIE_DRILLDOWN) {
			seriesDrilldowns.put(detail, url);
		} else {
			labelDrilldowns.put(detail, url);
		}
	}


    public String getDrillDown(String serie, String label) {
        String ret = r_getDrillDown(serie, label);
        if (log.isDebugEnabled()) log.debug("getDrillDown ["+serie+","+label+"] == "+ret+" ("+seriesDrilldowns+" | "+labelDrilldowns+")"); 
        return ret;
    }
    
	/**
	 * Example: with series map {Q1=a} and label map {East=b}, (Q1, East) gives a, (Q2, East) gives
	 * b, and (Q2, West) gives the catch-all, which may be null.
	 */
	public String r_getDrillDown(String serie, String label) {
		String url=null;
		if ((url=(String)seriesDrilldowns.get(serie))!=null) {
			return url;
		} else if ((url=(String)labelDrilldowns.get(label))!=null) {
			return url;
        } else {
            return anyDrilldown;
        }
	}

    public boolean isEmbeded() {
        return isEmbeded;
    }

    public void setEmbeded(boolean embeded) {
        isEmbeded = embeded;
    }

		public boolean isBannedReport() {
			return bannedReport;
		}
		public void setBannedReport(boolean bannedReport) {
			this.bannedReport = bannedReport;
		}
}
