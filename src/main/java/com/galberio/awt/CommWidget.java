package com.galberio.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class CommWidget extends Component
  implements Runnable
{
  private int i;
  protected Image images;
  private Graphics graphics;
  private Image bufferImage;

  public CommWidget(Image paramImage)
  {
    this.images = paramImage;
    setPreferredSize(new Dimension(281, 123));
  }

  public void addNotify()
  {
    super.addNotify();

    this.bufferImage = createImage(281, 123);
    this.graphics = this.bufferImage.getGraphics();
  }

  public void run()
  {
    this.i = 0;
    for (;;)
      try {
        Thread.sleep(10L);
        this.i += 2;
        repaint();
      } catch (Exception localException) {
        localException.printStackTrace();
      }
  }

  public void update(Graphics paramGraphics)
  {
    paint(paramGraphics);
  }

  public void paint(Graphics paramGraphics) {
    this.graphics.setColor(Color.white);
    this.graphics.fillRect(0, 0, getBounds().width, getBounds().height);

    if ((this.i < 300) && (this.i > 100)) {
      this.graphics.drawImage(this.images, this.i - 50, 30, this);
    }
    this.graphics.drawImage(this.images, 0, 20, this);
    this.graphics.drawImage(this.images, 210, 0, this);
    this.graphics.setColor(new Color(200, 255, 255));
    if ((this.i < 10) || (this.i > 340))
      this.graphics.drawLine(20, 50, 65, 40);
    if ((this.i < 20) || (this.i > 350))
      this.graphics.drawLine(21, 58, 66, 48);
    if ((this.i < 30) || (this.i > 360))
      this.graphics.drawLine(22, 66, 67, 56);
    if ((this.i < 40) || (this.i > 370))
      this.graphics.drawLine(23, 74, 68, 64);
    if ((this.i < 50) || (this.i > 380))
      this.graphics.drawLine(25, 83, 69, 72);
    if ((this.i < 60) || (this.i > 390))
      this.graphics.drawLine(26, 91, 70, 79);
    if ((this.i > 300) && (this.i < 400)) {
      this.graphics.setColor(Color.green);
      this.graphics.drawImage(this.images, 230, 30, this);
    } else if (this.i >= 400) {
      this.i = 0;
    }
    paramGraphics.drawImage(this.bufferImage, 0, 0, this);
  }
}
