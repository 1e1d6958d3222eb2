package Venus.manager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Venus.UPSnmp;
import Venus.UPSnmpTest;

import com.galberio.awt.Framer;
import com.galberio.swing.LoginUser;
import com.galberio.swing.PNGLoginService;
import com.galberio.swing.UserAdmin;
import com.galberio.util.EventLog;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The manager behind the licence check: built as the start builds it after the check. */
class ManagerUITest {

	static final String TREE = "<?xml version=\"0.4.5_marcon\" encoding=\"utf-8\" ?>\n7\n"
			+ ".\u0002Sala Nord \u00e8\u0002dummy\u00020\u00020\u0002 \u00020\u00020\u00020\u00020\u00020\u00020\u0002\u0002private\u00020\u0002 \n"
			+ "..\u0002Rack\u0002dummy\u00020\u00020\u0002 \u00020\u00020\u00020\u00020\u00020\u00020\u0002public\u0002private\u00020\u0002 \n"
			+ ".\u0002Office\u0002dummy\u00020\u00020\u0002 \u00020\u00020\u00020\u00020\u00020\u00020\u0002public\u0002private\u00020\u0002two_newline_lines\n";
	static final File DATA = new File(EventLog.logPath).getParentFile();
	static final File INI = new File("jupsmon.ini");
	static final File TREE_FILE = new File(DATA, "test.tree");
	static ManagerUI ui;
	static LoginUser admin;

	@BeforeAll
	static void startBehindTheCheck() throws Exception {
		DATA.mkdirs();
		Files.write(TREE_FILE.toPath(), TREE.getBytes("UTF-8"));
		Files.write(INI.toPath(), ("[Java common]\nIcontheme=clip\nLook&Feel=javax.swing.plaf.metal.MetalLookAndFeel\n"
				+ "defaulttree=" + TREE_FILE.getAbsolutePath() + "\n").getBytes());
		UserAdmin.register("Test", "Test", "TEST");
		ui = new ManagerUI();
		ui.setSnmp(new UPSnmp(ui));
		assertTrue(new PNGLoginService(UPSnmp.loginUsers, ui).authenticate("admin", new char[0], null));
		admin = ManagerUI.loginUser;
		Framer.center(ui, 800, 600);
		ui.setVisible(true);
	}

	@AfterAll
	static void removeIni() {
		INI.delete();
	}

	@BeforeEach
	void openTestTree() throws Exception {
		ui.openTreeFile(TREE_FILE.getAbsolutePath());
		ui.applyLoginUser(admin);
	}

	static SnmpTreeNode root() {
		return (SnmpTreeNode) ui.tree.getModel().getRoot();
	}

	static SnmpTreeNode child(SnmpTreeNode parent, int i) {
		return (SnmpTreeNode) parent.getChildAt(i);
	}

