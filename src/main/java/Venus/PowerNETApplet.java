/*
 * Logs the user in, then every 10 seconds pulls a device tree, the loading progress and the link
 * state from a server found by RMI at the applet's host. It shows them as a tree, a table of leaf
 * devices and two graphic panes. Clicking a tree node tells the server which row is selected and
 * covers the tabs with an animated loading overlay until the polled progress reaches 100; the
 * selected node's updateGui is then called with this applet. The polling thread, the loading
 * thread and the overlay painter share loading, commLost, progress and timeout. The ManagerGui
 * setters scale readings given in tenths before passing them to the panes, and many of the
 * interface's callbacks are left empty.
 */
package Venus;

import Io.IRMSComponent;

import Venus.manager.ManagerGui;
import Venus.manager.MessageDialog;
import Venus.manager.SnmpTableModel;
import Venus.manager.SnmpTreeNode;
import Venus.manager.TreeCellRend;

import com.galberio.SNMP.SnmpMonitorable;
import com.galberio.graph.ColorRenderer;
import com.galberio.graph.DetailPane;
import com.galberio.graph.LabelRenderer;
import com.galberio.graph.StandardPane2;
import com.galberio.swing.LoginUser;
import com.galberio.swing.PNGLoginService;
import com.galberio.swing.UserAdmin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;
import org.jdesktop.swingx.JXLoginPane;

public class PowerNETApplet extends JApplet implements ManagerGui {

	/**
	 * Null until start finds the server; every server call in this class goes through it.
	 */
	RemoteInterface remote = null;
	private MessageDialog messageDialog;
	private JTabbedPane tabbedPane;
	private StandardPane2 standardPane;
	private DetailPane detailPane;
	JTree tree;
	private SnmpTableModel tableModel;
	private JTable table;
	/**
	 * Set by applyLoginUser. The login thread exits the program if this is still null when the
	 * login frame closes, and both the tree click and selectNode read its authorized flag.
	 */
	LoginUser loginUser;
	/**
	 * Host of the last node sent to the server by selectNode; once loading ends, startLoading
	 * looks the node up again by this host.
	 */
	String selectedName = null;
	/**
	 * Cleared by stop to end the polling loop, which notices only after its current 10-second
	 * sleep.
	 */
	private boolean running = true;

	/**
	 * Shared by the polling thread, the loading thread and the overlay painter. loading turns the
	 * overlay on and commLost picks the failure picture. progress is a percent from 0 to 100, and
	 * timeout (static, so one for all instances) counts retry attempts, with 0 meaning none.
	 */
	boolean loading = false;
	public boolean commLost = false;
	public int progress = 0;
	public static int timeout = 0;
	/**
	 * Locked while loading. values holds the three gauge readings; setOutputCurrent indexes it with
	 * line, which must be 0, 1 or 2.
	 */
	private LockableUI lockUI = new LockableUI();
	private float[] values = new float[3];

	/**
	 * Paints over the tabbed pane: while loading, a 100-pixel disc in the middle of the layer
	 * showing either the progress or the failure mark; otherwise the normal content.
	 */
	class MyLayerUI extends AbstractLayerUI<JComponent> {

		/**
		 * Steps 0 to 9, one step per paint. Multiplied by pi it is the dash phase, so ten paints
		 * shift the ring by one full dash-plus-gap period of 10 pi and the ring seems to turn.
		 */
		private int dashPhase = 0;

