/*
 * Declares a serializable type with no fields and only a public no-argument constructor.
 */
package com.alvilin.data;

public class SearchData implements java.io.Serializable {

    public SearchData() {
    }
}
