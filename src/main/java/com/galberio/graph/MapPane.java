/*
 * Shows one folder of a tree of SNMP nodes as a map: setCurrentFolder records the folder, loads
 * its background through a shared static image cache, and copies the folder's real children into
 * an array that paint and findNodeAt walk. A mouse press picks the node under the cursor as
 * dragNode, and a drag moves it by rewriting its mapX and mapY. A double click on a dummy child
 * opens it as the new folder, and a popup trigger shows either a node menu or an empty-area menu.
 * While the static cache is still empty, setCurrentFolder also preloads every node's background,
 * builds the menus and installs the listeners. paint relies on background, children and
 * currentNode, so setCurrentFolder has to run before the first paint.
 */
package com.galberio.graph;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import com.galberio.server.web.DesktopLoader;
import com.galberio.util.ExampleFileFilter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;

/**
 * Draws the current folder's real children as labelled icons and its dummy children as folder
 * icons over a scaled background. Each node's position is stored in mapX and mapY.
 */
public class MapPane extends JPanel {

	/**
	 * Icons drawn for dummy children in paint, chosen in priority order: comm lost gives
	 * infoImage, then emergency gives errorImage, then warning gives warningImage, otherwise
	 * folderImage.
	 */
	private Image folderImage = new ImageIcon(UPSnmp.class
			.getResource("img/experience/folder.png")).getImage();
	private Image infoImage = new ImageIcon(UPSnmp.class
			.getResource("img/information.png")).getImage();
	private Image warningImage = new ImageIcon(UPSnmp.class
			.getResource("img/warning_folder.png")).getImage();
	private Image errorImage = new ImageIcon(UPSnmp.class
			.getResource("img/error_folder.png")).getImage();

	Image background;
	Image nodeBackground;
	/**
	 * Written by the openNodeAt loop (left at the last dummy tested) and by UpAction.
	 */
	SnmpTreeNode clickedNode;
	public DefaultTreeModel treeModel;
	/**
	 * Copy of the current folder's real children taken in setCurrentFolder; it changes only when
	 * setCurrentFolder runs again.
	 */
	private SnmpTreeNode[] children;
	SnmpTreeNode currentNode;
	SnmpTreeNode selected;
	/**
	 * Node under the last mouse press, or null on empty space; also the target of the node popup's
	 * connect and delete items.
	 */
	SnmpTreeNode dragNode;
	private SnmpTreeNode highlighted;
	JPopupMenu nodePopup = new JPopupMenu();
	JPopupMenu emptyPopup = new JPopupMenu();
	JMenuItem upItem;
	/**
	 * Distance from the node's top-left corner to the press point, set by findNodeAt on a hit.
	 * Example: node at (100,50), press at (110,60) gives 10,10, and dragging to (200,200) puts the
	 * node at (190,190).
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	UPSnmp snmp;
	/**
	 * Keyed by image path, static so all panes share it, and entries are never removed.
	 */
	private static Hashtable<String, Image> imageCache = new Hashtable<String, Image>();

