/*
 * Accepts drops of tree nodes onto dummy nodes and moves them there. While dragging, the node
 * under the pointer is checked on enter and on each move. The drop repeats the same check, takes
 * the dragged path from the transferred data, moves the node through the tree model and marks the
 * UI as modified.
 */
package Venus.manager;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class TreeDropTarget implements DropTargetListener
{

  private JTree tree;
  private ManagerUI ui;

  public TreeDropTarget(JTree jtree, ManagerUI ui)
  {
    tree = jtree;
    this.ui = ui;
    new DropTarget(tree, this);
  }

  /**
   * Uses the row closest to the pointer, so a point below the last row still resolves to that
   * row's node.
   */
  private static TreeNode getTargetNode(DropTargetDragEvent dropTargetDrag)
  {
    Point point = dropTargetDrag.getLocation();
    DropTargetContext dropTargetContext = dropTargetDrag.getDropTargetContext();
    JTree tree = (JTree)dropTargetContext.getComponent();
    TreePath targetPath = tree.getClosestPathForLocation(point.x, point.y);
    return (TreeNode)targetPath.getLastPathComponent();
  }

  @Override
  public void dragEnter(DropTargetDragEvent dtde)
  {
    TreeNode node = getTargetNode(dtde);
    SnmpTreeNode snode = (SnmpTreeNode)node;
    // Only dummy nodes accept a drop. isNodeDescendant also returns true for the node itself, so
    // dropping onto the dragged node or anything beneath it is rejected, and a node cannot be
    // moved into its own subtree.
    if(snode.isDummy() && !TreeDragSource.draggedNode.isNodeDescendant(snode))
      dtde.acceptDrag(dtde.getDropAction());
    else
      dtde.rejectDrag();
  }

  @Override
  public void dragOver(DropTargetDragEvent dropTargetDrag)
  {
    TreeNode node = getTargetNode(dropTargetDrag);
    SnmpTreeNode snode = (SnmpTreeNode)node;
    if(snode.isDummy() && !TreeDragSource.draggedNode.isNodeDescendant(snode))
      dropTargetDrag.acceptDrag(dropTargetDrag.getDropAction());
    else
      dropTargetDrag.rejectDrag();
  }

  @Override
  public void dragExit(DropTargetEvent dropTargetEvent)
  {
  }

  @Override
  public void dropActionChanged(DropTargetDragEvent dropTargetDrag)
  {
  }

  @Override
  public void drop(DropTargetDropEvent dropTargetDrop)
  {
    Point location = dropTargetDrop.getLocation();
    DropTargetContext dropTargetContext = dropTargetDrop.getDropTargetContext();
    JTree tree = (JTree)dropTargetContext.getComponent();
    TreePath targetPath = tree.getClosestPathForLocation(location.x, location.y);
    SnmpTreeNode snode = (SnmpTreeNode)targetPath.getLastPathComponent();

    if(snode.isDummy() && !TreeDragSource.draggedNode.isNodeDescendant(snode)) //(rifiuta il drop se si sta facendo il drop all'interno del nodo che si sta traslando)
    {
      try
      {
        Transferable tr = dropTargetDrop.getTransferable();
        DataFlavor flavors[] = tr.getTransferDataFlavors();
        // The first flavor the transferable reports as supported is used, and its data is cast to
        // a TreePath.
        for(int i = 0; i < flavors.length; i++)
        {
          if(tr.isDataFlavorSupported(flavors[i]))
          {
            dropTargetDrop.acceptDrop(dropTargetDrop.getDropAction());
            TreePath p = (TreePath)tr.getTransferData(flavors[i]);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) p.getLastPathComponent();
            DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
            // Removing through the model fires the removal event before the insertion event. The
            // node is then placed as the first child of the target.
            treeModel.removeNodeFromParent(node);
            treeModel.insertNodeInto(node, snode, 0);
            dropTargetDrop.dropComplete(true);
            // markModified runs only after a completed move, never on a rejected drop.
            ui.markModified();
            return;
          }
        }
        // No supported flavor was found, so the drop is rejected.
        dropTargetDrop.rejectDrop();
      }
      catch(Exception e)
      {
        // Any failure while reading or moving prints the trace and rejects the drop.
        e.printStackTrace();
        dropTargetDrop.rejectDrop();
      }
    }
    else
      dropTargetDrop.rejectDrop();
  }
}
