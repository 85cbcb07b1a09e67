package com.alvilin.server.eai.util;

/**
 * Comparisons that accept null.
 */
public final class NullHelper {

	private NullHelper() {
	}

	/** True when both are null or a.equals(b). */
	public static boolean equals(Object a, Object b) {
		// A non-null a decides through its own equals, so b may be null there.
		return a == null ? b == null : a.equals(b);
	}

	/** The hash code of o, 0 for null. */
	public static int hashCode(Object o) {
		return o == null ? 0 : o.hashCode();
	}
}
