package com.alvilin.servlet.eventmgr.httplistener;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alvilin.test.TestServer;

/**
 * The HTTP event listener (/httplistener/SERVICE, HTTPController with HTTPEventListener.properties):
 * an event posted to the "event" service is handed to the event manager.
 */
public class HTTPControllerTest {

    private static URL base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = TestServer.start();
    }

    private static String[] post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base, path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        return new String[] { String.valueOf(code), body };
    }

    @Test
    public void eventIsAccepted() throws Exception {
        String[] answer = post("httplistener/event", "processApp=TWP&eventName=" + UUID.randomUUID());
        assertEquals("200", answer[0]);
        assertEquals("OK", answer[1]);
    }

    @Test
    public void eventWithoutNameFailsWithTheConfiguredAnswer() throws Exception {
        String[] answer = post("httplistener/EVENT", "processApp=TWP");
        assertEquals("200", answer[0]);
        assertEquals("FAILED", answer[1]);
    }

    @Test
    public void undefinedServiceIsAnError() throws Exception {
        assertEquals("500", post("httplistener/nosuchservice", "x=1")[0]);
    }
}