		protected void paintLayer(Graphics2D g2, JXLayer<? extends JComponent> l) {
			int w = l.getWidth();
			int h = l.getHeight();
			// Replaced by the attempt text when timeout is above zero.
			String message = "Loading... " + progress + "%";
			if (loading) {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);

				if (commLost) {
					// Drawn in whatever color the graphics context holds, before the disc colors
					// are set.
					g2.drawString("Failed", w / 2 - 30, h / 4 * 3);
					g2.setColor(new Color(128, 128, 255));
					// The failure picture is a filled disc, a white 5-pixel ring and a white cross
					// through the middle.
					g2.fillArc(w / 2 - 50, h / 2 - 50, 100, 100, 0, 360);
					g2.setStroke(new BasicStroke(5));
					g2.setColor(Color.WHITE);
					g2.drawArc(w / 2 - 50, h / 2 - 50, 100, 100, 0, 360);
					g2.drawLine(w / 2 - 20, h / 2 - 20, w / 2 + 20, h / 2 + 20);
					g2.drawLine(w / 2 - 20, h / 2 + 20, w / 2 + 20, h / 2 - 20);
				} else {
					g2.setColor(Color.GRAY);
					g2.fillArc(w / 2 - 50, h / 2 - 50, 100, 100, 0, 360);
					g2.setColor(Color.GREEN);
					// The green pie starts at 90 degrees (the top) and sweeps clockwise because
					// the angle is negative. Progress 25 gives -90 degrees, a quarter disc; 100
					// gives -360, the whole disc.
					g2.fillArc(w / 2 - 50, h / 2 - 50, 100, 100, 90, (int) (-progress * 3.6));
					float[] dash1 = { 5f * (float) Math.PI,
							5f * (float) Math.PI, };
					g2.setStroke(new BasicStroke(5, BasicStroke.CAP_BUTT,
							BasicStroke.JOIN_BEVEL, 0.5f, dash1, (float) Math.PI	* dashPhase));
					// A retry fills the disc again, hiding the pie, and makes it bluer with each
					// attempt. The blue part is 128 + timeout*127/3, so attempts 1, 2 and 3 give
					// 170, 212 and 255.
					if (timeout > 0) {
						message = "Attempt " + timeout + " of 3";
						g2.setColor(new Color(128, 128, 128 + timeout * 127 / 3));
						g2.fillArc(w / 2 - 50, h / 2 - 50, 100, 100, 0, 360);
					}
					g2.setColor(Color.WHITE);
					// The white ring is drawn with the dashed stroke set above.
					g2.drawArc(w / 2 - 50, h / 2 - 50, 100, 100, 0, 360);
					try {
						Thread.sleep(20);
					} catch (InterruptedException ie) {
					}
					dashPhase = (dashPhase + 1) % 10;
					g2.setColor(Color.BLACK);
					g2.drawString(message, w / 2 - 30, h / 4 * 3);
				}
			} else {
				// When not loading, the wrapped tabs are painted as usual.
				super.paintLayer(g2, l);
			}
		}
	}

	/**
	 * Builds the layout: the tree on the west, and in the center the tabbed pane inside a layer
	 * that draws the loading overlay. The tree and table get their real models later, from the
	 * polling loop in start.
	 */
	public void init() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception exc) {
		}
		running = true;
		SnmpTreeNode.loadIcons();

		// tableModel is still null here, so JTable creates its default empty model.
		table = new JTable(tableModel);
		table.getTableHeader().setReorderingAllowed(true);
		table.getTableHeader().setResizingAllowed(true);
		table.setRowHeight(40);
		table.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
			}
		});

		SnmpTreeNode root;
		JScrollPane scrollPane;
		// A placeholder root; the first poll replaces the whole tree model.
		root = new SnmpTreeNode("Network:", "", "dummy", 0, 0, null, null, 0,
				0, "", "", 1);
		tree = new JTree(root);

		scrollPane = new JScrollPane();
		scrollPane.getViewport().add(table, null);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(Color.class, new ColorRenderer());
		table.setDefaultRenderer(String.class, new LabelRenderer());
		scrollPane.getViewport().add(table, null);

		messageDialog = new MessageDialog("PowerNETGuard Messenger", false);

		JScrollPane treePane = new JScrollPane();
		treePane.getViewport().add(tree, null);

		tabbedPane = new JTabbedPane();
		standardPane = new StandardPane2();
		detailPane = new DetailPane();
		// Tab 0 holds the device table, and each poll rewrites its title. Tabs 1 and 2 carry only
		// icons and hold the standard and detail panes.
		tabbedPane.add(scrollPane, ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("Ups"));
		JPanel panel = new JPanel();
		panel.add(standardPane);
		tabbedPane.add(panel, new ImageIcon(Venus.UPSnmp.class
				.getResource("img/standard.png")));
		JPanel panel2 = new JPanel();
		panel2.add(detailPane);
		tabbedPane.add(panel2, new ImageIcon(Venus.UPSnmp.class.getResource("img/experience/scheme.png")));
		
		add(treePane, "West");

		JXLayer l = new JXLayer(tabbedPane, lockUI);
		// MyLayerUI, set right after construction, is the UI that draws the loading overlay over
		// the tabs.
		l.setUI(new MyLayerUI());
		add(l, "Center");
		setSize(new Dimension(800, 632));
		// A press first checks the user's rights. On a row, it then selects that node on the
		// server, starts the loading overlay and has the node update this GUI at once; the GUI is
		// updated again when loading ends. A press off every row does nothing after the rights
		// check.
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				int selRow = tree.getRowForLocation(evt.getX(), evt.getY());
				TreePath selPath = tree.getPathForLocation(evt.getX(), evt
						.getY());
				if (!loginUser.authorized) {
					JOptionPane.showMessageDialog(PowerNETApplet.this, ResourceBundle
							.getBundle("i18n/ManagerBundle").getString(
									"youdont"), "PowerNETGuard",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (selRow != -1) {
					SnmpTreeNode node = (SnmpTreeNode) (selPath
							.getLastPathComponent());
					selectNode(node);
					startLoading();
					node.updateGui(PowerNETApplet.this, true);
				}
			}
		});
	}

	/**
	 * Looks up the server object by RMI at the host the applet came from, then starts one
	 * background thread that logs the user in and polls. If the lookup fails, remote stays null,
	 * so that thread's first call throws, and the thread prints the exception before ending.
	 */
	public void start() {
		try {
			remote = (RemoteInterface) Naming.lookup("//"
					+ getCodeBase().getHost() + "/PowerNETGuard");
		} catch (Exception e) {
			System.out.println("PowerNETApplet exception: " + e.getMessage());
			e.printStackTrace();
		}

		running = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					// The login service gets the server's user list and this applet, and the user
					// name field starts with the default user.
					Vector users = remote.getLoginUsers();
					JXLoginPane.JXLoginFrame frame = JXLoginPane
							.showLoginFrame(new PNGLoginService(users,
									PowerNETApplet.this));
					frame.getPanel().setMessage("Welcome to PowerNETGuard");
					frame.getPanel().setSaveMode(JXLoginPane.SaveMode.NONE);
					frame.getPanel().setUserName(UserAdmin.defaultUser.name);
					frame.setIconImage(Toolkit.getDefaultToolkit().getImage(
							Venus.UPSnmp.class.getResource("img/UPSnmp.gif")));
					frame.setTitle("PowerNETGuard 5.0.0");
					frame.setVisible(true);

					// Blocks this thread, checking every 100 ms, until the login frame is hidden.
					// A successful login must have called applyLoginUser by then, or the program
					// exits.
					try {
						while (frame.isVisible())
							Thread.sleep(100);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					if (loginUser == null)
						System.exit(0);

					// Each round reads the tree, link state, progress and attempt count from the
					// server, applies them on the event thread, then waits 10 seconds. Any
					// exception ends the loop and the thread.
					while (running) {
						System.out.println("xxx");
						DefaultTreeModel treeModel = remote.getTreeModel();
						commLost = remote.getCommlost();
						progress = remote.getLoadingProgress();
						timeout = remote.getTimeout();
						// The views change on the event thread, between its paints and clicks.
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								// Progress reaching 100 is what ends a loading started by a tree
								// click.
								if (progress == 100)
									stopLoading();

								tree.setModel(treeModel);
								SnmpTreeNode root = (SnmpTreeNode) treeModel.getRoot();
								// The table lists the root's non-dummy leaves in tree order. An
								// empty tree gets an empty model and a tab title without the @.
								if (root.getChildCount() != 0) {
									Vector vector = new Vector();
									SnmpTreeNode firstLeaf = (SnmpTreeNode) root
											.getFirstLeaf();
									while (firstLeaf != null) {
										if (root.isNodeDescendant(firstLeaf)
												&& !firstLeaf.isDummy()) {
											vector.add(firstLeaf);
										}
										firstLeaf = (SnmpTreeNode) firstLeaf
												.getNextLeaf();
									}
									tableModel = new SnmpTableModel(vector,
											PowerNETApplet.this);
									table.setModel(tableModel);
									TableColumn column = null;
									// Expects the model to have at least five columns; getColumn
									// throws otherwise. Preferred widths are 80 for column 0, 100
									// for column 3 and 10 for the rest.
									for (int i = 0; i < 5; i++) {
										column = table.getColumnModel().getColumn(i);
										switch (i) {
										case 0:
											column.setPreferredWidth(80);
											break;
										case 1:
											column.setPreferredWidth(10);
											break;
										case 2:
											column.setPreferredWidth(10);
											break;
										case 3:
											column.setPreferredWidth(100);
											break;
										default:
											column.setPreferredWidth(10);
										}
									}
									tabbedPane.setTitleAt(0, "UPS @ " + root.toString());
								} else {
									tabbedPane.setTitleAt(0, "UPS " + root.toString());
									tableModel = new SnmpTableModel(PowerNETApplet.this);
									table.setModel(tableModel);
								}
								// The custom renderer is set on the first round only; later rounds
								// keep it.
								if (!(tree.getCellRenderer() instanceof TreeCellRend))
									tree.setCellRenderer(new TreeCellRend());
							}
						});
						try {
							Thread.sleep(10000);
						} catch (InterruptedException ie) {
						}
					}
				} catch (Exception exc) {
					System.out.println("PowerNETApplet exception: "
							+ exc.getMessage());
					exc.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Only clears the flag. The polling thread stops after its current sleep, and any running
	 * loading thread is left alone.
	 */
	public void stop() {
		running = false;
	}

	/**
	 * Returns the first leaf, in tree order, whose matchesAddress accepts host. With no match,
	 * elementAt(0) throws ArrayIndexOutOfBoundsException.
	 */
	public final SnmpTreeNode findNode(String host) {
		Vector found = new Vector();
		Vector leaves = getLeaves();
		Enumeration e = leaves.elements();
		while (e.hasMoreElements()) {
			SnmpTreeNode aNode = (SnmpTreeNode) e.nextElement();
			if (aNode.matchesAddress(host))
				found.add(aNode);
		}
		return (SnmpTreeNode) found.elementAt(0);
	}

	/**
	 * Walks the leaf chain from the root's first leaf through getNextLeaf until null. Unlike the
	 * table built in start, it keeps dummy nodes too.
	 */
	private Vector<SnmpTreeNode> getLeaves() {
		Vector leaves = new Vector();
		SnmpTreeNode firstLeaf;
		SnmpTreeNode root = (SnmpTreeNode) tree.getModel().getRoot();
		firstLeaf = (SnmpTreeNode) root.getFirstLeaf();
		while (firstLeaf != null) {
			leaves.add(firstLeaf);
			firstLeaf = (SnmpTreeNode) firstLeaf.getNextLeaf();
		}
		return leaves;
	}

	/**
	 * Sends the index of the first selected tree row to the server and remembers the node's host;
	 * nodes with deviceType 5 are neither sent nor remembered. Unauthorized users get an error
	 * dialog centered on screen, since its parent is null. A RemoteException is printed and
	 * selectedName keeps its old value.
	 */
	public final void selectNode(SnmpTreeNode node) {
		if (!loginUser.authorized) {
			JOptionPane.showMessageDialog(null, ResourceBundle.getBundle(
					"i18n/ManagerBundle").getString("youdont"),
					"PowerNETGuard", JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			if (node.deviceType != 5) {
				// Reads the tree's selection, not the node's own row, so a row must already be
				// selected when this runs.
				remote.select(tree.getSelectionRows()[0]);
				selectedName = node.host;
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the logged-in user that the rights checks and the login thread read.
	 */
	@Override
	public final void applyLoginUser(LoginUser user) {
		loginUser = user;
	}

	/**
	 * Does nothing with its arguments, like the other empty overrides in this class.
	 */
	@Override
	public final void setSensorConfig(int min[], int max[]) {
	}

	@Override
	public final void setSensorValues(int values[]) {
	}

	/**
	 * Returns null; this GUI keeps no monitor of its own.
	 */
	@Override
	public final SnmpMonitorable getMonitor() {
		return null;
	}

	/**
	 * Locks the view, shows the wait cursor and resets the shared state. It then starts a thread
	 * that repaints every 20 ms, driving the overlay animation, until loading is cleared. After
	 * that, the thread looks up the selected node by host on the event thread and has it update
	 * this GUI.
	 */
	public final void startLoading() {
		lockUI.setLocked(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		loading = true;
		commLost = false;
		progress = 0;
		new Thread(new Runnable() {
			public void run() {
				while (loading) {
					repaint();
					try {
						Thread.sleep(20);
					} catch (InterruptedException ie) {
					}
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						SnmpTreeNode node = findNode(selectedName);
						node.updateGui(PowerNETApplet.this, true);
					}
				});
			}
		}).start();
	}

	/**
	 * Always unlocks and restores the cursor, but clears loading only while the link is up. With
	 * commLost set, the overlay keeps showing the failure picture and the repaint thread keeps
	 * running until a later call finds the link back.
	 */
	public final void stopLoading() {
		lockUI.setLocked(false);
		setCursor(Cursor.getDefaultCursor());
		if (!commLost)
			loading = false;
	}

	@Override
	public final void setBankCurrent(int range, int nto) {
	}

	@Override
	public final void setBankSwitch(int offset, int limit) {
	}

	@Override
	public final void setBankLabel(int key, String value) {
	}

	@Override
	public final void setBankGroup(int count, int limit) {
	}

	@Override
	public final void setAlarmLevel(int level) {
	}

	@Override
	public final void onTestCompleted() {
	}

	@Override
	public final void onNodeSelected(SnmpTreeNode node) {
	}

	@Override
	public final void log2(String message) {
	}

	/**
	 * Redraws the graphical view.
	 */
	@Override
	public final void repaintView() {
		// Only schedules a repaint of the whole applet, the same as refreshView.
		repaint();
	}

	/**
	 * Returns null rather than an empty vector, so callers must check for null.
	 */
	@Override
	public final Vector<SnmpTreeNode> findNodesByAddressAndPort(InetAddress inetaddress,
			int port) {
		return null;
	}

	/**
	 * Returns null rather than an empty vector, like findNodesByAddressAndPort.
	 */
	@Override
	public final Vector<SnmpTreeNode> findNodesByAddress(InetAddress inetaddress) {
		return null;
	}

	/**
	 * Refreshes the view.
	 */
	@Override
	public final void refreshView() {
		repaint();
	}

	@Override
	public final void resetCounters() {
	}

	/**
	 * Sets the alarms flags.
	 * 
	 * @param alarms
	 *            the alarms flags.
	 */
	@Override
	public final void setSeriesVisible(boolean alarms[]) {
		// The same array goes to both panes.
		standardPane.setSeriesVisible(alarms);
		detailPane.setSeriesVisible(alarms);
	}

	/**
	 * Always returns false and sets nothing.
	 */
	@Override
	public final boolean setFlagOn(int test) {
		return false;
	}

	/**
	 * Always returns false and leaves flags untouched.
	 */
	@Override
	public final boolean clearFlagIfUnset(boolean flags[], int testId) {
		return false;
	}

	@Override
	public final void setStatusText(String message) {
	}

	@Override
	public final void setUpsModel(String message) {
	}

	@Override
	public final void setUpsFirmware(String error) {
	}

	@Override
	public final void setUpsLocation(String message) {
	}

	@Override
	public final void setUpsContact(String message) {
	}

	@Override
	public final void setUpsName(String message) {
	}

	@Override
	public final void setTimeout(int percent) {
	}

	@Override
	public final void setRetries(int percent) {
	}

	/**
	 * Sets the battery charge in percent.
	 * 
	 * @param level
	 *            the level.
	 */
	@Override
	public final void setBatteryCharge(int level) {
		// Passed unscaled to both panes.
		standardPane.setBatteryCharge(level);
		detailPane.setBatteryCharge(level);
	}

	/**
	 * Sets the minutes left on battery.
	 * 
	 * @param minutes
	 *            the minutes.
	 */
	@Override
	public final void setMinutesLeft(int minutes) {
		standardPane.setMinutesLeft(minutes);
		detailPane.setMinutesLeft(minutes);
	}

	/**
     * Sets the seconds on battery.
     * 
     * @param seconds
     *            the seconds.
     */
    @Override
    public final void setSecondsOnBattery(int seconds) {
    	// Only the detail pane gets this reading.
    	detailPane.setSecondsOnBattery(seconds);
    }

	/**
	 * Sets the temperature, in tenths of a degree.
	 * 
	 * @param value
	 *            the value.
	 */
	@Override
	public final void setTemperature(float value) {
		// Divides by ten for the pane, so 235 gives 23.5; zero is passed on as 0.0.
		if (value == 0.0f)
			detailPane.setTemperature(0.0f);
		else
			detailPane.setTemperature(value / 10.0f);
	}

	/**
	 * Sets the output current of one phase.
	 * 
	 * @param value
	 *            the value.
	 * @param line
	 *            the phase, 0, 1 or 2.
	 */
	@Override
	public final void setOutputCurrent(float value, int line) {
		// Stores one phase and sends all three; phases not yet set keep the array's starting 0. A
		// line outside 0..2 throws ArrayIndexOutOfBoundsException.
		values[line] = value;
		detailPane.setOutputCurrents(values[0], values[1], values[2]);
	}

	@Override
	public final void setSensorMode(int value) {
	}

	/**
	 * Sets the output frequency, in tenths of a hertz.
	 * 
	 * @param value
	 *            the value.
	 * */
	@Override
	public final void setOutputFrequency(float value) {
		// Both panes get the value divided by ten, so 500 gives 50.0.
		if (value == 0.0f) {
			standardPane.setOutputFrequency(0.0f);
			detailPane.setOutputFrequency(0.0f);
		} else {
			standardPane.setOutputFrequency(value / 10.0f);
			detailPane.setOutputFrequency(value / 10.0f);
		}
	}

	/**
	 * Sets the output voltage per phase.
	 * 
	 * @param first
	 *            the first value.
	 * @param second
	 *            the second value.
	 * @param third
	 *            the third value.
	 */
	@Override
	public final void setOutputVoltages(int first, int second, int third) {
		// Passed unscaled to both panes.
		standardPane.setOutputVoltages(first, second, third);
		detailPane.setOutputVoltages(first, second, third);
	}

	/**
	 * Sets the load per phase.
	 * 
	 * @param first
	 *            the first value.
	 * @param second
	 *            the second value.
	 * @param third
	 *            the third value.
	 */
	@Override
	public final void setLoads(int first, int second, int third) {
		// Passed unscaled to both panes.
		standardPane.setLoads(first, second, third);
		detailPane.setLoads(first, second, third);
	}

	/**
	 * Sets the bypass voltage per phase.
	 * 
	 * @param first
	 *            the first value.
	 * @param second
	 *            the second value.
	 * @param third
	 *            the third value.
	 */
	@Override
	public final void setBypassVoltages(int first, int second, int third) {
		// Passed unscaled to both panes.
		standardPane.setBypassVoltages(first, second, third);
		detailPane.setBypassVoltages(first, second, third);
	}

	/**
	 * Sets the bypass frequency, in tenths of a hertz.
	 * 
	 * @param value
	 *            the value.
	 */
	@Override
	public final void setBypassFrequency(float value) {
		// Scaled like setOutputFrequency, so 498 gives 49.8 on both panes.
		if (value == 0.0f) {
			standardPane.setBypassFrequency(0.0f);
			detailPane.setBypassFrequency(0.0f);
		} else {
			standardPane.setBypassFrequency(value / 10.0f);
			detailPane.setBypassFrequency(value / 10.0f);
		}
	}

	@Override
	public final void setStatusCode(int index) {
	}

	@Override
	public final void setChargeLevel(int index) {
	}

	/**
	 * Last input voltage of each phase, starting at 0, kept so each call can pass all three.
	 */
	private int[] intValues = new int[3];

	/**
	 * Sets an int value.
	 * 
	 * @param value
	 *            the value.
	 */
	@Override
	public final void setInputVoltage(int value, int line) {
		// line must be 0, 1 or 2. All three stored values are passed each time.
		intValues[line] = value;
		standardPane.setInputVoltages(intValues[0], intValues[1], intValues[2]);
		detailPane.setInputVoltages(intValues[0], intValues[1], intValues[2]);
	}

	@Override
	public final void setDelayTime(int mode) {
	}

	@Override
	public final void setShutdownDelay(int flags) {
	}

	@Override
	public final void setTestInterval(int mask) {
	}

	@Override
	public final void setUpsAlarmLevel(int value) {
	}

	@Override
	public final void setSensorCount(int value) {
	}

	/**
	 * Returns null; no SNMP object is held here.
	 */
	@Override
	public final UPSnmp getSnmp() {
		return null;
	}

	@Override
	public final void onBatteryTrap(String host, Number current, Number max) {
	}

	@Override
	public final void updateGraphs() {
	}

	/**
	 * Shows a received trap in the message dialog.
	 */
	@Override
	public final void onAlarmAdded(String host) {
		// Builds the text from two localized strings around the host: receivedtrap, a space, the
		// host, a colon and a newline, then alarmadded. The dialog row holds the host, the current
		// date as text and that message.
		String data = ResourceBundle.getBundle("i18n/ManagerBundle").getString(
				"receivedtrap");
		data += " ";
		data += host;
		data += ":\n";
		data += ResourceBundle.getBundle("i18n/ManagerBundle").getString(
				"alarmadded");
		Vector vector = new Vector();
		vector.add(host);
		vector.add(new Date().toString());
		vector.add(data);
		messageDialog.addMessage(vector);
	}

	@Override
	public final void onAlarmRemoved(String receiver) {
	}

	/**
	 * Only the standard pane has a display type.
	 */
	@Override
	public final void setDisplayType(StandardPane2.Type paneType) {
		standardPane.setDisplayType(paneType);
	}

	/**
	 * Returns null; no such component is held here.
	 */
	@Override
	public final IRMSComponent getIrmsComponent() {
		return null;
	}

	/**
	 * Returns null; no unit node is held here.
	 */
	@Override
	public final SnmpTreeNode getUpsNode() {
		return null;
	}

	@Override
	public final void setUpsAddress(String text) {
	}

	@Override
	public final void setLineVoltage(int position, int caption, boolean flag) {
	}

	@Override
	public final void setBankLoadSeries(int id, int value) {
	}

	/**
	 * Sets the battery voltage, in tenths of a volt.
	 * 
	 * @param value
	 *            the value.
	 */
	@Override
	public final void setBatteryVoltage(int value) {
		// value / 10 is integer division, so 1237 gives 123 to the detail pane and 123.0 to the
		// standard pane.
		if (value == 0) {
			standardPane.setBatteryVoltage(0.0f);
			detailPane.setBatteryVoltage(0);
		} else {
			standardPane.setBatteryVoltage((float) (value / 10));
			detailPane.setBatteryVoltage(value / 10);
		}
	}

	/**
	 * Sets the input frequency, in tenths of a hertz.
	 * 
	 * @param value
	 *            the value.
	 */
	@Override
	public final void setInputFrequency(float value) {
		// Only the detail pane shows input frequency; 500 gives 50.0.
		if (value == 0.0f)
			detailPane.setInputFrequency(0.0f);
		else
			detailPane.setInputFrequency(value / 10.0f);
	}

	/**
	 * Sets the time left, as days, hours and minutes.
	 * 
	 * @param days
	 *            the days.
	 * @param hours
	 *            the hours.
	 * @param minutes
	 *            the minutes.
	 */
	@Override
	public final void setTimeLeft(int days, int hours, int minutes) {
		// Only the detail pane shows the time left; the three parts pass unchanged.
		detailPane.setTimeLeft(days, hours, minutes);
	}

}
