package com.galberio.server;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The header fields of an HTTP message, kept in the order they were set.
 */
public class MimeHeader {
    private Map<String, String> fields = new LinkedHashMap<String, String>();

    public MimeHeader() {
    }

    /**
     * Reads the "Name: value" lines of a message head.
     */
    public MimeHeader(String rawHeaders) {
        String[] lines = rawHeaders.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0)
                setField(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
        }
    }

    public void setField(String name, String value) {
        fields.put(name, value);
    }

    public void addField(String name, String value) {
        setField(name, value);
    }

    /**
     * The fields as "Name: value" lines, each ended by CR LF.
     */
    @Override
    public String toString() {
        String s = "";
        for (Iterator<Map.Entry<String, String>> i = fields.entrySet().iterator(); i.hasNext();) {
            Map.Entry<String, String> field = i.next();
            s += field.getKey() + ": " + field.getValue() + "\r\n";
        }
        return s;
    }
}
