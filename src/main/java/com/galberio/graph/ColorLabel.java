package com.galberio.graph;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * A table cell filled with one colour.
 */
public class ColorLabel extends JLabel {
    public ColorLabel(Color color) {
        setOpaque(true);
        setBackground(color);
    }
}
