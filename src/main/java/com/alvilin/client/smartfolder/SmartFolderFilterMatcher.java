package com.alvilin.client.smartfolder;

import com.alvilin.client.persistence.SmartFolderFilter;

/**
 * Tests one resolved field value against a smart folder filter.
 */
public interface SmartFolderFilterMatcher {
    /**
     * Returns true if the filter matches the given value
     * @param resolvedValue the value
     * @return true if the value matches the filter or false otherwise
     */
    boolean match(Object resolvedValue);

    /**
     * Returns the filter fronted by this matcher
     * @return the filter
     */
    SmartFolderFilter getFilter();
}
