package Venus;

import Venus.manager.ManagerUI;
import Venus.manager.PrefService;
import Venus.manager.SnmpTreeNode;
import Venus.manager.TrapListener;

import com.galberio.SNMP.SnmpEventReportDispatcher;
import com.galberio.awt.Framer;
import com.galberio.swing.PNGLoginService;
import com.galberio.swing.UserAdmin;

/**
 * A try of the manager behind the licence check, which nothing passes: it builds
 * what the start builds after the check, logs the user in (default admin, no
 * password), adds the sample device to the first folder directly (the licence
 * allows no device) and shows the window.
 */
public class ManagerTry {

	public static void main(String[] args) throws Exception {
		PrefService.loadConfig();
		if (UserAdmin.getLicenseKey().length() == 0) {
			UserAdmin.register("Try", "Try", "TRY");
		}
		ManagerUI ui = new ManagerUI();
		ui.setSnmp(new UPSnmp(ui));
		SnmpEventReportDispatcher dispatcher = new SnmpEventReportDispatcher(162);
		dispatcher.addListener(new TrapListener(ui));
		new Thread(dispatcher).start();
		new Thread(new ManagerWapStarter()).start();
		SnmpTreeNode folder = (SnmpTreeNode) ((SnmpTreeNode) ManagerUI.getTreeModel().getRoot()).getChildAt(0);
		ManagerUI.getTreeModel().insertNodeInto(new SnmpTreeNode("Test UPS", "SNMP test agent", "127.0.0.1",
				1161, 0, null, " ", 0, 0, "public", "private", 10), folder, 0);
		new PNGLoginService(UPSnmp.loginUsers, ui).authenticate(args.length > 0 ? args[0] : "admin", new char[0], null);
		Framer.center(ui, 1024, 768);
		ui.setVisible(true);
	}
}
