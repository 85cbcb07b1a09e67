package com.alvilin.utility.rss;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes a channel in one feed format.
 */
public interface FeedExporter
{
    void setOutput(Writer writer);

    void write(Channel channel) throws IOException;
}
