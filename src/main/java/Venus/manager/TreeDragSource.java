/*
 * Lets the user drag a node of the tree. The constructor registers this object with a gesture
 * recognizer on the tree. When a drag starts, it records the selected node in a static field that
 * the drop target reads and passes the selected path as the transferred data. The other listener
 * callbacks do nothing.
 */
package Venus.manager;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeDragSource implements DragGestureListener, DragSourceListener
{

  private DragSource dragSource;
  private TransferableTreeNode transferable;
  /**
   * Static so TreeDropTarget can check it without a reference to this object. It still holds the
   * last dragged node after the drag ends.
   */
  static DefaultMutableTreeNode draggedNode;
  private JTree tree;

  public TreeDragSource(JTree jtree, int action)
  {
    tree = jtree;
    dragSource = new DragSource();
    dragSource.createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_COPY_OR_MOVE, this);
  }

  @Override
  public void dragGestureRecognized(DragGestureEvent event)
  {
    TreePath treepath;
    treepath = tree.getSelectionPath();
    // Nothing is dragged when no path is selected or only the root is selected.
    if(treepath == null || treepath.getPathCount() <= 1)
      return;
    draggedNode = (DefaultMutableTreeNode)treepath.getLastPathComponent();
    transferable = new TransferableTreeNode(treepath);
    dragSource.startDrag(event, null, transferable, this);
  }

  @Override
  public void dragEnter(DragSourceDragEvent dragsourcedragevent)
  {
  }

  @Override
  public void dragExit(DragSourceEvent dragsourceevent)
  {
  }

  @Override
  public void dragOver(DragSourceDragEvent dragsourcedragevent)
  {
  }

  @Override
  public void dropActionChanged(DragSourceDragEvent dragsourcedragevent)
  {
  }

  @Override
  public void dragDropEnd(DragSourceDropEvent dragsourcedropevent)
  {
  }
}
