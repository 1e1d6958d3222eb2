package Venus.manager;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeCellRend extends DefaultTreeCellRenderer
{
  @Override
  public Component getTreeCellRendererComponent(JTree jtree, Object obj, boolean flag, boolean flag1, boolean flag2, int i, boolean flag3)
  {
    SnmpTreeNode snmptreenode = (SnmpTreeNode)obj;
    setLeafIcon(UIManager.getIcon("Tree.leafIcon"));
    if(snmptreenode.hasCommLost())
      setClosedIcon(SnmpTreeNode.commLostIcon);
    else if(snmptreenode.hasEmergency())
      setClosedIcon(SnmpTreeNode.emergencyIcon);
    else if(snmptreenode.hasWarning())
      setClosedIcon(SnmpTreeNode.warningIcon);
    else
      setClosedIcon(SnmpTreeNode.folderIcon);
    setOpenIcon(SnmpTreeNode.folderIcon);
    setTextSelectionColor(UIManager.getColor("Tree.selectionForeground"));
    setTextNonSelectionColor(UIManager.getColor("Tree.textForeground"));
    setBackgroundSelectionColor(UIManager.getColor("Tree.selectionBackground"));
    setBackgroundNonSelectionColor(UIManager.getColor("Tree.textBackground"));
    setBorderSelectionColor(UIManager.getColor("Tree.selectionBorderColor"));
    super.getTreeCellRendererComponent(jtree, obj, flag, flag1, flag2, i, flag3);
    if(flag2)
      if(snmptreenode.isDummy())
        setIcon(getOpenIcon());
      else
        setIcon(snmptreenode.currentSmallIcon);
    if(snmptreenode.deviceType == 1)
      setIcon(SnmpTreeNode.worldIcon);
    return this;
  }
}
