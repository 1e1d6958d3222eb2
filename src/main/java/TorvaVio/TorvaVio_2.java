/*
 * Builds a fixed feedback window with a prompt label on top, an editable text area in a scroll
 * pane in the centre, bundled bug images on both sides and a large send button at the bottom. The
 * constructor does all setup in one guarded block and packs the frame, and main only creates and
 * shows it. The send button's listener is empty, so typed text is never read or sent anywhere.
 */
package TorvaVio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class TorvaVio_2 extends JFrame {  
  private JLabel headerLabel;
  private JTextArea textArea;
  private JLabel leftIcon;
  private JLabel bugIcon;
  private JButton sendButton;
  private JScrollPane scrollPane;
  
  public TorvaVio_2() {  
    // Any exception in this block, such as one raised while loading an image resource, is caught
    // and ignored, so the remaining steps, including pack(), are skipped.
    try  {
      
      // This is set before any component is created so that the new components use the system look
      // and feel.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      
      headerLabel = new JLabel();
      textArea = new JTextArea();
      leftIcon = new JLabel();
      bugIcon = new JLabel();
      sendButton = new JButton();
      scrollPane = new JScrollPane(textArea);
      
      setTitle("TorvaVio tool for JUpsMon");
      // Closing the window ends the whole JVM, not just this frame.
      addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          System.exit(0);
        }
      });
      
      headerLabel.setFont(new Font("Arial", Font.PLAIN, 18));
      headerLabel.setName("label1");
      headerLabel.setBackground(new Color(204, 204, 204));
      headerLabel.setForeground(Color.black);
      headerLabel.setText("Scrivi qui i bug trovati o le migliorie da suggerire...");
      headerLabel.setAlignmentX(0.5F);
      // The content pane's default BorderLayout places the five parts at NORTH, CENTER, WEST, EAST
      // and SOUTH.
      getContentPane().add(headerLabel, BorderLayout.NORTH);
      
      textArea.setBackground(Color.white);
      textArea.setName("text1");
      textArea.setFont(new Font("Dialog", Font.PLAIN, 11));
      textArea.setForeground(Color.black);
      getContentPane().add(scrollPane, BorderLayout.CENTER);
      
      leftIcon.setIcon(new ImageIcon(getClass().getResource("/TorvaVio/Bugkill.GIF")));
      
      bugIcon.setIcon(new ImageIcon(getClass().getResource("/TorvaVio/Bug.GIF")));
      
      JLabel rightIcon = new JLabel();
      rightIcon.setIcon(new ImageIcon(getClass().getResource("/TorvaVio/bug.jpg")));
      
      JPanel rightIconPanel = new JPanel();
      getContentPane().add(leftIcon, BorderLayout.WEST);
      rightIconPanel.add(bugIcon);
      rightIconPanel.add(rightIcon);
      rightIconPanel.setBackground(Color.white);
      // The grid is set after the labels are added, and it still lays them out in add order, with
      // bugIcon above rightIcon in two rows of one column.
      rightIconPanel.setLayout(new GridLayout(2,1));
      getContentPane().add(rightIconPanel, BorderLayout.EAST);
      
      sendButton.setText("Invia");
      sendButton.setFont(new Font("Dialog", Font.PLAIN, 36));
      sendButton.setText("Invia");
      sendButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // the button performs no action
        }
      });
      getContentPane().add(sendButton, BorderLayout.SOUTH);
      
      // Sizes the frame to its components' preferred sizes, since no explicit size is set anywhere
      // else.
      pack();
    } catch (Exception ex) {
    }
  }

  public static void main(String[] args) {
    new TorvaVio_2().setVisible(true);
  }
}
