/*
 * Runs the main WebServerTest checks against a WebWriter on port 8080, reusing that class's units,
 * access list, request helpers and shared requests list. Everything runs in one test, which ends
 * by stopping the writer and binding the port to prove it was released.
 */
package com.galberio.server;

import static com.galberio.server.WebServerTest.ask;
import static com.galberio.server.WebServerTest.get;
import static com.galberio.server.WebServerTest.requests;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The writer (WebServer's near copy, which nothing starts yet), started as the agent starts WebServer. */
class WebWriterTest {

    @AfterAll
    static void removeAccessList() {
        new File("jupsmon.ini").delete();
    }

    @Test
    void batteryTestOfAManagerOnlyBadRequestsDroppedAloneAndStopFreesThePort() throws Exception {
        WebWriter writer = new WebWriter();
        writer.units = WebServerTest.units();
        WebServerTest.serve(writer);
        assertTrue(get("/command.html").contains("<OPTION VALUE=\"1\"> FIRST UNIT<OPTION VALUE=\"2\"> SECOND UNIT"));
        ask("127.0.0.2", "GET /testbattery?ups=2 HTTP/1.0");
        assertTrue(requests.isEmpty());
        get("/testbattery?ups=2");
        assertEquals(List.of(5), requests);
        assertEquals(0, ask("GET /testbattery?ups=x HTTP/1.0").length);
        assertEquals(0, ask("GET").length);
        assertEquals("Visualizza in 800 l'UPS ", get("/change"));
        writer.stop();
        new ServerSocket(8080).close();
    }
}
