package com.alvilin.psapi.data;

/**
 * Names shared by the process search implementations: the prefix of business data properties
 * and the two organizations of a search.
 */
public interface SearchConstants
{
    /**
     * Property names starting with this, dot included, are business data.
     */
    String BUSINESS_DATA_PREFIX = "businessData.";

    String ORGANIZATION_BY_INSTANCE = "byInstance";

    String ORGANIZATION_BY_TASK = "byTask";
}
