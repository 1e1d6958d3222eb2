/*
 * Shows a fixed grid of 24 alarm names whose backgrounds all pulse together between red and
 * near-white. One background thread advances a shared counter and repaints the panel; each label
 * reads that counter while painting, so every cell shows the same shade. The thread loops for as
 * long as the program runs.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AlarmPane extends JPanel {
    private AlarmLabel labels[];
    private ResourceBundle bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
    int animationOffset;

    public AlarmPane() {
        // Six rows of four give 24 cells, filled in order by the labels at indexes 1 to 24.
        setLayout(new GridLayout(6,4));
        labels = new AlarmLabel[25];
        for (int i = 1; i < labels.length; ++i) {
            labels[i] = new AlarmLabel();
            add(labels[i]);
        }
        labels[1].setText(bundle.getString("batbad"));
        labels[2].setText(bundle.getString("onbat"));
        labels[3].setText(bundle.getString("lowbat"));
        labels[4].setText(bundle.getString("depbat"));
        labels[5].setText(bundle.getString("tembad"));
        labels[6].setText(bundle.getString("inbad"));
        labels[7].setText(bundle.getString("outbad"));
        labels[8].setText(bundle.getString("outoverload"));
        labels[9].setText(bundle.getString("onbpass"));
        labels[10].setText(bundle.getString("bypbad"));
        labels[11].setText(bundle.getString("outoffar"));
        labels[12].setText(bundle.getString("upsoffar"));
        labels[13].setText(bundle.getString("chfail"));
        labels[14].setText(bundle.getString("upsoutf"));
        labels[15].setText(bundle.getString("upssoff"));
        labels[16].setText(bundle.getString("fanfal"));
        labels[17].setText(bundle.getString("fusefal"));
        labels[18].setText(bundle.getString("genfau"));
        labels[19].setText(bundle.getString("diatestfal"));
        labels[20].setText(bundle.getString("commlost"));
        labels[21].setText(bundle.getString("awapow"));
        labels[22].setText(bundle.getString("shutpen"));
        labels[23].setText(bundle.getString("shuimm"));
        labels[24].setText(bundle.getString("test"));
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        // Each 30 ms tick adds 10 and wraps at 510, so the counter runs 0, 10,
                        // ..., 500, and a full pulse takes 51 ticks, about 1.5 seconds.
                        Thread.sleep(30);
                        animationOffset += 10;
                        animationOffset %= 510;
                        repaint();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }

    class AlarmLabel extends JLabel {
        private boolean selected = false;

        public void paint(Graphics graphics) {
            // Half the text width, used to centre the text horizontally by hand instead of through
            // the label's own alignment.
            int halfWidth = graphics.getFontMetrics().stringWidth(getText()) / 2;
            int min = animationOffset;
            // Folds the counter into a triangle wave: offset 300 gives 510 - 300 = 210, and values
            // at or below 255 pass through, so the green and blue parts rise from 0 to 250 and
            // fall back.
            if (animationOffset > 255) {
                min = 510 - animationOffset;
            }
            // Fills the whole label with a colour pulsing from red to white and back before the
            // text is drawn.
            graphics.setColor(new Color(255, min, min));
            graphics.fillRect(0,0,this.getWidth(),this.getHeight());
            // Four black copies shifted one pixel left, right, up and down form an outline, and
            // the dark grey copy drawn last sits in the middle.
            graphics.setColor(Color.black);
            graphics.drawString(getText(), getWidth() / 2 - halfWidth -1 , getHeight()/2 + 3);
            graphics.drawString(getText(), getWidth() / 2 - halfWidth +1 , getHeight()/2 + 3);
            graphics.drawString(getText(), getWidth() / 2 - halfWidth -1 , getHeight()/2 + 5);
            graphics.drawString(getText(), getWidth() / 2 - halfWidth +1 , getHeight()/2 + 5);
            graphics.setColor(Color.DARK_GRAY);
            graphics.drawString(getText(), getWidth() / 2 - halfWidth , getHeight()/2 + 4);
        }
    }
}
