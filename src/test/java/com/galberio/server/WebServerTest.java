/*
 * Runs one WebServer on port 8080 for the whole class, over two fake units, and talks raw HTTP/1.0
 * to it over sockets. It checks the pages, the battery-test command, bad requests, the 405 answer
 * and the status image. WebWriterTest reuses units(), ask, get and the static requests list, which
 * the second unit's connection fills. All tests share the one server: stopFreesThePort replaces it
 * in place, and requests keeps whatever earlier tests added.
 */
package com.galberio.server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberio.VirtualUps;
import com.galberio.protocols.UpsProtocol;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The agent's pages, served as the agent starts the server (no HTTPPort setting: port 8080), with
 * the sample access list (127.0.0.1) in the working folder.
 */
class WebServerTest {

    /**
     * Static so the anonymous connection in units() can reach it, and a Vector so that adds made
     * on the server's threads are synchronized.
     */
    static final List<Integer> requests = new Vector<Integer>();
    private static Vector<VirtualUps> units;
    private static WebServer server;

    @BeforeAll
    static void start() throws Exception {
        // units is assigned before serve starts the thread, so the first request already sees both
        // units.
        server = new WebServer();
        server.units = units = units();
        serve(server);
    }

    @AfterAll
    static void removeAccessList() {
        // Deletes the copy of the access list that units() placed in the working folder.
        new File("jupsmon.ini").delete();
    }

    /** Two units, the second on battery with its battery tests kept in requests; the sample access list. */
    static Vector<VirtualUps> units() throws IOException {
        Files.copy(Paths.get("run/jupsmon.ini"), Paths.get("jupsmon.ini"), StandardCopyOption.REPLACE_EXISTING);
        VirtualUps first = new VirtualUps(), second = new VirtualUps();
        first.model = "FIRST UNIT";
        second.model = "SECOND UNIT";
        second.modelCode = "SWM001";
        second.upsOn = true;
        second.onBattery = true;
        second.inputVoltageL1 = 231;
        // Frequency is kept in tenths, so 499 appears as 49.9Hz on ups.html.
        second.inputFrequency = 499;
        second.batteryCapacity = 87;
        second.autonomyMinutes = 42;
        // Only sendRequest does anything: it records the value, which is how the battery test's
        // request 5 is observed.
        second.connection = new UpsProtocol() {
            public void onStart() { }
            public boolean isAvailable() { return true; }
            public void attach(VirtualUps ups) { }
            public void onStop() { }
            public void onDetach() { }
            public void sendRequest(int value) { requests.add(value); }
            public void sendFlag(int value, boolean flag) { }
        };
        return new Vector<VirtualUps>(List.of(first, second));
    }

    /**
     * Starts the server on a daemon thread so it cannot keep the JVM alive. It then tries to
     * connect to port 8080 up to 50 times, 100 ms apart (about 5 s), and returns at the first
     * connection accepted. If no connection is ever accepted it returns anyway, and the first
     * request fails instead.
     */
    static void serve(Runnable server) throws Exception {
        Thread thread = new Thread(server);
        thread.setDaemon(true);
        thread.start();
        for (int i = 0; i < 50; i++) {
            try {
                new Socket("127.0.0.1", 8080).close();
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    static byte[] ask(String requestLine) throws IOException {
        return ask("127.0.0.1", requestLine);
    }

    static byte[] ask(String from, String requestLine) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8080, InetAddress.getByName(from), 0)) {
            // The 20 s read timeout stops a hung server from blocking the test; readAllBytes
            // returns only when the server closes the connection.
            socket.setSoTimeout(20000);
            // Every request gets the same Host header and ends with a blank line. The request line
            // itself may be malformed, as in the bad-request test.
            socket.getOutputStream().write((requestLine + "\r\nHost: 127.0.0.1\r\n\r\n").getBytes(ISO_8859_1));
            return socket.getInputStream().readAllBytes();
        }
    }

    static String get(String path) throws IOException {
        String answer = new String(ask("GET " + path + " HTTP/1.0"), ISO_8859_1);
        assertTrue(answer.startsWith("HTTP/1.0 200 OK\r\n"), answer);
        // The body starts after the first blank line. ISO-8859-1 maps each byte to one char, so
        // body.length() equals the byte count and the Content-Length check is exact.
        String body = answer.substring(answer.indexOf("\r\n\r\n") + 4);
        assertTrue(answer.contains("Content-Length: " + body.length() + "\r\n"), answer);
        return body;
    }

