/*
 * Reads a whole file into a String and writes or appends String text to a file, both through
 * RandomAccessFile; reading turns bytes into chars with the platform default charset.
 */
package com.alvilin.server.eai.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Files {

	public static String getTextFromFile(File file) throws IOException {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			// The buffer is sized to the whole file length cast to int, and readFully fills it
			// completely before the String is built.
			byte[] data = new byte[(int) file.length()];
			raf.readFully(data);
			return new String(data);
		} finally {
			if (raf != null) raf.close();
		}
	}

	public static String getTextFromFile(String fullFilePath) throws IOException {
		return getTextFromFile(new File(fullFilePath));
	}
	
	public static boolean writeTextToFile (String fullFilePath, String text, boolean append) throws IOException {
		try {
			File fl = new File(fullFilePath);
			if (!fl.exists()) {
				System.out.println("File " + fullFilePath + " does not exist. Creating new one:");
				fl.createNewFile();
			}
			if (!fl.canWrite()) {
				System.out.println("File " + fullFilePath + " is read only:");
				// This IOException is caught by the catch below like any other, so a read-only
				// file makes the method return false instead of throwing.
				throw new IOException("File " + fullFilePath + " is read only.");
			}
			RandomAccessFile raf = null;
			raf = new RandomAccessFile(fl, "rw");
			if (append) raf.seek(raf.length());
			else raf.setLength(0);
			raf.writeBytes(text);
			raf.close();
			return true;
		} catch (IOException io) {
			io.printStackTrace();
			return false;
		}
	}
}
