/*
 * File chooser filter that matches the text after a file's last dot against the added extensions,
 * ignoring case; directories always pass so the user can browse into them.
 */
package com.galberio.util;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files with one of the added extensions.
 */
public class ExampleFileFilter extends FileFilter {

    private Vector<String> extensions = new Vector<String>();

    private String description = "";

    public void addExtension(String extension) {
        // Stored lower-case to match the lower-cased suffix in accept.
        extensions.addElement(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) return true;
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 rejects names with no dot and names like ".txt" with nothing before the dot;
        // "report.PDF" passes once "pdf" is added.
        return dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
    }
}
