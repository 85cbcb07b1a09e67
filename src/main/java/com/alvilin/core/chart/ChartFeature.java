package com.alvilin.core.chart;

/* this is just a marker interface */ 
public interface ChartFeature {
}
