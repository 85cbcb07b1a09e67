/*
 * Built by TWHttpClient.checkStatus from an error response's message and stackTrace elements,
 * keeping the server's trace text apart.
 */
package com.alvilin.core;

/**
 * Encapsulate exceptions returned by TWHttpClient
 */
public class TWHttpClientException extends AlraNoException {
	
	private String originalStackTrace;

	
	public TWHttpClientException(String message, String originalStackTrace) {
		super(message);
		this.originalStackTrace = originalStackTrace;
	}

	public String getOriginalStackTrace() {
		return originalStackTrace;
	}

}
