/*
 * Unchecked exception for chart failures, so callers need not declare it.
 */
package com.alvilin.core.chart;

public class ChartException extends RuntimeException {

	public ChartException(String message) {
		
		super(message);
	}
}
