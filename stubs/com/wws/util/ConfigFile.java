/*
 * Stand-in for the ini file reader and writer the programs use (outside code, not served by any
 * registry). Sections are "[Name]", lines "key=value", comments start with ';' or '#'. A missing
 * file gives an empty configuration; a missing section or key reads as "". Sections and keys keep
 * their order when saved back.
 */
package com.wws.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigFile {

    private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

    public ConfigFile(String fileName) throws IOException {
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.ISO_8859_1));
        try {
            Map<String, String> section = null;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = section(line.substring(1, line.length() - 1).trim());
                } else if (section != null && line.indexOf('=') > 0) {
                    int eq = line.indexOf('=');
                    section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } finally {
            in.close();
        }
    }

    private Map<String, String> section(String name) {
        Map<String, String> section = sections.get(name);
        if (section == null) {
            section = new LinkedHashMap<String, String>();
            sections.put(name, section);
        }
        return section;
    }

    public String getValue(String section, String key) {
        Map<String, String> keys = sections.get(section);
        String value = keys == null ? null : keys.get(key);
        return value == null ? "" : value;
    }

    public String getString(String section, String key) {
        return getValue(section, key);
    }

    public void setValue(String section, String key, String value) {
        section(section).put(key, value == null ? "" : value);
    }

    public void setString(String section, String key, String value) {
        setValue(section, key, value);
    }

    public void setInt(String section, String key, int value) {
        setValue(section, key, Integer.toString(value));
    }

    public void setBoolean(String section, String key, boolean value) {
        setValue(section, key, value ? "1" : "0");
    }

    public boolean hasSection(String section) {
        return sections.containsKey(section);
    }

    /** Removes every section whose name starts with the prefix. */
    public void clearSections(String prefix) {
        for (Iterator<String> names = sections.keySet().iterator(); names.hasNext();) {
            if (names.next().startsWith(prefix)) {
                names.remove();
            }
        }
    }

    public void save(String fileName, String headerComment) throws IOException {
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.ISO_8859_1));
        try {
            out.println(";" + headerComment);
            for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
                out.println();
                out.println("[" + section.getKey() + "]");
                for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
                    out.println(entry.getKey() + "=" + entry.getValue());
                }
            }
        } finally {
            out.close();
        }
    }
}
