/*
 * Draws each node of the SNMP tree with an icon that shows its state. Before delegating to the
 * default renderer, it picks the closed-folder icon by severity and reloads colours from the
 * current look and feel. After the delegate has set the text, it replaces the icon for leaves and
 * for device type 1.
 */
package Venus.manager;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeCellRend extends DefaultTreeCellRenderer
{
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    SnmpTreeNode node = (SnmpTreeNode)value;
    setLeafIcon(UIManager.getIcon("Tree.leafIcon"));
    // The order is lost communication, then emergency, then warning, so a folder shows only its
    // most severe state.
    if(node.hasCommLost())
      setClosedIcon(SnmpTreeNode.commLostIcon);
    else if(node.hasEmergency())
      setClosedIcon(SnmpTreeNode.emergencyIcon);
    else if(node.hasWarning())
      setClosedIcon(SnmpTreeNode.warningIcon);
    else
      setClosedIcon(SnmpTreeNode.folderIcon);
    setOpenIcon(SnmpTreeNode.folderIcon);
    setTextSelectionColor(UIManager.getColor("Tree.selectionForeground"));
    setTextNonSelectionColor(UIManager.getColor("Tree.textForeground"));
    setBackgroundSelectionColor(UIManager.getColor("Tree.selectionBackground"));
    setBackgroundNonSelectionColor(UIManager.getColor("Tree.textBackground"));
    setBorderSelectionColor(UIManager.getColor("Tree.selectionBorderColor"));
    // The parent call chooses among the leaf, open and closed icons set above, so those must be
    // set before it.
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    // A dummy leaf keeps the folder icon; any other leaf shows the node's own small icon.
    if(leaf)
      if(node.isDummy())
        setIcon(getOpenIcon());
      else
        setIcon(node.currentSmallIcon);
    // Device type 1 replaces whatever icon was chosen above with the world icon.
    if(node.deviceType == 1)
      setIcon(SnmpTreeNode.worldIcon);
    return this;
  }
}
