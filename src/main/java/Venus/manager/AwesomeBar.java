/*
 * Adds a search field that finds user-tree nodes by their text and jumps to the one chosen. Enter
 * walks the tree's shown model in preorder and lists, in a popup under the field, every node whose
 * toString contains the typed text. Picking an entry opens the node's parent folder in the map
 * pane, selects the node, calls startBusy and asks snmp for that node, then hides the popup and
 * puts the node's name in the field.
 */
package Venus.manager;

import Venus.UPSnmp;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.JXSearchField;

public class AwesomeBar {

  static void addSearchBar(JPanel panel, ManagerUI administer) {

    final JXList theList = new JXList();
    
    final JPopupMenu popup = new JPopupMenu();
    popup.add(new JScrollPane(theList));
    // Non-focusable, so typing stays in the search field while the list is shown.
    popup.setFocusable(false);

    final JXSearchField searchField = new JXSearchField();
    panel.add(searchField);

    searchField.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent evt) {
        Enumeration e = ((SnmpTreeNode) ManagerUI.userTree.getShownModel().getRoot()).preorderEnumeration();

        Vector matches = new Vector();

        while (e.hasMoreElements()) {
           SnmpTreeNode elem = (SnmpTreeNode) e.nextElement();
           String text = elem.toString();

           // Case-sensitive, and the walk includes the root, so empty text matches every node.
           if (text.contains(searchField.getText()))
              matches.add(elem);
        };

        theList.setListData(matches);
        popup.show(searchField, 0, searchField.getHeight());
      };
    });
    
    theList.addListSelectionListener(new ListSelectionListener() {
      public final void valueChanged(ListSelectionEvent evt) {
        SnmpTreeNode node =  (SnmpTreeNode) theList.getSelectedValue();
        // selection is cleared when the list data is replaced
        if (node == null)
          return;

        // The parent folder is opened in the map pane before the node itself is selected.
        administer.mapPane.setCurrentFolder((SnmpTreeNode)node.getParent(), administer.mapPane.treeModel);
        // Polling turns on (false: the scheduler's flag) for the chosen node, requested below.
        administer.snmp.setPolling(false, administer.delay);

        administer.mapPane.setSelected(node);
        administer.startBusy();
        administer.snmp.requestNode(node,true);

        popup.setVisible(false);
        searchField.setText(((SnmpTreeNode) theList.getSelectedValue()).getName());          
      };
    });

    // automatically saves recent searches to this key
    searchField.setRecentSearchesSaveKey("powernetguard.awesome.search");

    theList.setRolloverEnabled(true);
    theList.setCellRenderer(new DefaultListRenderer());
    // Every row gets gray text; the rollover highlighter, added after it, turns the hovered row
    // black.
    theList.addHighlighter(new ColorHighlighter(HighlightPredicate.ALWAYS, null, Color.GRAY));
    theList.addHighlighter(new ColorHighlighter(HighlightPredicate.ROLLOVER_ROW, null, Color.BLACK));

    panel.add(searchField);
  }

}
