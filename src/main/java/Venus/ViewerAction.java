/*
 * Each choice of the item opens a new viewer for the view index given at construction and starts
 * its client.
 */
package Venus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerAction implements ActionListener {

    private int viewIndex;

    ViewerAction(int viewIndex) {
        this.viewIndex = viewIndex;
    }

    public void actionPerformed(ActionEvent actionevent) {
        UPSViewer viewer = new UPSViewer(viewIndex);
        viewer.startClient();
    }
}
