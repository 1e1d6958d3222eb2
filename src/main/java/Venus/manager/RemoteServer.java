package Venus.manager;

import Venus.RemoteInterface;
import Venus.UPSnmp;

import com.galberio.swing.LoginUser;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

/**
 * The manager's side of the remote applet: serves the users, the tree and the
 * state of the device being read over RMI, and clicks the rows the applet selects.
 */
public class RemoteServer extends UnicastRemoteObject implements RemoteInterface {

	RemoteServer() throws RemoteException {
		super(0);
	}

	/** Starts a registry on port 1099 with the server under the name the applet looks up. */
	public static void bind() {
		try {
			LocateRegistry.createRegistry(1099).rebind("PowerNETGuard", new RemoteServer());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public Vector<LoginUser> getLoginUsers() {
		return UPSnmp.loginUsers;
	}

	public DefaultTreeModel getTreeModel() {
		return ManagerUI.getTreeModel();
	}

	public boolean getCommlost() {
		return UPSnmp.mainPanel.keepBusy;
	}

	public int getLoadingProgress() {
		return UPSnmp.mainPanel.progress;
	}

	/** The manager counts no connection attempts: the applet shows the progress. */
	public int getTimeout() {
		return 0;
	}

	public void select(final int row) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ManagerUI ui = UPSnmp.mainPanel;
				ui.tree.setSelectionRow(row);
				Rectangle r = ui.tree.getRowBounds(row);
				ui.tree.dispatchEvent(new MouseEvent(ui.tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
						r.x + 1, r.y + 1, 1, false, MouseEvent.BUTTON1));
			}
		});
	}
}
