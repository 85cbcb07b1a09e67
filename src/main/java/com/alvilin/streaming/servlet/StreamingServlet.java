package com.alvilin.streaming.servlet;

import com.alvilin.streaming.StreamingChannel;
import com.alvilin.streaming.StreamingPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs one named operation per request, handled the same for GET and POST. The response is a
 * sequence of serialized packets, and doCommon writes the result packet last.
 */
public abstract class StreamingServlet extends HttpServlet {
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
            if (parameters == null) {
                parameters = new String[0];
            }

            Object[] args = new Object[parameters.length];
            for (int i = 0; i < args.length; i++) {
                // Each parameter is a serialized object carried as a string. ISO-8859-1 maps chars
                // 0 to 255 one to one onto bytes, so the bytes come back unchanged; a char above
                // 255 would not.
                Object value = deserialize(parameters[i].getBytes("ISO-8859-1"));
                args[i] = value;
            }

            // operation is null when the request has no such parameter, and the subclass decides
            // what that means.
            Object result = invokeOperation(req, resp, operation, args);

            sendResult(resp, result);

        } catch (IOException ex) {
            throw ex;
        } catch (ServletException ex) {
            throw ex;
        } catch (Exception ex) {
            // IOException and ServletException pass through unchanged. Any other exception is
            // wrapped to fit the servlet signature.
            throw new ServletException(ex);
        }

    }

    protected Object deserialize(byte[] bytes) throws Exception {
        ObjectInputStream input =
                new ObjectInputStream(new ByteArrayInputStream(bytes));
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
        StreamingPacket packet =
                new StreamingPacket(StreamingChannel.RESULT_CHANNEL,
                        bytes.length,
                        bytes);
        sendPacket(resp, packet);
    }

    protected void sendPacket(HttpServletResponse resp, StreamingPacket packet)
            throws Exception {
        // A new ObjectOutputStream per packet writes a fresh stream header before each packet. The
        // reader therefore needs a new ObjectInputStream per packet, as receivePacket does.
        new ObjectOutputStream(resp.getOutputStream()).writeObject(packet);
    }

    protected StreamingPacket receivePacket(HttpServletRequest req)
            throws Exception {
        return (StreamingPacket) new ObjectInputStream(req.getInputStream()).
                readObject();
    }

    /**
     * The returned value is serialized as the result, so it must be Serializable.
     */
    protected abstract Object invokeOperation(HttpServletRequest req,
                                              HttpServletResponse resp,
                                              String operation, Object... args)
            throws Exception;

}
