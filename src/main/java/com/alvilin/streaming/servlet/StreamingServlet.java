/*
 * Serves streaming operations over HTTP: GET and POST both run doCommon, which rebuilds each
 * "parameters" value as a Java-serialized object and passes them, with the "operation" name, to
 * the subclass's invokeOperation. The result is written back as a serialized StreamingPacket on
 * the result channel. Arguments are read under an allowlist filter, and subclasses can read one
 * StreamingPacket from the request body with receivePacket.
 */
package com.alvilin.streaming.servlet;

import com.alvilin.streaming.StreamingChannel;
import com.alvilin.streaming.StreamingPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class StreamingServlet extends HttpServlet {
    /**
     * The classes the streaming clients send (ExportImportClient: the versioning context, the
     * export info with its ids, the file sender, output and progress receivers); no other is read.
     */
    private static final ObjectInputFilter ARGUMENT_FILTER = ObjectInputFilter.Config.createFilter(
            "com.alvilin.client.persistence.common.versioning.VersioningContext;"
            + "com.alvilin.client.persistence.common.versioning.VersioningContext$Type;"
            + "com.alvilin.client.persistence.common.ID;com.alvilin.client.persistence.common.POType$*;"
            + "com.alvilin.core.TWUUID;com.alvilin.expimp.ExportInfo;com.alvilin.expimp.ContentType;"
            + "com.alvilin.streaming.handlers.*;java.lang.Enum;java.lang.Number;java.math.BigDecimal;"
            + "java.math.BigInteger;java.util.HashMap;java.util.Map$Entry;java.util.TreeSet;!*");

    /**
     * Used by receivePacket; the trailing !* rejects any class other than StreamingPacket.
     */
    private static final ObjectInputFilter PACKET_FILTER =
            ObjectInputFilter.Config.createFilter("com.alvilin.streaming.StreamingPacket;!*");

    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        doCommon(req, resp);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        doCommon(req, resp);
    }

    protected void doCommon(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {

        try {

            String operation = req.getParameter("operation");

            String[] parameters = req.getParameterValues("parameters");
            // A request without parameters gives null here; the empty array lets the loop run zero
            // times, so the operation gets no arguments.
            if (parameters == null) {
                parameters = new String[0];
            }

            Object[] args = new Object[parameters.length];
            for (int i = 0; i < args.length; i++) {
                // ISO-8859-1 maps each char from 0 to 255 to the byte of the same value, so the
                // bytes the client sent as text come back unchanged.
                Object value = deserialize(parameters[i].getBytes("ISO-8859-1"));
                args[i] = value;
            }

            Object result = invokeOperation(req, resp, operation, args);

            sendResult(resp, result);

        } catch (IOException ex) {
            // I/O and servlet errors pass through as they are; any other exception from
            // deserializing, the operation or sending is wrapped in a ServletException.
            throw ex;
        } catch (ServletException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ServletException(ex);
        }

    }

    protected Object deserialize(byte[] bytes) throws Exception {
        ObjectInputStream input =
                new ObjectInputStream(new ByteArrayInputStream(bytes));
        // The filter is set before readObject; a class it rejects makes readObject throw
        // InvalidClassException.
        input.setObjectInputFilter(ARGUMENT_FILTER);
        return input.readObject();
    }

    protected byte[] serialize(Object value) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        new ObjectOutputStream(output).writeObject(value);
        return output.toByteArray();
    }

    protected void sendResult(HttpServletResponse resp, Object result)
            throws Exception {
        byte[] bytes = serialize(result);
        // The packet carries the serialized result and its byte count, tagged with RESULT_CHANNEL.
        StreamingPacket packet =
                new StreamingPacket(StreamingChannel.RESULT_CHANNEL,
                        bytes.length,
                        bytes);
        sendPacket(resp, packet);
    }

    protected void sendPacket(HttpServletResponse resp, StreamingPacket packet)
            throws Exception {
        new ObjectOutputStream(resp.getOutputStream()).writeObject(packet);
    }

    protected StreamingPacket receivePacket(HttpServletRequest req)
            throws Exception {
        ObjectInputStream input = new ObjectInputStream(req.getInputStream());
        input.setObjectInputFilter(PACKET_FILTER);
        // The filter admits only StreamingPacket, so a different class in the body fails inside
        // readObject rather than at the cast.
        return (StreamingPacket) input.readObject();
    }

    /**
     * args follow the order of the parameters values; the returned object is serialized back, so a
     * non-serializable result ends as a ServletException.
     */
    protected abstract Object invokeOperation(HttpServletRequest req,
                                              HttpServletResponse resp,
                                              String operation, Object... args)
            throws Exception;

}
