package com.alvilin.utility.file;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the program; the work is done by commons-io.
 */
public class FileUtils
{
    /**
     * Reads the whole file into memory; throws IOException when it cannot be read.
     */
    public static byte[] readFile(File file) throws IOException
    {
        return org.apache.commons.io.FileUtils.readFileToByteArray(file);
    }
}
