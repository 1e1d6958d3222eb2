/*
 * Holds a root model and a shown model, and finds nodes by name or by a user's root folder.
 * Setting the root model also makes its root the only node with device type 1, which TreeCellRend
 * draws with the world icon.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.galberio.swing.LoginUser;

import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;

public class UserDisplayedTree
{
  private DefaultTreeModel shownModel;

  private DefaultTreeModel rootModel;

  public final DefaultTreeModel getShownModel()
  {
    return shownModel;
  }

  public final DefaultTreeModel getRootModel()
  {
    return rootModel;
  }

  public final void setShownModel(DefaultTreeModel shownmodel)
  {
    shownModel = shownmodel;
  }

  public final void setRootModel(DefaultTreeModel rootmodel)
  {
    rootModel = rootmodel;
    SnmpTreeNode node;
    // The preorder walk resets every node of type 1 to 0 and leaves other types unchanged, so only
    // the root, set below, keeps type 1.
    for(Enumeration enumeration = ((SnmpTreeNode)rootModel.getRoot()).preorderEnumeration(); enumeration.hasMoreElements(); node.deviceType = node.deviceType != 1 ? node.deviceType : 0)
      node = (SnmpTreeNode)enumeration.nextElement();

    ((SnmpTreeNode)rootModel.getRoot()).deviceType = 1;
  }

  public final SnmpTreeNode findNodeByName(String name)
  {
    // Searches only the shown model, in preorder, so when names repeat the first match in that
    // order is returned.
    Enumeration enumeration = ((SnmpTreeNode)shownModel.getRoot()).preorderEnumeration();
    while(enumeration.hasMoreElements())
    {
      SnmpTreeNode node = (SnmpTreeNode)enumeration.nextElement();
      if(node.getName().equals(name))
        return node;
    }
    return null;
  }

  /** The root folder of the user of that name (web monitor), null for no such user. */
  public final SnmpTreeNode getUserRoot(String userName)
  {
    // The first user with that name decides. Their root folder name is looked up in the shown
    // tree, so the result is also null when no shown node has that name.
    for(LoginUser user : UPSnmp.loginUsers)
      if(user.name.equals(userName))
        return findNodeByName(user.rootFolder);
    return null;
  }
}
