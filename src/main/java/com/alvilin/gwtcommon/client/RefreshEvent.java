/*
 * Declares an empty class with no fields or methods.
 */
package com.alvilin.gwtcommon.client;

public class RefreshEvent {
}