	// Builds the popup menus on first use, then loads the requested image.
	private Image prepareBackground(String name) {
		// An empty nodePopup marks the first call, so both menus are built only once.
		if(nodePopup.getComponentCount()==0)
		{
			JMenuItem item = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("connect"));
			item.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					selected = dragNode;
					snmp.requestNode(dragNode, true);
					repaint();
				}
			});
			nodePopup.add(item);
			item = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("pop5"));
			item.addActionListener(new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
					((ManagerUI)getRootPane().getParent()).deleteNode(dragNode);
					// Reloading the folder rebuilds the children array without the deleted node.
					setCurrentFolder(currentNode, treeModel);
				}
	
			});
			nodePopup.add(item);
	
			upItem = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("upone"));
			upItem.addActionListener(new UpAction());
			emptyPopup.add(upItem);
			item = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("newfolder"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					((ManagerUI)getRootPane().getParent()).newFolder(currentNode);
				}
			});
			emptyPopup.add(item);
			item = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("new"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					((ManagerUI)getRootPane().getParent()).addNewUps(MapPane.this);
				}
			});
			emptyPopup.add(item);
			item = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("changebackground"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser chooser = new JFileChooser();
					chooser.setCurrentDirectory(new File("img"));
					ExampleFileFilter filter = new ExampleFileFilter();
					filter.addExtension("gif");
					filter.addExtension("jpg");
					filter.setDescription(ResourceBundle.getBundle("i18n/ManagerBundle").getString("images"));
					chooser.setFileFilter(filter);
					int returnVal = chooser.showOpenDialog(MapPane.this);
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						// A folder's imagePath is its background image, and setCurrentFolder
						// loads it from there.
						currentNode.imagePath = chooser.getSelectedFile().getPath();
						setCurrentFolder(currentNode, treeModel);
					}
				}
			});
			emptyPopup.add(item);
		}
		return loadImage(name);
	}

	/**
	 * A null name falls back to the blank default image. A cached name returns at once; otherwise
	 * the image is cached before loading finishes, and MediaTracker blocks the caller until it
	 * loads. If the wait throws, the trace is printed and the image is returned anyway.
	 */
	public final Image loadImage(String name) {
		if(name == null)
			name = "img/UPSnmpblank.jpg";
		
		if(imageCache.containsKey(name))
			return imageCache.get(name);
			
		MediaTracker mediaTracker = new MediaTracker(this);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image loaded = toolkit.getImage(name);
		mediaTracker.addImage(loaded, 0);
		imageCache.put(name, loaded);
		
		DesktopLoader.loadImage(name);
		
		try {
			mediaTracker.waitForAll();
		} catch(Exception exception) {
			exception.printStackTrace();
		}
		return loaded;
	}

	public final void setSelected(SnmpTreeNode selected){
		this.selected = selected;
	}
	
	public final void setSnmp(UPSnmp snmp) {
		this.snmp = snmp;
	}

	public final void setCurrentFolder(SnmpTreeNode folder, DefaultTreeModel model) {
		treeModel = model;
		// An empty cache means first use: a preorder walk from the root loads every node's
		// imagePath, which also builds the popups through prepareBackground.
		if(imageCache.isEmpty()) {
			Enumeration<?> e = ((SnmpTreeNode) treeModel.getRoot()).preorderEnumeration();
			while(e.hasMoreElements())
				prepareBackground(((SnmpTreeNode)e.nextElement()).imagePath);
			
			// The mouse listener is added only if none exists; the motion listener is added
			// whenever this block runs.
			if(getMouseListeners().length == 0)
				addMouseListener(new NodeMouseListener());
			addMouseMotionListener(new DragListener());
		}
		background = prepareBackground(folder.imagePath);
		currentNode = folder;
		removeAll();
		highlighted = null;
		Vector<?> connected = folder.getRealChildren();
		Enumeration<?> children = connected.elements();
		// Sized to the real child count and filled in enumeration order.
		this.children = new SnmpTreeNode[connected.size()];
		int i = 0;
		while(children.hasMoreElements()) {
			SnmpTreeNode treeNode = (SnmpTreeNode) children.nextElement();
			this.children[i++] = treeNode;
		}
		repaint();
	}

	/**
	 * Tests only dummy children, each with a 48 by 48 box and strict bounds, and opens the first
	 * match. A dummy at (100,100) matches x from 101 to 147.
	 */
	final void openNodeAt(int x, int y) {
		SnmpTreeNode dummies[] = currentNode.getDummyChildren();
		for(int i = 0; i < dummies.length; i++) {
			clickedNode = dummies[i];
			loadImage(clickedNode.imagePath);
			if(clickedNode.mapX < x && clickedNode.mapY < y
					&& x < clickedNode.mapX + 48
					&& y < clickedNode.mapY + 48) {
				setCurrentFolder(clickedNode, treeModel);
				repaint();
				return;
			}
		}
		
	}
	
	/**
	 * Real children are tested before dummies, each with a 40 by 40 box, and the first hit wins;
	 * drag offsets change only on a hit.
	 */
	public final SnmpTreeNode findNodeAt(int x, int y) {

		for(int i = 0; i < children.length; i++){
			if(children[i].mapX < x && children[i].mapY < y && x < children[i].mapX + 40
					&& y < children[i].mapY + 40) {
				dragOffsetX = x - children[i].mapX;
				dragOffsetY = y - children[i].mapY;
				return children[i];
			}
		}
		
		SnmpTreeNode dummies[] = currentNode.getDummyChildren();
		for(SnmpTreeNode dummy : dummies) {
			if(dummy.mapX < x && dummy.mapY < y && x < dummy.mapX + 40
					&& y < dummy.mapY + 40) {
				dragOffsetX = x - dummy.mapX;
				dragOffsetY = y - dummy.mapY;
				return dummy;
			}
		}						
		return null;
	}

	public void move(int x, int y) {
		if(dragNode == null)
			return;
		dragNode.mapX = x - dragOffsetX;
		dragNode.mapY = y - dragOffsetY;
		repaint();
	}

	private Font labelFont = new Font("Dialog", Font.PLAIN, 9);
	private Font originalFont;

	public void paint(Graphics graphics) {
		Graphics2D g2 = (Graphics2D) graphics;
		g2.setRenderingHint(
		        RenderingHints.KEY_ANTIALIASING,
		        RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(
		        RenderingHints.KEY_INTERPOLATION,
		        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.setRenderingHint(
						RenderingHints.KEY_RENDERING,
						RenderingHints.VALUE_RENDER_QUALITY);
		
		// Captured on the first paint and restored after the child labels, so dummy names use the
		// pane's own font.
		if(originalFont == null) {
			originalFont = graphics.getFont();
		}
		graphics.setColor(Color.white);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		// Scale the background to fit the pane, keeping its aspect ratio, and center it
		double hp = 1.0 * background.getWidth(this) / getWidth();
		double vp = 1.0 * background.getHeight(this) / getHeight();
		if(hp >= vp)
			graphics.drawImage(background, 0, (int) (getHeight() - background.getHeight(null)
					/ hp) / 2, (int) (background.getWidth(this) / hp),
					(int) (background.getHeight(this) / hp), this);
		if(hp < vp)
			graphics.drawImage(background, (int) (getWidth() - background.getWidth(null)
					/ vp) / 2, 0, (int) (background.getWidth(this) / vp),
					(int) (background.getHeight(this) / vp), null);

		graphics.setFont(labelFont);
		// Drawn from last to first, so index 0 ends on top, the same node findNodeAt reports
		// first.
		for(int i = children.length-1; i >= 0; i--) {
			// Centers the label under the 40-pixel icon: a 60-pixel name gives adj 10, so the text
			// runs from mapX-10 to mapX+50.
			int adj = (int)(graphics.getFontMetrics().getStringBounds(children[i].getName(), graphics).getWidth()/2) - 20;
			graphics.drawImage(children[i].currentIcon.getImage(), children[i].mapX, children[i].mapY, this);
			// White text one pixel down and right, then black over it, gives a shadowed label.
			graphics.setColor(Color.white);
			graphics.drawString(children[i].getName(), children[i].mapX + 1 - adj, children[i].mapY + 41);
			graphics.setColor(Color.black);
			graphics.drawString(children[i].getName(), children[i].mapX - adj, children[i].mapY + 40);
			if(selected == children[i]) {
				// Widened by twice adj so the box also covers the label.
				graphics.drawRoundRect(children[i].mapX - 2 - adj, children[i].mapY - 2, 44+(adj << 1), 50, 5, 5);
				graphics.setColor(Color.white);
				graphics.fillRect(children[i].mapX - 9, children[i].mapY - 17, 54, 12);
				graphics.setColor(Color.green);
				// The bar is level/2 pixels wide, so level 100 fills 50 of the 54-pixel white
				// strip.
				graphics.fillRect(children[i].mapX - 7, children[i].mapY - 15, children[i].level / 2, 8);
				graphics.setColor(Color.black);
				graphics.drawString(children[i].level +" %", children[i].mapX - 7, children[i].mapY - 8);
			}
		}
		
		graphics.setFont(originalFont);
		
		SnmpTreeNode dummies[] = currentNode.getDummyChildren();
		for(SnmpTreeNode dummy : dummies) {
			if(dummy == null)
				continue;
			graphics.setColor(Color.WHITE);

			// Dummy labels are centered on mapX+16 rather than on a 40-pixel icon.
			int adj = (int)(graphics.getFontMetrics().getStringBounds(dummy.getName(), graphics).getWidth()/2);
			graphics.drawString(dummy.getName(), dummy.mapX + 16 - adj + 1, dummy.mapY + 43);
			graphics.setColor(Color.BLACK);
			graphics.drawString(dummy.getName(), dummy.mapX + 16 - adj, dummy.mapY + 42);
			if(dummy.hasCommLost())
				graphics.drawImage(infoImage, dummy.mapX, dummy.mapY, this);
			else
				if(dummy.hasEmergency())
					graphics.drawImage(errorImage, dummy.mapX, dummy.mapY, this);
				else
					if(dummy.hasWarning())
						graphics.drawImage(warningImage, dummy.mapX, dummy.mapY, this);
					else
						graphics.drawImage(folderImage, dummy.mapX, dummy.mapY, this);
		}

	}

	/**
	 * Inside a dummy folder the node becomes its first child. Otherwise it is inserted beside
	 * currentNode at currentNode's own index, which puts it just before currentNode. With no
	 * current folder it is appended to the root: a root with 3 children gets index 3.
	 */
	public final void addNode(SnmpTreeNode treeNode) {
		SnmpTreeNode parent;
		int index;
		if(currentNode != null) {
			if(currentNode.isDummy())
			{
				index = 0;
				parent = currentNode;
			}
			else
			{
				parent = (SnmpTreeNode) currentNode.getParent();
				index = parent.getIndex(currentNode);
			}
			if(parent == null)
				parent = (SnmpTreeNode) treeModel.getRoot();
		} else
		{
			parent = (SnmpTreeNode) treeModel.getRoot();
			index = treeModel.getChildCount(parent);
		}
		treeModel.insertNodeInto(treeNode, parent, index);
		// Refreshes the view so the new node appears (the root's, with no folder shown yet).
		setCurrentFolder(currentNode != null ? currentNode : parent, treeModel);
	}

	class NodeMouseListener implements MouseListener{

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		/**
		 * Popup triggers are checked on both press and release, since platforms fire them on
		 * different events. "Up" is disabled at the root. dragNode is reset on every press.
		 */
		public void mousePressed(MouseEvent e) {
			if(e.isPopupTrigger()) {
				upItem.setEnabled(currentNode != treeModel.getRoot());
				if(findNodeAt(e.getX(), e.getY()) != null)
					nodePopup.show(MapPane.this, e.getX(), e.getY());
				else
					emptyPopup.show(MapPane.this, e.getX(), e.getY());
			}
			dragNode = findNodeAt(e.getX(), e.getY());
		}
		public void mouseReleased(MouseEvent e) {
			if(e.isPopupTrigger()) {
				upItem.setEnabled(currentNode != treeModel.getRoot());
				if(findNodeAt(e.getX(), e.getY()) != null)
					nodePopup.show(MapPane.this, e.getX(), e.getY());
				else
					emptyPopup.show(MapPane.this, e.getX(), e.getY());
			}
			else
				if(e.getClickCount() == 2)
					openNodeAt(e.getX(), e.getY());
		}
	}

	class DragListener implements MouseMotionListener{

		public void mouseDragged(MouseEvent e) {
			move(e.getX(), e.getY());
			repaint();
		}

		public void mouseMoved(MouseEvent e) {
		}
	}

	class UpAction implements ActionListener {

		/**
		 * Loads the parent's background and the current node's image into fields, then a new
		 * thread selects the parent in ManagerUI by address and by tree path.
		 */
		public void actionPerformed(ActionEvent e) {
			clickedNode = currentNode;
			background = loadImage(((SnmpTreeNode)currentNode.getParent()).imagePath);
			nodeBackground = loadImage(clickedNode.imagePath);
			Thread thread = new Thread(new SelectParent());
			thread.start();
		}

		class SelectParent implements Runnable {

			public void run() {
				SnmpTreeNode parent = (SnmpTreeNode) currentNode
						.getParent();
				((ManagerUI)getRootPane().getParent()).selectAddress(parent.getPathString());
				((ManagerUI)getRootPane().getParent()).tree.getSelectionModel().setSelectionPath(parent.getTreePath());
			}
		}
	}
}
