package com.galberio.server;

/**
 * One answer of the web server: the requested URL, its header fields and its body.
 */
public class UrlEntry {
    public String url;
    public MimeHeader header;
    public byte[] data;
    public int length;

    public UrlEntry(String url, MimeHeader header) {
        this.url = url;
        this.header = header;
    }

    public void setData(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }
}