	@Test
	void treeFileLoadsAndSavesBackTheSame() throws Exception {
		assertEquals("Sala Nord \u00e8", child(root(), 0).getName());
		assertEquals("", child(root(), 0).readCommunity);
		assertEquals("Rack", child(child(root(), 0), 0).getName());
		ui.markModified();
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true));
		ui.openTreeFile(TREE_FILE.getAbsolutePath());
		System.setOut(out);
		assertFalse(log.toString().contains("private"), log.toString()); // the log shows no community
		assertTrue(ui.getTitle().endsWith(TREE_FILE.getAbsolutePath()), ui.getTitle());
		File saved = new File(DATA, "saved.tree");
		saved.delete();
		answer(saved, 0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button("salva").doClick();
			}
		});
		assertArrayEquals(Files.readAllBytes(TREE_FILE.toPath()), Files.readAllBytes(saved.toPath()));
		assertEquals("two\nlines", child((SnmpTreeNode) ManagerUI.getTreeModel().getRoot(), 1).text);
	}

	@Test
	void editsChangeTheTree() throws Exception {
		ui.newFolder(null);
		SnmpTreeNode folder = child(root(), 2);
		assertEquals(ResourceBundle.getBundle("i18n/ManagerBundle").getString("newfolder"), folder.getName());
		find(ui.tree, JTextField.class, 0).setText("Lab");
		ui.tree.stopEditing();
		assertEquals("Lab", folder.getName());

		ui.selectedPath = folder.getTreePath();
		NewUps dialog = new NewUps(ui);
		find(dialog, JTextField.class, 0).setText("UPS 2");
		find(dialog, JTextField.class, 1).setText("127.0.0.1");
		for (JButton b : all(dialog, JButton.class)) {
			if ("OK".equals(b.getText())) {
				b.doClick();
			}
		}
		assertEquals("UPS 2", child(folder, 0).getName());
		assertEquals(161, child(folder, 0).port);
		assertEquals(10, child(folder, 0).deviceType);

		SnmpTreeNode rack = child(child(root(), 0), 0);
		ui.selectedPath = rack.getTreePath();
		answer(null, JOptionPane.CLOSED_OPTION);
		ui.deleteNode(null);
		assertSame(child(root(), 0), rack.getParent());
		answer(null, JOptionPane.YES_OPTION);
		ui.deleteNode(null);
		assertEquals(null, rack.getParent());
		assertTrue(ui.getTitle().endsWith(" *"));
	}

	/** A real drag: the drop reads the transfer through AWT, as the program does. */
	@Test
	void dragMovesTheNodeIntoTheFolder() throws Exception {
		SnmpTreeNode rack = child(child(root(), 0), 0), office = child(root(), 1);
		ui.tree.makeVisible(rack.getTreePath());
		Robot robot = new Robot();
		robot.waitForIdle();
		Point from = onScreen(rack), to = onScreen(office);
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 10; i++) {
			robot.delay(50);
			robot.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(500);
		robot.waitForIdle();
		assertSame(office, rack.getParent());
		assertEquals(0, child(root(), 0).getChildCount());
	}

	static Point onScreen(SnmpTreeNode node) {
		Rectangle r = ui.tree.getPathBounds(node.getTreePath());
		Point p = ui.tree.getLocationOnScreen();
		return new Point(p.x + r.x + 5, p.y + r.y + r.height / 2);
	}

	@Test
	void rightPressOpensThePopup() throws Exception {
		final Rectangle r = ui.tree.getPathBounds(child(root(), 1).getTreePath());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ui.tree.dispatchEvent(new MouseEvent(ui.tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
			}
		});
		assertTrue(ui.folderPopup.isVisible());
		ui.folderPopup.setVisible(false);
	}

	@Test
	void clickSelectsTheNode() throws Exception {
		SnmpTreeNode office = child(root(), 1);
		final Rectangle r = ui.tree.getPathBounds(office.getTreePath());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
					ui.tree.dispatchEvent(new MouseEvent(ui.tree, id, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
				}
			}
		});
		assertSame(office, ui.getSelectedNode());
		assertSame(office, ui.tree.getSelectionPath().getLastPathComponent());
	}

	@Test
	void userSeesHisFolderAsRootAndAddsThere() throws Exception {
		LoginUser user = new LoginUser();
		user.login = "office";
		user.rootFolder = "Office";
		user.enabled = user.canEdit = true;
		ui.applyLoginUser(user);
		SnmpTreeNode office = root();
		assertEquals("Office", office.getName());
		assertSame(office, ui.getSelectedNode());
		ui.newFolder(null);
		assertEquals(1, office.getChildCount());
	}

	/** Answers the next file chooser with the file, or the next question with the option. */
	static void answer(final File file, final int option) {
		new Thread() {
			public void run() {
				try {
					for (;;) {
						Thread.sleep(100);
						for (Window w : Window.getWindows()) {
							if (w.isVisible() && w instanceof JDialog && !all((JDialog) w, (Class<?>) (file != null ? JFileChooser.class : JOptionPane.class)).isEmpty()) {
								final JDialog d = (JDialog) w;
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										if (file != null) {
											JFileChooser c = find(d, JFileChooser.class, 0);
											c.setSelectedFile(file);
											c.approveSelection();
										} else if (option == JOptionPane.CLOSED_OPTION) {
											d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
										} else {
											find(d, JOptionPane.class, 0).setValue(option);
										}
									}
								});
								return;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	static JButton button(String tipKey) {
		for (JButton b : all(ui.getContentPane(), JButton.class)) {
			if (ResourceBundle.getBundle("i18n/ManagerBundle").getString(tipKey).equals(b.getToolTipText())) {
				return b;
			}
		}
		return null;
	}

	static <T> T find(Container c, Class<T> type, int index) {
		return all(c, type).get(index);
	}

	static <T> java.util.List<T> all(Container c, Class<T> type) {
		return UPSnmpTest.find(c, type);
	}
}
