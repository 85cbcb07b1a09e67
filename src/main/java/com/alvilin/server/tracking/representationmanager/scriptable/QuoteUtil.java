package com.alvilin.server.tracking.representationmanager.scriptable;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.utility.db.SqlReservedWords;

/**
 * Quotes identifiers that are reserved words in some databases, in a
 * database-specific way.
 */
public class QuoteUtil
{
    /**
     * Non-reserved identifiers are returned unchanged; reserved ones are wrapped on both sides
     * with the configured quote string.
     */
    public static String quoteIdentifier(String id)
    {
        if (SqlReservedWords.isReservedWord(id))
        {
            String quote = TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().
                getDbQuotedIdentifierSeparator();
            return quote + id + quote;
        }
        return id;
    }
}
