/*
 * Holds the status code, reason and header of an HTTP/1.0 response. toString gives the status
 * line, the header text and a closing CRLF, and the caller writes the body after it.
 */
package com.galberio.server;

public class HttpResponse {
    private int statusCode;
    private String reason;
    private MimeHeader header;
    private static String lineEnd = "\r\n";

    HttpResponse(int status, String reason, MimeHeader header) {
        this.statusCode = status;
        this.reason = reason;
        this.header = header;
    }

    @Override
    public final String toString() {
        return "HTTP/1.0 " + this.statusCode + " " + this.reason + lineEnd +
               this.header + lineEnd;
    }
}
