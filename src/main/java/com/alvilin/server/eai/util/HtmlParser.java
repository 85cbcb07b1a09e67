package com.alvilin.server.eai.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Description of the Class	=>	replace-tags in an HTML/TXT file with some local data...
 */
public class HtmlParser {

    public HtmlParser() {
        super();
    }
    /**
     * Parse File and writes in output stream 
     * $$tag$$ will be replaced by local replacement
     */
    public static void  parse (String fileName, OutputStream output) throws IOException{
        Hashtable hash = new Hashtable();        
        FileInputStream fis = new FileInputStream(fileName);
       parse(hash, fis, output);       
    }        

     /**
     * Parse File and writes in output stream 
     * $$tag$$ will be replaced by local replacement
     */
     public static void  parse (InputStream input, OutputStream output) throws IOException{
        Hashtable hash = new Hashtable();   
       parse(hash, input, output);        
    }            

    public static void  parse (Hashtable hash, String fileName, OutputStream output) throws IOException{
           
        FileInputStream fis = new FileInputStream(fileName);
       parse(hash, fis, output);
    }
/**
     * 1. writes html-file to output stream whitch is passed as a parameter
     * 2. looks for $$keys$$ text in all file (html body and head)
     * 3. swaps all $$keys$$ steps with the "values" which is passed in hashTable.
     */
    public static void  parse (Hashtable hash, InputStream input, OutputStream outputStream) throws IOException{

    	// Neither stream is closed here. Every line is written with a '\n' ending, whatever ending
    	// it had.
    	String OneLine = null;
    	BufferedReader reader = null;

	    
	 if ( hash != null ){
	    Enumeration elements = hash.keys();
	    while ( elements.hasMoreElements() ){
	      	String akey = (String)elements.nextElement();
	    }
	 }else{
	    System.out.println("[HtmlParser:Parse] HashTable is null!!");
	 } 	

    // Read the HTML document line by line
      reader = new BufferedReader(new InputStreamReader(input));

      for ( OneLine = reader.readLine(); OneLine != null; OneLine = reader.readLine()){

	
		// Limit -1 keeps empty parts, so even indexes are text and odd ones are tags: "a$$name$$b"
		// gives ["a", "name", "b"], and "$$x$$" gives ["", "x", ""]. An unpaired "$$" makes the
		// rest of the line a tag.
		String[] parts = OneLine.split("\\$\\$", -1);

	  	boolean isKey = false;
		for ( int i = 0; i < parts.length; i++ ) {
			String key = parts[i];
			if ( !isKey ) {
				isKey = true;
				// Text is encoded with the platform default charset.
				outputStream.write(key.getBytes());
			}else {
				// A tag missing from the table is dropped together with its markers.
				processTag(key, hash, outputStream);
				isKey = false;    
			}
    	}

	// A newline follows every line, the last one included.
	outputStream.write('\n');
      }
    }
     

   /**
    * Always returns true.
    */
   private static boolean processTag(String key, Hashtable hashTable, OutputStream output) throws IOException {

   		String value = (String)hashTable.get(key);
   		
   		if ( value != null ) {
   			output.write(value.getBytes()); 			 			 	
   		}
   		return true;
    }   

} // end of the class declaration
