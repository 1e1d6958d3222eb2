package Venus.manager;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;

import javax.swing.JTree;

public class AutoScrollingJTree extends JTree implements Autoscroll
{
   /**
    * Width in pixels of the autoscroll band at each edge of the visible area.
    */
   private int autoscrollMargin = 12;

   public AutoScrollingJTree()
   {
      super();
   }
   
   public AutoScrollingJTree(SnmpTreeNode rootNode)
   {
      super(rootNode);
   }
 
   // This is called when the mouse is in a drag operation
   // It helps auto scroll a vertical scrollpane to bring the 'target drop location'
   // into view. Only works on vertical scrollpane for now- could be easily extended
   // to work with horizontal scrollpane as well.
   public void autoscroll(Point p)
   {             
       int row = getRowForLocation(p.x, p.y);
       Rectangle b = this.getBounds();
       
       // b.y is negative when the tree is scrolled, so b.y + p.y is the pointer's distance from
       // the parent's top. Within the margin, scroll up one row, stopping at row 0. Anywhere else,
       // scroll down one row, stopping at the last row.
       if(b.y + p.y <= autoscrollMargin)
       {                   
          if(row <= 0)
             row = 0;
          else
             row--;              
       } //end if
       else
       {
          if(row < this.getRowCount()-1)
             row++;                     
       } //end else
       this.scrollRowToVisible(row);       
   } //end autoscroll


   public Insets getAutoscrollInsets() 
   {         
       Rectangle outer = this.getBounds();
       Rectangle inner = this.getParent().getBounds();
       
       // Each inset is the distance from the tree's edge to the parent's edge plus the margin. A
       // tree at y = -300 in a parent at y = 0 gets a top inset of 0 - (-300) + 12 = 312.
       return new Insets(inner.y-outer.y + autoscrollMargin, inner.x-outer.x+autoscrollMargin,                         
                outer.height - inner.height - inner.y + outer.y + autoscrollMargin, outer.width - inner.width - inner.x + outer.x + autoscrollMargin);                         
   } //end getAutoscrollInsets
   

}
