/*
 * Encodes the operation and every argument into one form POST, with Basic credentials when a
 * username is set, then reads packets from the response until the result packet arrives. The
 * OutputStreamReceiver and ProgressListener found among the arguments are kept in local variables,
 * since their file and listener are transient and are not sent. Packets on the output and progress
 * channels are routed to them as they arrive. The result packet closes the output file and is
 * either returned or thrown.
 */
package com.alvilin.streaming.http;

import com.alvilin.streaming.StreamingChannel;
import com.alvilin.streaming.StreamingClient;
import com.alvilin.streaming.StreamingPacket;
import com.alvilin.streaming.handlers.OutputStreamReceiver;
import com.alvilin.streaming.handlers.ProgressReceiver;
import com.alvilin.utility.progress.ProgressEvent;
import com.alvilin.utility.progress.ProgressListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Calls a streaming servlet over HTTP: the operation and each serialized argument are posted as
 * the form parameters "operation" and "parameters" (argument bytes carried one byte per character,
 * ISO-8859-1); the response is a series of serialized {@link StreamingPacket}s, the last on the
 * result channel. Packets on the other channels go to the OutputStreamReceiver and
 * ProgressReceiver among the arguments.
 */
public class HttpStreamingClient implements StreamingClient
{
    private final String target;
    private final String username;
    /**
     * A null username sends no Authorization header; a null password is sent as empty.
     */
    private final String password;

    public HttpStreamingClient(String target, String username, String password)
    {
        this.target = target;
        this.username = username;
        this.password = password;
    }

    public Object invoke(String operation, Object[] args) throws Exception
    {
        OutputStreamReceiver output = null;
        ProgressListener progress = null;
        StringBuilder form = new StringBuilder("operation=").append(URLEncoder.encode(operation, "ISO-8859-1"));
        // A null args array throws NullPointerException here; an empty one posts only the
        // operation.
        for (Object arg : args)
        {
            // With several receivers of one kind, the last one is used; every argument, receivers
            // included, is still serialized and posted.
            if (arg instanceof OutputStreamReceiver)
                output = (OutputStreamReceiver) arg;
            if (arg instanceof ProgressReceiver)
                progress = ((ProgressReceiver) arg).getListener();
            // ISO-8859-1 maps each byte 0-255 to exactly one char, so the bytes survive the text
            // round trip; byte 0xAC becomes char U+00AC, encoded as %AC.
            String bytesAsText = new String(serialize(arg), StandardCharsets.ISO_8859_1);
            form.append("&parameters=").append(URLEncoder.encode(bytesAsText, "ISO-8859-1"));
        }
        // After URL encoding the form is plain ASCII, so this charset does not alter it.
        byte[] body = form.toString().getBytes(StandardCharsets.ISO_8859_1);

        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
        if (username != null)
        {
            // For user "a" and no password the header is "Basic YTo=", the Base64 of "a:".
            String credentials = username + ":" + (password == null ? "" : password);
            conn.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        // The exact length is known up front, so the connection can stream the body instead of
        // buffering it.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try
        {
            out.write(body);
        }
        finally
        {
            out.close();
        }
        // Any status other than 200 fails before the response body is read.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("Streaming call " + operation + " to " + target + " failed: HTTP "
                    + conn.getResponseCode() + " " + conn.getResponseMessage());

        InputStream in = new BufferedInputStream(conn.getInputStream());
        try
        {
            while (true)
            {
                // A fresh ObjectInputStream is made for each packet, so each packet must start
                // with its own serialization header; a body that ends before a result packet fails
                // here with an EOFException.
                StreamingPacket packet = (StreamingPacket) new ObjectInputStream(in).readObject();
                switch (packet.getChannel())
                {
                    case StreamingChannel.RESULT_CHANNEL:
                        // The output file is closed before the result is looked at, so it is
                        // closed even when the server sent back a failure.
                        if (output != null)
                            output.close();
                        Object result = deserialize(packet.getData());
                        // Exceptions are rethrown as they are; Errors and other Throwables are
                        // wrapped, since invoke declares only Exception.
                        if (result instanceof Exception)
                            throw (Exception) result;
                        if (result instanceof Throwable)
                            throw new Exception((Throwable) result);
                        return result;
                    case StreamingChannel.OUTPUT_CHANNEL:
                        // With no receiver among the arguments, output data is read and dropped.
                        if (output != null)
                            output.receive(packet.getData());
                        break;
                    case StreamingChannel.PROGRESS_STARTED_CHANNEL:
                        if (progress != null)
                            progress.progressStarted((ProgressEvent) deserialize(packet.getData()));
                        break;
                    case StreamingChannel.PROGRESS_UPDATED_CHANNEL:
                        if (progress != null)
                            progress.progressUpdated((ProgressEvent) deserialize(packet.getData()));
                        break;
                    case StreamingChannel.PROGRESS_FINISHED_CHANNEL:
                        if (progress != null)
                            progress.progressFinished((ProgressEvent) deserialize(packet.getData()));
                        break;
                    default:
                        // An unknown channel ends the call; the finally block still closes the
                        // stream.
                        throw new IOException("Unknown streaming channel " + packet.getChannel());
                }
            }
        }
        finally
        {
            // Runs on every exit, whether a normal return or a thrown exception, releasing the
            // stream and the connection.
            in.close();
            conn.disconnect();
        }
    }

    private static byte[] serialize(Object value) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytes);
        // Closing the object stream flushes it, so toByteArray holds the complete serialization.
        oos.writeObject(value);
        oos.close();
        return bytes.toByteArray();
    }

    private static Object deserialize(byte[] data) throws IOException, ClassNotFoundException
    {
        return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
    }
}
