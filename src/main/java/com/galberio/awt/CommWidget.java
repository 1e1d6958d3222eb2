/*
 * Plays a looping animation in a fixed 281 by 123 px area: run, meant for its own thread, adds 2
 * to a step counter every 10 ms and requests a repaint, and paint draws the frame for that step
 * off-screen before copying it to the screen. A cycle ends at step 400, where paint resets the
 * counter.
 */
package com.galberio.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class CommWidget extends Component
  implements Runnable
{
  private int step;
  protected Image image;
  private Graphics graphics;
  private Image bufferImage;

  public CommWidget(Image image)
  {
    this.image = image;
    setPreferredSize(new Dimension(281, 123));
  }

  public void addNotify()
  {
    super.addNotify();

    // Created here because createImage needs a displayable component; paint draws into it.
    this.bufferImage = createImage(281, 123);
    this.graphics = this.bufferImage.getGraphics();
  }

  public void run()
  {
    this.step = 0;
    for (;;)
      try {
        Thread.sleep(10L);
        this.step += 2;
        repaint();
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  /**
   * Skips the default background clear, as the buffer covers the whole area.
   */
  public void update(Graphics g)
  {
    paint(g);
  }

  public void paint(Graphics g) {
    this.graphics.setColor(Color.white);
    this.graphics.fillRect(0, 0, getBounds().width, getBounds().height);

    // The moving copy travels from x 50 to 250 between steps 100 and 300.
    if ((this.step < 300) && (this.step > 100)) {
      this.graphics.drawImage(this.image, this.step - 50, 30, this);
    }
    this.graphics.drawImage(this.image, 0, 20, this);
    this.graphics.drawImage(this.image, 210, 0, this);
    this.graphics.setColor(new Color(200, 255, 255));
    // Each light cyan line vanishes 10 steps after the one before it early in the cycle and
    // reappears in the same order after step 340.
    if ((this.step < 10) || (this.step > 340))
      this.graphics.drawLine(20, 50, 65, 40);
    if ((this.step < 20) || (this.step > 350))
      this.graphics.drawLine(21, 58, 66, 48);
    if ((this.step < 30) || (this.step > 360))
      this.graphics.drawLine(22, 66, 67, 56);
    if ((this.step < 40) || (this.step > 370))
      this.graphics.drawLine(23, 74, 68, 64);
    if ((this.step < 50) || (this.step > 380))
      this.graphics.drawLine(25, 83, 69, 72);
    if ((this.step < 60) || (this.step > 390))
      this.graphics.drawLine(26, 91, 70, 79);
    if ((this.step > 300) && (this.step < 400)) {
      this.graphics.setColor(Color.green);
      this.graphics.drawImage(this.image, 230, 30, this);
    } else if (this.step >= 400) {
      this.step = 0;
    }
    g.drawImage(this.bufferImage, 0, 0, this);
  }
}
