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
    SnmpTreeNode snmptreenode1;
    for(Enumeration enumeration = ((SnmpTreeNode)rootModel.getRoot()).preorderEnumeration(); enumeration.hasMoreElements(); snmptreenode1.deviceType = snmptreenode1.deviceType != 1 ? snmptreenode1.deviceType : 0)
      snmptreenode1 = (SnmpTreeNode)enumeration.nextElement();

    ((SnmpTreeNode)rootModel.getRoot()).deviceType = 1;
  }

  public final SnmpTreeNode findNodeByName(String s)
  {
    Enumeration enumeration = ((SnmpTreeNode)shownModel.getRoot()).preorderEnumeration();
    while(enumeration.hasMoreElements())
    {
      SnmpTreeNode snmptreenode = (SnmpTreeNode)enumeration.nextElement();
      if(snmptreenode.getName().equals(s))
        return snmptreenode;
    }
    return null;
  }

  /** The root folder of the user of that name (web monitor), null for no such user. */
  public final SnmpTreeNode getUserRoot(String s)
  {
    for(LoginUser user : UPSnmp.loginUsers)
      if(user.name.equals(s))
        return findNodeByName(user.rootFolder);
    return null;
  }
}
