package com.alvilin.servlet;

import com.alvilin.analysis.XmlSerializable;
import com.alvilin.core.XMLUtilities;
import com.alvilin.data.analysis.TimelineQueryParameters;
import com.alvilin.data.analysis.datasets.TimelineIOException;
import com.alvilin.data.analysis.datasets.compressed.ByteStore;
import com.alvilin.server.ejb.analysis.HistoricalDataRetrievalServiceCore;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This servlet is used to generate the data file for timeline analysis
 * and streams it to the client in packets.
 */
public class OptimizerDataServlet extends HttpServlet {
	private static Category logCat = Logger.getLogger(OptimizerDataServlet.class.getName());
	
    public void doGet(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException {
        try {
            doCommon(request, response);
            if (logCat.isDebugEnabled()) {
                logCat.debug("doGet(...) After doCommon(...)");
            }
        } catch(Throwable t) {
            logCat.error("doGet Throwable", t);
        }
    }
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException {
        try {
            doCommon(request, response);
            if (logCat.isDebugEnabled()) {
                logCat.debug("doPost(...) After doCommon(...)");
            }
        } catch (Throwable t) {
            logCat.error("doPost Throwable", t);
        }
    }
    
    private void doCommon(HttpServletRequest request, HttpServletResponse response)
    throws ServletException 
    {
        if (logCat.isDebugEnabled()) {
            logCat.debug("OptimizerDataServlet doCommon(...)");
        }

        try {
            String xmlParam = request.getParameter("xml");
            // A leading '&' is taken to mean the XML arrived entity-escaped, so it is unescaped
            // before parsing.
            if (xmlParam.startsWith("&")) { //XMLUtilities appears to think if it starts with & it isn't escaped
                xmlParam = StringEscapeUtils.unescapeHtml(xmlParam);
            }
            Element root = XMLUtilities.stringToElement(xmlParam);
            final TimelineQueryParameters params = (TimelineQueryParameters)XmlSerializable.Helper.restoreChildElement(root, "params");
            final List filters = XmlSerializable.Helper.restoreList(root, "filters");

            response.setContentType("application/binary");
            final BufferedOutputStream out = new BufferedOutputStream(response.getOutputStream());
            /*
             * Write the file header
             */
            out.write('O');
            out.write('D');
            out.write('A');
            out.write('T');
            
            try
            {
                /*
                 * Create a ByteStore to receive the data.
                 */
                ByteStore store = new ByteStore()
                {
                    // Total data bytes sent so far. Reported by size() because nothing is kept in
                    // memory.
                    private int count;
                    
                    public Writer getWriter()
                    {
                        return new Writer()
                        {
                            //instead of storing the data into the
                            //backing store immediately write it out
                            //to the output stream with appropriate 
                            //markers.
                            public void write(byte[] bytes, int offset, int length)
                            {
                                try{
                                    // Each write becomes one data packet (command 1). A length of
                                    // 65536 or more throws IllegalArgumentException, and that is
                                    // reported as an error packet.
                                    writePacket(out, 1, bytes, offset, length);
                                    count += length;
                                }catch(IOException e){
                                    // Writer.write cannot throw IOException here, so it is
                                    // wrapped. The outer catch turns it into an error packet.
                                    throw new TimelineIOException (e);
                                }
                            }
                            
                            public void close()
                            {
                            }
                        };
                    }
                    
                    public Reader newReader()
                    {
                        // This store is write-only. Its data goes straight to the client and
                        // cannot be read back.
                        throw new UnsupportedOperationException(""); 
                    }

                    public void free()
                    {
                        
                    }

                    public int size()
                    {
                        return count;
                    }
                };
                /*
                 * Generate a historical snapshot and stream by writing it
                 * out to the ByteStore.
                 */
                HistoricalDataRetrievalServiceCore.generateTimelineFile(store, params, filters);
            }catch(Throwable t){
                //the response has already started, so the only way to
                //communicate an error is with a special message type
                logCat.error("Failed to retrieve historical data ", t);
                // The response has already started, so the failure is sent as an error packet
                // (command 2). The text uses the platform default charset and must stay under
                // 65536 bytes.
                String message = t.getClass().getName()+": "+t.getMessage();
                byte [] bytes = message.getBytes();
                writePacket(out, 2, bytes); //write an error message
            }finally{
                //command 0 indicates the end of the stream
                out.flush();
                // The terminator is written after both success and failure. close() flushes it to
                // the client.
                out.write(0);
                out.close();
            }
        }catch(Exception e) {
            logCat.error("Failed to retrieve historical data ", e);
            // Reached for parse failures before the header is written, and for IO errors while
            // writing the terminator.
            throw new ServletException(e);
        }
        if (logCat.isDebugEnabled()) {
            logCat.debug("OptimizerDataServlet doCommon(...) Complete");
        }
    }

    /*
     * Packet protocol info.
     * 1 byte command 
     * if (command != 0)
     * {
     *     2 bytes length of the data block 
     *     length: block of data as indicated by the command
     *          commands:
     *          0: stream terminator
     *          1: data (always binary)
     *          2: error message
     * }
     * go to 1
     */
    
    private void writePacket(OutputStream out, int channel, byte [] bytes) throws IOException
    {
        writePacket(out, channel,  bytes, 0, bytes.length);
    }
    
    private void writePacket(OutputStream out,  int channel, byte [] bytes, int offset, int length) throws IOException
    {
        out.write(channel);
        // The length must fit in two bytes, 0 to 65535.
        if(length >= 64*1024){
            throw new IllegalArgumentException("length may not be more than 16 bits");
        }
        // The length is written big-endian: 300 gives 0x01 then 0x2C.
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.write(bytes, offset, length);
    }
}