    @Test
    void eachPageAnswersWithTheValuesOfItsUnit() throws Exception {
        assertTrue(get("/").contains("<Frame src=\"menu.html\"><frame src=\"list.html\""));
        assertTrue(get("/menu.html").contains("UPSMON"));
        assertTrue(get("/main").contains("<FRAME src=\"/ups01\" name=\"ups\">"));
        assertTrue(get("/list.html").contains("<li><a href=\"ups02/1024.html\" target=\"ups\">SECOND UNIT</a>"));
        assertTrue(get("/ups02/1024.html").contains("<frame src=\"status.html\"><frame src=\"ups.html\">"));
        assertTrue(get("/ups02/800").contains("<frame src=\"status\">"));
        String lamps = get("/ups02/status.html");
        assertTrue(lamps.contains("bgColor=#00ff00 width=20%><FONT face=Arial size=2>UPS&nbsp;On"), lamps);
        assertTrue(lamps.contains("ff0000 width=\"20%\"><FONT face=Arial size=2>On&nbsp;Battery"), lamps);
        assertTrue(get("/ups01/status.html").contains("808080 width=20%><FONT face=Arial size=2>UPS&nbsp;On"));
        String measures = get("/ups02/ups.html");
        for (String value : new String[] {"INPUT [F=49.9Hz]", "231V", "87%", "42 min"}) {
            assertTrue(measures.contains(value), value);
        }
        assertTrue(get("/command.html").contains("<OPTION VALUE=\"1\"> FIRST UNIT<OPTION VALUE=\"2\"> SECOND UNIT"));
        // change echoes the chosen resolution and unit number. Without parameters the resolution
        // reads 800 and the unit is empty, as the bad-request test checks.
        assertEquals("Visualizza in 1024 l'UPS 2", get("/change?res=1024&ups=2"));
        assertTrue(get("/shutdown?timetoshutdown=5&reboot=yes").contains("shutdown 5?</p>E magari"));
        // An unknown path such as /trek is answered with the main page.
        assertEquals(get("/"), get("/trek"));
    }

    @Test
    void testBatterySendsTheBatteryTestToThatUnitForAManagerOfTheAccessListOnly() throws Exception {
        assertTrue(get("/testbattery?ups=2").contains("<SELECT NAME=\"ups\">"));
        // The listed caller's request makes the second unit's connection receive request 5.
        assertEquals(List.of(5), requests);
        assertTrue(new String(ask("127.0.0.2", "GET /testbattery?ups=2 HTTP/1.0"), ISO_8859_1).contains("<SELECT"));
        assertEquals(List.of(5), requests);
    }

    @Test
    void aBadRequestIsDroppedAloneAndAMissingParameterReadsEmpty() throws Exception {
        for (String line : new String[] {"GET /testbattery?ups=x HTTP/1.0", "GET /ups09/ups.html HTTP/1.0", "GET"}) {
            // Each bad request gets no answer at all: zero bytes before the server closes. The
            // next request, on the following line, still gets a normal page.
            assertEquals(0, ask(line).length, line);
        }
        assertEquals("Visualizza in 800 l'UPS ", get("/change"));
    }

    @Test
    void stopFreesThePort() throws Exception {
        server.stop();
        // Binding 8080 succeeds only if stop released the server socket. A new server is then
        // started so the later tests still have one.
        new ServerSocket(8080).close();
        server = new WebServer();
        server.units = units;
        serve(server);
    }

    @Test
    void anUnknownPathGetsTheMainPageAndAnotherMethodA405() throws Exception {
        assertEquals(get("/"), get("/nothing/here"));
        String answer = new String(ask("POST / HTTP/1.0"), ISO_8859_1);
        assertTrue(answer.startsWith("HTTP/1.0 405 Method Not Allowed\r\n"), answer);
        assertTrue(answer.endsWith("Error when fetching URL: POST\r\n</body>\r\n"), answer);
    }

    @Test
    void statusImageIsAJpegOfTheMimic() throws Exception {
        byte[] answer = ask("GET /ups02/status.jpg HTTP/1.0");
        String head = new String(answer, 0, 200, ISO_8859_1);
        int start = head.indexOf("\r\n\r\n") + 4;
        // Content-Length must equal the number of bytes after the head. ImageIO then decodes those
        // bytes, and the picture must be 400 by 125.
        assertTrue(head.contains("Content-Type: image/jpeg\r\nContent-Length: " + (answer.length - start) + "\r\n"), head);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Arrays.copyOfRange(answer, start, answer.length)));
        assertEquals(400, image.getWidth());
        assertEquals(125, image.getHeight());
    }
}
