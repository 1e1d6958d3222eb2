package Venus;

import com.galberio.swing.LoginUser;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

/**
 * What the manager serves the remote applet over RMI: its users, its tree, the
 * state of the device being read, and the selection of a tree row.
 */
public interface RemoteInterface extends Remote {

	Vector<LoginUser> getLoginUsers() throws RemoteException;

	DefaultTreeModel getTreeModel() throws RemoteException;

	/** The connection to the device being read is lost. */
	boolean getCommlost() throws RemoteException;

	/** How far the reading of the selected device is, in percent. */
	int getLoadingProgress() throws RemoteException;

	/** The connection attempt under way (1 to 3), 0 for none. */
	int getTimeout() throws RemoteException;

	/** Selects that row of the manager's tree, as a click on it does. */
	void select(int row) throws RemoteException;
}
