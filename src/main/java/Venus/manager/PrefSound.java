/*
 * Edits and stores, for each of six alarm levels, whether a sound plays and which file it plays.
 * The combo box selects a level and its listener shows that level's flag and path. The check box
 * and document listeners copy edits back into the arrays at the selected index, so each level
 * keeps its own values while the user switches. save hands both arrays to the ActionHandler and
 * writes them to ConfigSound.xml under ALLUSERSPROFILE, and load and the static loadConfig read
 * them back, flags first, then paths.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;
import com.galberio.util.MP3Player;
import com.galberio.util.XMLValueDecoder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PrefSound extends JPrefPanel {
	
	private ActionHandler handler;
	
	private JCheckBox enabledCheckBox;

    private JTextField soundPathField = new JTextField();
    
    /**
     * Indexed by alarm level; every flag is false until a load replaces the array.
     */
    boolean[] soundEnabled = new boolean[6];
    
    /**
     * Indexed by alarm level; entries start null and show as an empty field.
     */
    String[] soundPaths = new String[6];
	
	PrefSound(ActionHandler mngrHandler) {
		
		this.handler = mngrHandler; 
		
		JButton browseButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("apri"));
		browseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				
				JFileChooser fc = new JFileChooser();
			    int retval = fc.showOpenDialog(PrefSound.this);
			    // esco dal dialog
			    if(retval == JFileChooser.APPROVE_OPTION)
			    	soundPathField.setText(fc.getSelectedFile().getAbsolutePath()); 
			}

		});
		
		final JComboBox alarmLevelBox = new JComboBox(ActionHandler.alarmLabels);
		
		// Showing a flag with setSelected fires no action event, so it is not written back;
		// setText triggers the document listener, which stores the path into the newly selected
		// level's slot.
		alarmLevelBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				enabledCheckBox.setSelected(
						soundEnabled[alarmLevelBox.getSelectedIndex()]);
				soundPathField.setText(
						soundPaths[alarmLevelBox.getSelectedIndex()]);
			}
		});
		
		enabledCheckBox = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("sound"));
		enabledCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				soundEnabled[alarmLevelBox.getSelectedIndex()] = enabledCheckBox.isSelected();
			}
		});
		
		// Every change stores the full field text, so the selected level's path always matches
		// what the field shows.
		soundPathField.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				soundPaths[alarmLevelBox.getSelectedIndex()] = soundPathField.getText();
			}

			public void removeUpdate(DocumentEvent e) {
				soundPaths[alarmLevelBox.getSelectedIndex()] = soundPathField.getText();
			}

			public void changedUpdate(DocumentEvent e) {
				soundPaths[alarmLevelBox.getSelectedIndex()] = soundPathField.getText();
			}
			
		});
		
		JButton button = new JButton(ResourceBundle.getBundle("i18n/ups").getString("test1"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Plays the file named in the field now, saved or not and whether or not the level
				// is enabled.
				new MP3Player().play(soundPathField.getText());
			}
		});
		
		FormLayout layout = new FormLayout("200,10,90,10,90,100");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		
		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmlevel"), alarmLevelBox, 3);
		builder.append(enabledCheckBox);
		builder.append(soundPathField); builder.append(browseButton);
		builder.append(""); builder.append("");
		builder.append(button);
		
		add(builder.getPanel());
		
		
	}
	
	@Override
	public final void save() {
		// Arrays are shared, not copied, so later edits in the panel also change the handler's
		// values.
		handler.soundEnabled = this.soundEnabled; 
		handler.soundFiles = this.soundPaths;
		
		try {
			
			XMLEncoder dos = new XMLEncoder(
	    			  new BufferedOutputStream(
	    		      new FileOutputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigSound.xml")));
			
			// Readers depend on this order: flags first, then paths.
			dos.writeObject(soundEnabled);
			dos.writeObject(soundPaths);
			dos.close();
		} 
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public final void cancel() {

	}
	
	public static void loadConfig(ActionHandler handler) {
		try {
			XMLValueDecoder dos = new XMLValueDecoder(
	    			  new BufferedInputStream(
	    		      new FileInputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigSound.xml")));
			
			handler.soundEnabled = (boolean[]) dos.readObject();
			handler.soundFiles = (String[]) dos.readObject();

			dos.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public final void load() {

		try {
			XMLValueDecoder dos = new XMLValueDecoder(
	    			  new BufferedInputStream(
	    		      new FileInputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigSound.xml")));
			
			// Replaces both arrays; the listeners look the fields up on every event, so they use
			// the loaded arrays from now on.
			this.soundEnabled = (boolean[]) dos.readObject();
			this.soundPaths = (String[]) dos.readObject();

			// Shows level 0 only; the combo box selection is not moved to match.
			this.enabledCheckBox.setSelected(soundEnabled[0]);
			this.soundPathField.setText(soundPaths[0]);
			
			handler.soundEnabled = this.soundEnabled; 
			handler.soundFiles = this.soundPaths;
			
			dos.close();
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public String getName() {
		return "Sound";
	}
	
}
