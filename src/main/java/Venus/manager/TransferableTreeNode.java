/*
 * Wraps a tree path so Swing drag and drop can carry it inside the same JVM. The single advertised
 * flavor is a JVM-local object flavor of class TreePath, and getTransferData returns the path
 * given to the constructor.
 */
package Venus.manager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.TreePath;

  class TransferableTreeNode implements Transferable
  {
    private static DataFlavor treePathFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=javax.swing.tree.TreePath", "Tree Path");
    private DataFlavor[] flavors = { treePathFlavor };
    private TreePath treePath;

    public TransferableTreeNode(final TreePath tp)
    {
      treePath = tp;
    }


    @Override
    public synchronized DataFlavor[] getTransferDataFlavors()
    {
      return flavors;
    } // getTransferDataFlavors()


    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor)
    {
      // Any flavor whose representation class is TreePath is accepted, not only the shared
      // treePathFlavor instance.
      if(flavor.getRepresentationClass() == TreePath.class)
        return true;

      return false;
    } // isDataFlavorSupported()


    @Override
    public synchronized Object getTransferData(final DataFlavor flavor)
      throws UnsupportedFlavorException, IOException
    {
      // Any other flavor throws rather than returning null.
      if(isDataFlavorSupported(flavor))
        return treePath;
      else
        throw new UnsupportedFlavorException(flavor);
    } // getTransferData()
  } // class TransferableTreeNode
