/*
 * Edits and stores, for each of six alarm levels, whether a script runs and the command path to
 * run. A combo box chooses the level; its listener copies that level's flag and path into the
 * check box and text field. The check box and document listeners write edits back into the arrays
 * at the selected index. save hands both arrays to the ActionHandler and writes them to
 * ConfigScript.xml under ALLUSERSPROFILE, and load and the static loadConfig read them back in the
 * same order.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;
import com.galberio.util.XMLValueDecoder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PrefScript extends JPrefPanel {
	
	private ActionHandler handler;

	private JCheckBox enabledCheckBox;

    private JTextField scriptPathField = new JTextField();
    
    /**
     * Indexed by alarm level; every flag is false until a load replaces the array.
     */
    boolean[] scriptEnabled = new boolean[6];
    
    /**
     * Indexed by alarm level; entries start null, which the text field shows as empty.
     */
    String[] scriptPaths = new String[6];
	
	PrefScript(ActionHandler mngrHandler) {
		
		this.handler = mngrHandler;
		
		JButton browseButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("apri"));
		browseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				
				JFileChooser fc = new JFileChooser();
			    int retval = fc.showOpenDialog(PrefScript.this);
			    //esco dal dialog
			    if(retval == JFileChooser.APPROVE_OPTION)
			    	scriptPathField.setText(fc.getSelectedFile().getAbsolutePath()); 
			}

		});
		
		final JComboBox alarmLevelBox = new JComboBox(ActionHandler.alarmLabels);
		
		// setSelected on the check box fires no action event, so showing a flag does not write it
		// back; setText does fire the document listener, which stores the shown text into the
		// newly selected level's slot.
		alarmLevelBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				enabledCheckBox.setSelected(
						scriptEnabled[alarmLevelBox.getSelectedIndex()]);
				scriptPathField.setText(
						scriptPaths[alarmLevelBox.getSelectedIndex()]);
			}
		});
		
		enabledCheckBox = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("script"));
		enabledCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				scriptEnabled[alarmLevelBox.getSelectedIndex()] = enabledCheckBox.isSelected();
			}
		});
		
		// Each callback stores the whole current text, so typing, deleting and setText all leave
		// the selected level's path equal to the field.
		scriptPathField.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				scriptPaths[alarmLevelBox.getSelectedIndex()] = scriptPathField.getText();
			}

			public void removeUpdate(DocumentEvent e) {
				scriptPaths[alarmLevelBox.getSelectedIndex()] = scriptPathField.getText();
			}

			public void changedUpdate(DocumentEvent e) {
				scriptPaths[alarmLevelBox.getSelectedIndex()] = scriptPathField.getText();
			}
			
		});
		
		JButton button = new JButton(ResourceBundle.getBundle("i18n/ups").getString("test1"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Runs the field's current text as a command, whether or not it has been saved
					// or the level is enabled.
					Runtime.getRuntime().exec(scriptPathField.getText());
				} 
				catch (IOException e) { }
			}
		});
		
		FormLayout layout = new FormLayout("200,10,90,10,90,100");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		
		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmlevel"), alarmLevelBox, 3);
		builder.append(enabledCheckBox);
		builder.append(scriptPathField); builder.append(browseButton);
		builder.append(""); builder.append("");
		builder.append(button);
		
		add(builder.getPanel());
		
	}
	
	@Override
	public final void save() {
		handler.execEnabled = this.scriptEnabled; 
		// Both arrays are shared, not copied, so later edits in the panel reach the handler
		// without another save.
		handler.execCommands = this.scriptPaths;
		
		try {
			
			XMLEncoder dos = new XMLEncoder(
	    			  new BufferedOutputStream(
	    		      new FileOutputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigScript.xml")));
			
			// load and loadConfig read these back by position: flags first, then paths.
			dos.writeObject(scriptEnabled);
			dos.writeObject(scriptPaths);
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
	    		      new FileInputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigScript.xml")));
			
			handler.execEnabled = (boolean[]) dos.readObject();
			handler.execCommands = (String[]) dos.readObject();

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
	    		      new FileInputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigScript.xml")));
			
			// Replaces both arrays; the listeners read these fields on every event, so they switch
			// to the loaded arrays.
			this.scriptEnabled = (boolean[]) dos.readObject();
			this.scriptPaths = (String[]) dos.readObject();

			// Shows level 0 only; the combo box selection is left as it was.
			this.enabledCheckBox.setSelected(scriptEnabled[0]);
			this.scriptPathField.setText(scriptPaths[0]);
			
			handler.execEnabled = this.scriptEnabled; 
			handler.execCommands = this.scriptPaths;
			
			dos.close();
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public String getName() {
		return "Script";
	}
	
}
