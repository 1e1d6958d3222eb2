/*
 * Builds a Swing window that edits a monitor's settings kept in upsmon.ini, jupsmon.ini, jobs.ini
 * and groups.ser. The constructor shows a splash when it runs off the event thread, builds six
 * fixed-position tabs (Main, devices, SNMP, Actions, email, Scheduler) and their listeners, then
 * fills the widgets through the load methods, and finally drops the splash. The device model
 * upsModel is shared: the SNMP table wraps it, the add, edit and delete buttons act through it,
 * and refreshTables swaps in fresh models over its rows. Saving, from the File menu or the OK
 * button, reads the three files again and writes back the fields, device rows, jobs, schedules and
 * ACL entries. It then serializes the groups and, after a restart warning, disposes the window.
 */
package Venus;

import com.galberio.InstalledUps;
import com.galberio.awt.Framer;
import com.galberio.graph.AboutWindow;
import com.galberio.graph.AclDialog;
import com.galberio.graph.Batch;
import com.galberio.graph.ConfiGruppi;
import com.galberio.graph.Message;
import com.galberio.graph.ScheduleDialog;
import com.galberio.graph.SchedulerTableModel;
import com.galberio.graph.SnmpConfTM;
import com.galberio.graph.UPSConf;
import com.galberio.graph.UpsTableModel;
import com.galberio.util.FullCode;
import com.galberio.util.OnlineHelp;
import com.galberio.util.UpsApp;
import com.wws.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class UPSetup extends UpsApp {
	/**
	 * Fetched again at the start of the try block, after loadCommonSettings has run, so every
	 * label reflects the default locale as it stands at that point rather than at the super call.
	 */
	private ResourceBundle i18n;
	// JMenuBar
	private JMenuBar menuBar;
	private JMenu fileMenu;
	private JMenuItem saveItem;
	private JMenuItem exitItem;
	private JMenu helpMenu;
	private JMenuItem contentsItem;
	private JMenuItem aboutItem;
	// JTabbedPane
	private JTabbedPane tabbedPane;
	private JPanel mainPanel;
	private JLabel systemNameLabel;
	private JLabel systemLocationLabel;
	private JLabel systemContactLabel;
	private JLabel languageLabel; 
	private JCheckBox eventLogCheckBox;
	private JCheckBox dataLogCheckBox;
	private JTextField systemNameField;
	private JTextField systemLocationField;
	private JTextField systemContactField;
	private JComboBox languageCombo;
	private JLabel logRateLabel; 
	private JTextField logRateField;
	private JLabel logRateSecLabel; 
	private JLabel minSizeLabel;
	private JTextField minSizeField;
	private JLabel minSizeHourLabel;
	private JLabel maxSizeLabel;
	private JTextField maxSizeField;
	private JLabel maxSizeHourLabel;
	private JPanel networkPanel;
	private JLabel checkRateLabel; 
	private JTextField checkRateField;
	private JLabel checkRateSecLabel;
	private JLabel warningLabel;
	private JCheckBox serverCheckBox;
	private JCheckBox tcpipCheckBox;
	private JCheckBox snmpCheckBox;
	private JCheckBox httpCheckBox;
	private JCheckBox wapCheckBox;
	private JPanel upsPanel;
	private JScrollPane upsScrollPane;
	private JScrollPane snmpScrollPane;
	private JScrollPane schedulerScrollPane;
	private JTable upsTable;
	private JTable snmpTable;
	private JTable schedulerTable;
	private JButton addButton;
	private JButton deleteButton;
	private JButton editButton;
	/**
	 * Built before batch exists, so it is created with a null batch; loadJobs later assigns
	 * emailMessage.batch once the Actions tab has created the Batch.
	 */
	private Message emailMessage;
	private JButton okButton;
	private JButton cancelButton;
	private JPanel snmpPanel;
	private JPanel schedulerPanel;
	/**
	 * Assigned only when the Actions tab is added, so anything that runs before that point sees
	 * null here; saveJobs and loadJobs both read its commands array.
	 */
	private Batch batch;

	/**
	 * Starts empty and is replaced by the vector read from groups.ser in loadGroups; the group
	 * dialog receives this vector, and a save writes it back to the same file.
	 */
	private Vector<Object> groups = new Vector<Object>();
	
	/** 
	 * The Splash window
	 */
	JWindow splashWindow = null;
	
	/**
	 * UPS Table Model
	 */
	UpsTableModel upsModel = new UpsTableModel();
	
	/**
	 * The UPS that we currently track
	 */
	private InstalledUps selectedUps;

	/**
	 * A copy of the edited UPS
	 */
	public InstalledUps editedUps;

	/**
	 * access control list
	 */
	private Vector<String> aclServers = new Vector<String>();

	/**
	 * Group and action flags
	 */
	public static ParallelBoolean groupFlags;

	/** Creates the setup window */
	public UPSetup(boolean flag){
		// The title uses the default locale as it stands before loadCommonSettings runs, so it can
		// differ in language from the labels built afterwards.
		super( ResourceBundle.getBundle("i18n/ups", Locale.getDefault()).getString("title") );
		// The splash shows the model image while the window is built and loaded. Off the event
		// thread only: on it, ShowSplashTask would run after the end of this constructor.
		if (!SwingUtilities.isEventDispatchThread()) {
			// The splash is built, packed and centred here, but it is shown only later, when the
			// event thread runs ShowSplashTask; it is disposed at the end of this constructor.
			splashWindow = new JWindow();
			splashWindow.getContentPane().add(new JLabel(getModelIcon(modelType)));
			splashWindow.pack();
			splashWindow.setLocationRelativeTo(null);
			SwingUtilities.invokeLater(new ShowSplashTask(this));
		}

		new SnmpConfTM(upsModel);
        final UPSetup ui = this;
        // Diagnostics only: the OS name, its version and the system look-and-feel class are
        // printed before any settings are loaded.
        System.out.println("Checking OS: "+System.getProperty("os.name"));
        System.out.println("Checking version: "+System.getProperty("os.version"));
        System.out.println("Checking L&F: "+UIManager.getSystemLookAndFeelClassName());
        
        System.out.println("Loading common defaults...");
		try
		{
			// All three files are opened at once, but they are read only by the load calls at the
			// end of the try block, after the widgets they fill exist.
			final ConfigFile upsmonIni = new ConfigFile("upsmon.ini");
			final ConfigFile jupsmonIni = new ConfigFile("jupsmon.ini");
			final ConfigFile jobsIni = new ConfigFile("jobs.ini");

			loadCommonSettings(jupsmonIni);

			System.out.println("Locale setted: "+Locale.getDefault());
	        i18n = ResourceBundle.getBundle("i18n/ups", Locale.getDefault());

	        // When the common settings left no look-and-feel, the platform's system one is chosen
	        // and applied before any widget is created below.
	        if ( lookAndFeel == null)
	        {
	        	lookAndFeel = UIManager.getSystemLookAndFeelClassName();

	        	applyLookAndFeel();    
	        }

	        menuBar = new JMenuBar();
	        fileMenu = new JMenu();
	        saveItem = new JMenuItem();
	        exitItem = new JMenuItem();
	        helpMenu = new JMenu();
	        contentsItem = new JMenuItem();
	        aboutItem = new JMenuItem();

	        tabbedPane = new JTabbedPane();
	        mainPanel = new JPanel();
	        systemNameLabel = new JLabel();
	        systemLocationLabel = new JLabel();
	        systemContactLabel = new JLabel();
	        languageLabel = new JLabel();
	        eventLogCheckBox = new JCheckBox();
	        dataLogCheckBox = new JCheckBox();
	        systemNameField = new JTextField();
	        systemLocationField = new JTextField();
	        systemContactField = new JTextField();
	        languageCombo = new JComboBox<Object>();
	        logRateLabel = new JLabel();
	        logRateField = new JTextField();
	        logRateSecLabel = new JLabel();
	        minSizeLabel = new JLabel();
	        minSizeField = new JTextField();
	        minSizeHourLabel = new JLabel();
	        maxSizeLabel = new JLabel();
	        maxSizeField = new JTextField();
	        maxSizeHourLabel = new JLabel();
	        networkPanel = new JPanel();
	        snmpPanel = new JPanel();
	        schedulerPanel = new JPanel();
	        checkRateLabel = new JLabel();
	        checkRateField = new JTextField();
	        checkRateSecLabel = new JLabel();
	        warningLabel = new JLabel();
	        serverCheckBox = new JCheckBox();
	        tcpipCheckBox = new JCheckBox();
	        snmpCheckBox = new JCheckBox();
	        httpCheckBox = new JCheckBox();
	        wapCheckBox = new JCheckBox();
	        upsPanel = new JPanel();
	        upsScrollPane = new JScrollPane();
	        snmpScrollPane = new JScrollPane();
	        schedulerScrollPane = new JScrollPane();
	        upsTable = new JTable();
	        snmpTable = new JTable();
	        schedulerTable = new JTable();
	        addButton = new JButton();
	        deleteButton = new JButton();
	        editButton = new JButton();
	        // batch is still null at this point; the Actions tab creates it later, and loadJobs
	        // links it to this message panel.
	        emailMessage = new Message(batch);
	        okButton = new JButton();
	        cancelButton = new JButton();

	        fileMenu.setText( i18n.getString("File"));
	        saveItem.setText( i18n.getString("Save") ); 
	        saveItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		            // Only YES saves; NO, CANCEL or closing the dialog leave the window and its
		            // edits untouched.
		            if ( JOptionPane.showConfirmDialog(ui, i18n.getString("wantsave"), "Upsetup", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
		            {
		    			try
		    			{
		    				// Each file is read from disk again at save time, so keys this window
		    				// never sets keep the values the file already held.
		    				ConfigFile upsmonIni = new ConfigFile("upsmon.ini");
		    				ConfigFile jupsmonIni = new ConfigFile("jupsmon.ini");
		    				ConfigFile jobsIni = new ConfigFile("jobs.ini");

		    				saveCommonSettings(jupsmonIni);

		    				upsmonIni.setString("System", "Name", systemNameField.getText());	
		    				upsmonIni.setString("System", "Location", systemLocationField.getText());
		    				upsmonIni.setString("System", "Contact", systemContactField.getText());
		    				upsmonIni.setBoolean("System", "EventLog", eventLogCheckBox.isSelected());
		    				upsmonIni.setBoolean("System", "DataLog", dataLogCheckBox.isSelected());
		    				try
		    				{
		    					// A field that does not parse is stored as 0. For example, "30" is
		    					// stored as 30, while "" or "3O" make parseInt throw and store 0.
		    					upsmonIni.setInt("System", "DataLogRate", Integer.parseInt(logRateField.getText()));
		    				}
		    				catch(Exception _x) { upsmonIni.setInt("System", "DataLogRate", 0); }
		    				try
		    				{
		    					upsmonIni.setInt("System", "DataLogMin", Integer.parseInt(minSizeField.getText()));
		    				}
		    				catch (Exception x) { upsmonIni.setInt("System", "DataLogMin", 0); }
		    				try
		    				{
		    					upsmonIni.setInt("System", "DataLogMax", Integer.parseInt(maxSizeField.getText()));
		    				}
		    				catch(Exception _x) { upsmonIni.setInt("System", "DataLogMax", 0); }
		    				upsmonIni.setBoolean("System", "SaveFiles", false);
		    				// The key code, serial and licence number are written back exactly as
		    				// loadSystemSettings read them, whether or not they passed validation.
		    				upsmonIni.setString("System", "KeyCode", keyCode);
		    				upsmonIni.setString("System", "SerialNumber", serialNumber);
		    				upsmonIni.setString("System", "LicenceNumber", licenceNumber);
		    				// These three flags come from the static groupFlags, set by
		    				// setGroupFlags when the settings were loaded and possibly changed by
		    				// the group dialog.
		    				upsmonIni.setBoolean("System", "EnabledGroups", groupFlags.enabledGroups);
		    				upsmonIni.setBoolean("System", "DeviceActions", groupFlags.deviceActions);
		    				upsmonIni.setBoolean("System", "LostCommRaiseAlarm", groupFlags.lostCommAlarm);
		    				try
		    				{
		    					upsmonIni.setInt("Network", "CheckRate", Integer.parseInt(checkRateField.getText()));
		    				}
		    				catch(Exception _x) { upsmonIni.setInt("Network", "CheckRate", 0); }
		    				upsmonIni.setBoolean("Network", "Server", serverCheckBox.isSelected());
		    				upsmonIni.setBoolean("Network", "UDP", tcpipCheckBox.isSelected());
		    				upsmonIni.setBoolean("Network", "SNMP", snmpCheckBox.isSelected());
		    				upsmonIni.setBoolean("Network", "HTTP", httpCheckBox.isSelected());
		    				upsmonIni.setBoolean("Network", "WAP", wapCheckBox.isSelected());

		    				// Clears the stored device sections before the rows are written again,
		    				// so a row deleted in the table does not survive as a stale section.
		    				upsmonIni.clearSections( "UPS_0" );

		    				String key;
		    				int i = 0;

		    				Iterator iter = upsModel.rows.iterator();

		    				while( iter.hasNext() ) {

		    					// Keys run UPS_00, UPS_01 and so on; the eleventh row becomes
		    					// UPS_010. loadUps reads them back in the same sequence and stops
		    					// at the first gap.
		    					key = "UPS_0" + (i++);

		    					// The loop reuses the selectedUps field as its cursor, so after a
		    					// save it holds the last row, not the row selected in the table.
		    					selectedUps = (InstalledUps)iter.next();

		    					upsmonIni.setString(key, "Name", selectedUps.name);
		    					upsmonIni.setString(key, "Type", selectedUps.model);
		    					upsmonIni.setInt(key, "Connection", selectedUps.connectionType);
		    					upsmonIni.setString(key, "Port", selectedUps.serialPort);
		    					upsmonIni.setInt(key, "Address", selectedUps.address);
		    					upsmonIni.setString(key, "IPAddress", selectedUps.ipAddress);
		    					// Written as the decimal string of the int; loadUps parses it back.
		    					upsmonIni.setString(key, "Device", ""+selectedUps.deviceNumber);
		    					upsmonIni.setBoolean(key, "Message", selectedUps.message);
		    					upsmonIni.setInt(key, "MessageDelay", selectedUps.messageDelay);
		    					upsmonIni.setInt(key, "MessageRate", selectedUps.messageRate);
		    					upsmonIni.setBoolean(key, "Broadcast", selectedUps.broadcast);
		    					upsmonIni.setBoolean(key, "EmailMessage", selectedUps.emailMessage);
		    					upsmonIni.setBoolean(key, "SystemShutdown", selectedUps.systemShutdownEnabled);
		    					upsmonIni.setBoolean(key, "SystemShutdownDelayAllow", selectedUps.delayAfter);
		    					upsmonIni.setInt(key, "SystemShutdownDelay", selectedUps.delayMinutes);
		    					upsmonIni.setInt(key, "SystemShutdownLead", selectedUps.rebootMinutes);
		    					upsmonIni.setBoolean(key, "UPSShutdown", selectedUps.upsShutdownEnabled);
		    					upsmonIni.setInt(key, "UPSShutdownDelay", selectedUps.upsShutdownDelay);
		    					upsmonIni.setBoolean(key, "UPSReboot", selectedUps.upsRebootEnabled);
		    					upsmonIni.setInt(key, "UPSRebootDelay", selectedUps.upsRebootDelay);
		    					upsmonIni.setInt(key, "Snmpport", selectedUps.snmpPort);
		    					upsmonIni.setInt(key, "Snmptrapport", selectedUps.snmpTrapPort);
		    					upsmonIni.setBoolean(key, "Window", selectedUps.showWindow);
		    				}

		    				// saveSchedules writes into upsmonIni, so it must run before
		    				// upsmonIni.save below, or the schedule sections would not reach the
		    				// file.
		    				saveAcl(jupsmonIni);
		    				saveJobs(jobsIni);
		    				saveSchedules(upsmonIni);

		    				// The files are written one after another; if a later write throws,
		    				// the earlier files are already saved when the error dialog appears.
		    				upsmonIni.save( "upsmon.ini", " Multi-platform section" );
		    				jupsmonIni.save( "jupsmon.ini", " Java section" );
		    				jobsIni.save( "jobs.ini", " Job section" );

		    				try
		    				{
		    					// A failure while writing groups.ser is only printed: the restart
		    					// warning still appears and the window still closes.
		    					ObjectOutput out = new ObjectOutputStream(new FileOutputStream("groups.ser"));

		    					out.writeObject(groups);
		    					out.flush();
		    					out.close();
		    				}
		    				catch(Exception x){ x.printStackTrace(); } 
		    			}
		    			catch(Exception e1)
		    			{
		    				// A failed save is shown and leaves the window open with the edits.
		    				e1.printStackTrace();
		    				JOptionPane.showMessageDialog(ui, e1.toString(), "Upsetup", JOptionPane.ERROR_MESSAGE);
		    				return;
		    			}
		    			// Reached only after a successful save: the user is warned, and the window
		    			// is then disposed.
		    			JOptionPane.showMessageDialog(ui, i18n.getString("betterrestart"), "Upsetup", JOptionPane.WARNING_MESSAGE);
		    			ui.dispose();
		            }
				}
	        });
	        fileMenu.add(saveItem);

	        exitItem.setText( i18n.getString("Exit") );
	        exitItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		            // Leaving through the menu asks once for confirmation and then disposes the
		            // window without saving.
		            if ( JOptionPane.showConfirmDialog(ui, i18n.getString("wantexit"), "Upsetup", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
		            {
		            	ui.dispose();
		            }
				}
	        });
	        fileMenu.add(exitItem);
	        menuBar.add(fileMenu);

	        helpMenu.setText( i18n.getString("Help"));
	        contentsItem.setText( i18n.getString("Contents"));
	        contentsItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					OnlineHelp.show();
				}
			});
	        helpMenu.add(contentsItem);
	        aboutItem.setText( i18n.getString("About") );
	        aboutItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		            new AboutWindow(modelType, ui, "1.0", 1).setVisible(true);
				}
				
			});
	        helpMenu.add(aboutItem);
	        menuBar.add(helpMenu);

	        getContentPane().setLayout(null);
	        //Set default close operation
	        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	        // With DO_NOTHING_ON_CLOSE, the window's close button closes nothing by itself; this
	        // handler asks first, then disposes only on YES.
	        addWindowListener(new WindowAdapter() {
		        @Override
		        public void windowClosing(WindowEvent e) {
		            if ( JOptionPane.showConfirmDialog(ui, i18n.getString("wantexit"), "Upsetup", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
		            {
		            	ui.dispose();
		            }
		        }
	        });
	        // Adds the look-and-feel menu to this menu bar; setJMenuBar installs the bar at the
	        // end of the try block.
	        addLookAndFeelMenu(menuBar);   

	        // Main panel layout
	        mainPanel.setLayout(null);
	        // The panels use no layout manager, so each setBounds is the final pixel position:
	        // labels sit at x=10, fields at x=180, and rows lie 20 pixels apart.
	        systemNameLabel.setText(i18n.getString("Systemname"));
	        mainPanel.add(systemNameLabel);
	        systemNameLabel.setBounds(10, 10, 150, 20);

	        systemLocationLabel.setText(i18n.getString("Systemlocation"));
	        mainPanel.add(systemLocationLabel);
	        systemLocationLabel.setBounds(10, 30, 150, 20);

	        systemContactLabel.setText(i18n.getString("systemcontact"));
	        mainPanel.add(systemContactLabel);
	        systemContactLabel.setBounds(10, 50, 150, 20);

	        languageLabel.setText(i18n.getString("Language"));
	        mainPanel.add(languageLabel);
	        languageLabel.setBounds(10, 80, 160, 20);

	        eventLogCheckBox.setText(i18n.getString("eventlog"));
	        mainPanel.add(eventLogCheckBox);
	        eventLogCheckBox.setBounds(10, 110, 160, 20);

	        dataLogCheckBox.setText(i18n.getString("datalog"));
	        mainPanel.add(dataLogCheckBox);
	        dataLogCheckBox.setBounds(10, 140, 160, 20);

	        mainPanel.add(systemNameField);
	        systemNameField.setBounds(180, 10, 170, 20);

	        mainPanel.add(systemLocationField);
	        systemLocationField.setBounds(180, 30, 170, 20);

	        mainPanel.add(systemContactField);
	        systemContactField.setBounds(180, 50, 170, 20);

	        // Changing the language sets only the JVM default locale; the labels already built
	        // keep their text, because i18n is not fetched again here.
	        languageCombo.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
			        JComboBox cb = (JComboBox)e.getSource();
			        int index = cb.getSelectedIndex();

		            Locale[] loc = Locale.getAvailableLocales();
		            int j = 0;

		            // keep only locales with a country, in the same order as the combo entries
		            for (int i=0; i<loc.length; i++)
		            {
		                if (!loc[i].getCountry().equals(""))
		                {
		                    loc[j++] = loc[i];
		                }
		            }

		            Locale locale = loc[index];
		            Locale.setDefault(locale);
		            loc = Locale.getAvailableLocales();
				}
			});

	        mainPanel.add(languageCombo);
	        languageCombo.setBounds(180, 80, 170, 20);

	        logRateLabel.setText(i18n.getString("lograte"));
	        mainPanel.add(logRateLabel);
	        logRateLabel.setBounds(180, 130, 110, 20);

	        mainPanel.add(logRateField);
	        logRateField.setBounds(300, 130, 60, 20);

	        logRateSecLabel.setText(i18n.getString("sec"));
	        mainPanel.add(logRateSecLabel);
	        logRateSecLabel.setBounds(370, 130, 70, 20);

	        minSizeLabel.setText(i18n.getString("minsize"));
	        mainPanel.add(minSizeLabel);
	        minSizeLabel.setBounds(180, 150, 110, 20);

	        mainPanel.add(minSizeField);
	        minSizeField.setBounds(300, 150, 60, 20);

	        minSizeHourLabel.setText(i18n.getString("hour"));
	        mainPanel.add(minSizeHourLabel);
	        minSizeHourLabel.setBounds(370, 150, 60, 20);

	        maxSizeLabel.setText(i18n.getString("maxsize"));
	        mainPanel.add(maxSizeLabel);
	        maxSizeLabel.setBounds(180, 170, 110, 20);

	        mainPanel.add(maxSizeField);
	        maxSizeField.setBounds(300, 170, 60, 20);

	        maxSizeHourLabel.setText(i18n.getString("hour"));
	        mainPanel.add(maxSizeHourLabel);
	        maxSizeHourLabel.setBounds(370, 170, 50, 20);

	        // Network subpanel layout
	        networkPanel.setLayout(null);
			TitledBorder titledBorder = new TitledBorder(i18n.getString("Network"));
	        networkPanel.setBorder(titledBorder);

	        checkRateLabel.setText(i18n.getString("checkrate"));
	        networkPanel.add(checkRateLabel);
	        checkRateLabel.setBounds(10, 20, 90, 20);

	        networkPanel.add(checkRateField);
	        checkRateField.setBounds(110, 20, 50, 20);

	        checkRateSecLabel.setText(i18n.getString("sec"));
	        networkPanel.add(checkRateSecLabel);
	        checkRateSecLabel.setBounds(170, 20, 50, 20);

	        // This box gets its text but is never added to networkPanel; loadSystemSettings always
	        // selects it, so a save writes Server as true.
	        serverCheckBox.setText(i18n.getString("serverenabled"));

	        tcpipCheckBox.setText(i18n.getString("tcpipenabled"));
	        networkPanel.add(tcpipCheckBox);
	        tcpipCheckBox.setBounds(10, 50, 180, 20);

	        snmpCheckBox.setText(i18n.getString("snmpenabled"));
	        snmpCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		            // Index 2 is the SNMP tab (Main is 0, devices 1, SNMP 2), so this tab is
		            // usable only while SNMP is ticked.
		            tabbedPane.setEnabledAt(2, snmpCheckBox.isSelected());
				}
	        });
	        networkPanel.add(snmpCheckBox);
	        snmpCheckBox.setBounds(10, 70, 180, 20);

	        httpCheckBox.setText(i18n.getString("httpenabled"));
	        networkPanel.add(httpCheckBox);
	        httpCheckBox.setBounds(10, 90, 180, 20);

	        wapCheckBox.setText(i18n.getString("wapenabled"));
	        networkPanel.add(wapCheckBox);
	        wapCheckBox.setBounds(10, 110, 180, 20);

	        mainPanel.add(networkPanel);
	        networkPanel.setBounds(10, 230, 460, 140);

	        tabbedPane.addTab(i18n.getString("Main"), mainPanel); 

	        // UPS panel layout
	        upsPanel.setLayout(null);
	        upsPanel.add(upsScrollPane);
	        upsScrollPane.setBounds(10, 10, 450, 220);

	        upsScrollPane.getViewport().add(upsTable, null);
			titledBorder = new TitledBorder(i18n.getString("Devices"));
	        upsScrollPane.setBorder(titledBorder);

	        upsTable.setModel(upsModel = new UpsTableModel());
	        upsTable.getTableHeader().setReorderingAllowed(true);
	        upsTable.getTableHeader().setResizingAllowed(true);
	        // At most one device row is selected.
	        upsTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

	        addButton.setText(i18n.getString("Add"));
	        addButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		            // With false, validateSelection never aborts; it is called only to load
		            // selectedUps from the currently selected row.
		            if (validateSelection(false)) return;

		            if (selectedUps == null) {
		                selectedUps = new InstalledUps();
		            }

		            // save edited Ups
		            editedUps = new InstalledUps(selectedUps);

		            // The dialog edits the copy held in editedUps, not the row itself. Add and
		            // Edit differ only in the last argument, false here and true for Edit.
		            UPSConf conf = new UPSConf(ui, i18n.getString("upsconf"), editedUps, true, false);
		            Framer.center(conf, 680, 530);
		            conf.setVisible(true);
				}
			});
	        upsPanel.add(addButton);
	        addButton.setBounds(13, 270, 130, 50);

	        deleteButton.setText(i18n.getString("Delete"));
	        deleteButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		            // With true, a missing selection shows the select-a-device error and stops
		            // here; after that, only OK in the confirmation goes on to delete.
		            if (validateSelection(true)) return;

		            if ( JOptionPane.showConfirmDialog(ui,
		            	i18n.getString( "areyousure" ),
		            	"UPSetup",
		            	JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION ) return;

		            // refreshTables then rebuilds both table models over the changed rows, so the
		            // SNMP table also drops the deleted device.
		            upsModel.removeRow( upsTable.getSelectedRow() );
		            refreshTables();
		            repaint();
				}
			});

	        ListSelectionModel lsm = upsTable.getSelectionModel();
	        lsm.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Events fired while the selection is still being dragged are skipped; only
					// the final selection updates editedUps.
					if (e.getValueIsAdjusting()) return;

		            ListSelectionModel lsm = (ListSelectionModel)e.getSource();

		            if (!lsm.isSelectionEmpty()) {
		                editedUps = upsModel.getRow(upsTable.getSelectedRow());
		            }
				}
			});

	        upsPanel.add(deleteButton);
	        deleteButton.setBounds(323, 270, 130, 50);

	        editButton.setText(i18n.getString("Edit"));
	        editButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		            if (validateSelection(true)) return;

		            if (selectedUps == null) {
		                selectedUps = new InstalledUps();
		            }

		            // save edited Ups
		            editedUps = new InstalledUps(selectedUps);

		            UPSConf conf = new UPSConf(ui, i18n.getString("upsconf"), editedUps, true, true);
		            Framer.center(conf, 680, 530);
		            conf.setVisible(true);

				}
			});

	        upsPanel.add(editButton);
	        editButton.setBounds(168, 270, 130, 50);
	        // The group dialog receives the device model, the groups vector and the static
	        // groupFlags; it is modal, so it returns only after it is closed.
	        JButton options = new JButton(i18n.getString("funzpar"));
	        options.setBounds(150, 340, 170, 35);
	        upsPanel.add(options);
	        options.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		            ConfiGruppi conf = new ConfiGruppi(ui, true, upsModel, groups, groupFlags);
		            conf.setTitle(i18n.getString("configruppi"));
		            Framer.center(conf, 370, 390);
		            conf.setVisible(true);
				}
			});

	        snmpPanel.setLayout(null);

	        snmpPanel.add(snmpScrollPane);
	        snmpPanel.add(warningLabel);
	        warningLabel.setText(i18n.getString("warningsnmp"));
	        warningLabel.setHorizontalAlignment(SwingConstants.CENTER);
	        warningLabel.setBounds(10, 240, 450, 30);

	        JButton aclButton = new JButton(i18n.getString("Acl"));
	        aclButton.setBounds(120, 280, 200, 50);
	        aclButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		            // The ACL dialog gets the aclServers vector itself, and saveAcl later writes
		            // whatever entries that vector holds.
		            AclDialog dialog = new AclDialog(ui, i18n.getString("Managers"), true, aclServers);
		            Framer.center(dialog, 480, 400);
		            dialog.setVisible(true);
				}
			});
	        snmpPanel.add(aclButton);

	        snmpScrollPane.setBounds(10, 10, 450, 220);

	        snmpScrollPane.getViewport().add(snmpTable, null);
			titledBorder = new TitledBorder(i18n.getString("Devices"));
	        snmpScrollPane.setBorder(titledBorder);

	        // This model wraps upsModel, so both tables show the same device rows; refreshTables
	        // rebuilds it whenever the rows change.
	        snmpTable.setModel(new SnmpConfTM(upsModel));
	        snmpTable.getTableHeader().setReorderingAllowed(true);
	        snmpTable.getTableHeader().setResizingAllowed(true);
	        snmpTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

	        // scheduler panel section
	        schedulerPanel.setLayout(null);
	        schedulerPanel.add(schedulerScrollPane);
	        schedulerScrollPane.setBounds(10, 10, 450, 220);

	        schedulerScrollPane.getViewport().add(schedulerTable, null);
			titledBorder = new TitledBorder(i18n.getString("listsched"));
	        schedulerScrollPane.setBorder(titledBorder);

	        // Starts with an empty schedules vector; loadSchedules appends the stored entries to
	        // it at the end of the constructor.
	        schedulerTable.setModel(new SchedulerTableModel());
	        schedulerTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

	        JButton addSheduleButton = new JButton(i18n.getString("Add"));
	        addSheduleButton.setBounds(10, 280, 100, 50);
	        addSheduleButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		            // The selected row is passed as it is, and is -1 when nothing is selected. Add
		            // and Configure differ only in the boolean, false here and true below.
		            ScheduleDialog dialog = new ScheduleDialog(ui, i18n.getString("parschedule"), true, ((SchedulerTableModel)schedulerTable.getModel()).schedules, ui, false, schedulerTable.getSelectedRow(), upsModel);
		            Framer.center(dialog, 480, 400);
		            dialog.setVisible(true);
				}
			});
	        schedulerPanel.add(addSheduleButton);

	        JButton editSheduleButton = new JButton(i18n.getString("Configure"));
	        editSheduleButton.setBounds(120, 280, 100, 50);
	        editSheduleButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		            ScheduleDialog dialog = new ScheduleDialog(ui, i18n.getString("parschedule"), true, ((SchedulerTableModel)schedulerTable.getModel()).schedules, ui, true, schedulerTable.getSelectedRow(), upsModel);
		            Framer.center(dialog, 480, 400);
		            dialog.setVisible(true);
				}
			});
	        schedulerPanel.add(editSheduleButton);

	        JButton deleteSheduleButton = new JButton(i18n.getString("Delete"));
	        deleteSheduleButton.setBounds(230, 280, 100, 50);
	        deleteSheduleButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		            // With no schedule row selected, an error is shown and nothing is removed.
		            if (schedulerTable.getSelectedRow() == -1) {
		                JOptionPane.showMessageDialog(null, i18n.getString("selectaction"), "UPSetup", JOptionPane.ERROR_MESSAGE);
		                return;
		            }

		            // The element is removed from the model's own vector; then a new model is
		            // built over that same vector so the table redraws.
		            Vector schedules = ((SchedulerTableModel)schedulerTable.getModel()).schedules;
		            schedules.removeElementAt(schedulerTable.getSelectedRow());
		            schedulerTable.setModel(new SchedulerTableModel(schedules));           
				}
			});	        
	        schedulerPanel.add(deleteSheduleButton);

	        // The tab order fixes the indices: Main 0, devices 1, SNMP 2, Actions 3, email 4,
	        // Scheduler 5. The SNMP checkbox and loadSystemSettings both rely on index 2.
	        tabbedPane.addTab(i18n.getString("upsconnect"), upsPanel);
	        tabbedPane.addTab(i18n.getString("snmpconnect"), snmpPanel);
	        // batch is created only here, after emailMessage; loadJobs later hands it to
	        // emailMessage.
	        tabbedPane.addTab(i18n.getString("Actions"), batch = new Batch(emailMessage));
	        tabbedPane.addTab(i18n.getString("email"), emailMessage);
	        tabbedPane.addTab(i18n.getString("Scheduler"), schedulerPanel);
	        getContentPane().add(tabbedPane);
	        tabbedPane.setBounds(0, 0, 490, 420);

	        okButton.setText(i18n.getString("OK"));
	        // The OK button repeats the Save menu's steps one for one, so a change to the saving
	        // logic has to be made in both handlers.
	        okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		            if ( JOptionPane.showConfirmDialog(ui, i18n.getString("wantsave"), "Upsetup", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
		            {
		    			try
		    			{
		    				ConfigFile upsmonIni = new ConfigFile("upsmon.ini");
		    				ConfigFile jupsmonIni = new ConfigFile("jupsmon.ini");
		    				ConfigFile jobsIni = new ConfigFile("jobs.ini");

		    				saveCommonSettings(jupsmonIni);

		    				upsmonIni.setString("System", "Name", systemNameField.getText());	
		    				upsmonIni.setString("System", "Location", systemLocationField.getText());
		    				upsmonIni.setString("System", "Contact", systemContactField.getText());
		    				upsmonIni.setBoolean("System", "EventLog", eventLogCheckBox.isSelected());
		    				upsmonIni.setBoolean("System", "DataLog", dataLogCheckBox.isSelected());
		    				try
		    				{
		    					upsmonIni.setInt("System", "DataLogRate", Integer.parseInt(logRateField.getText()));
		    				}
		    				catch(Exception _x) { upsmonIni.setInt("System", "DataLogRate", 0); }
		    				try
		    				{
		    					upsmonIni.setInt("System", "DataLogMin", Integer.parseInt(minSizeField.getText()));
		    				}
		    				catch (Exception x) { upsmonIni.setInt("System", "DataLogMin", 0); }
		    				try
		    				{
		    					upsmonIni.setInt("System", "DataLogMax", Integer.parseInt(maxSizeField.getText()));
		    				}
		    				catch(Exception _x) { upsmonIni.setInt("System", "DataLogMax", 0); }
		    				upsmonIni.setBoolean("System", "SaveFiles", false);
		    				upsmonIni.setString("System", "KeyCode", keyCode);
		    				upsmonIni.setString("System", "SerialNumber", serialNumber);
		    				upsmonIni.setString("System", "LicenceNumber", licenceNumber);
		    				upsmonIni.setBoolean("System", "EnabledGroups", groupFlags.enabledGroups);
		    				upsmonIni.setBoolean("System", "DeviceActions", groupFlags.deviceActions);
		    				upsmonIni.setBoolean("System", "LostCommRaiseAlarm", groupFlags.lostCommAlarm);
		    				try
		    				{
		    					upsmonIni.setInt("Network", "CheckRate", Integer.parseInt(checkRateField.getText()));
		    				}
		    				catch(Exception _x) { upsmonIni.setInt("Network", "CheckRate", 0); }
		    				upsmonIni.setBoolean("Network", "Server", serverCheckBox.isSelected());
		    				upsmonIni.setBoolean("Network", "UDP", tcpipCheckBox.isSelected());
		    				upsmonIni.setBoolean("Network", "SNMP", snmpCheckBox.isSelected());
		    				upsmonIni.setBoolean("Network", "HTTP", httpCheckBox.isSelected());
		    				upsmonIni.setBoolean("Network", "WAP", wapCheckBox.isSelected());

		    				upsmonIni.clearSections( "UPS_0" );

		    				String key;
		    				int i = 0;

		    				Iterator iter = upsModel.rows.iterator();

		    				while( iter.hasNext() ) {

		    					key = "UPS_0" + (i++);

		    					selectedUps = (InstalledUps)iter.next();

		    					upsmonIni.setString(key, "Name", selectedUps.name);
		    					upsmonIni.setString(key, "Type", selectedUps.model);
		    					upsmonIni.setInt(key, "Connection", selectedUps.connectionType);
		    					upsmonIni.setString(key, "Port", selectedUps.serialPort);
		    					upsmonIni.setInt(key, "Address", selectedUps.address);
		    					upsmonIni.setString(key, "IPAddress", selectedUps.ipAddress);
		    					// Stored as the decimal text of the int; loadUps parses it back
		    					// through toInt.
		    					upsmonIni.setString(key, "Device", ""+selectedUps.deviceNumber);
		    					upsmonIni.setBoolean(key, "Message", selectedUps.message);
		    					upsmonIni.setInt(key, "MessageDelay", selectedUps.messageDelay);
		    					upsmonIni.setInt(key, "MessageRate", selectedUps.messageRate);
		    					upsmonIni.setBoolean(key, "Broadcast", selectedUps.broadcast);
		    					upsmonIni.setBoolean(key, "EmailMessage", selectedUps.emailMessage);
		    					upsmonIni.setBoolean(key, "SystemShutdown", selectedUps.systemShutdownEnabled);
		    					upsmonIni.setBoolean(key, "SystemShutdownDelayAllow", selectedUps.delayAfter);
		    					upsmonIni.setInt(key, "SystemShutdownDelay", selectedUps.delayMinutes);
		    					upsmonIni.setInt(key, "SystemShutdownLead", selectedUps.rebootMinutes);
		    					upsmonIni.setBoolean(key, "UPSShutdown", selectedUps.upsShutdownEnabled);
		    					upsmonIni.setInt(key, "UPSShutdownDelay", selectedUps.upsShutdownDelay);
		    					upsmonIni.setBoolean(key, "UPSReboot", selectedUps.upsRebootEnabled);
		    					upsmonIni.setInt(key, "UPSRebootDelay", selectedUps.upsRebootDelay);
		    					upsmonIni.setInt(key, "Snmpport", selectedUps.snmpPort);
		    					upsmonIni.setInt(key, "Snmptrapport", selectedUps.snmpTrapPort);
		    					upsmonIni.setBoolean(key, "Window", selectedUps.showWindow);
		    				}

		    				saveAcl(jupsmonIni);
		    				saveJobs(jobsIni);
		    				saveSchedules(upsmonIni);

		    				upsmonIni.save( "upsmon.ini", " Multi-platform section" );
		    				jupsmonIni.save( "jupsmon.ini", " Java section" );
		    				jobsIni.save( "jobs.ini", " Job section" );

		    				try
		    				{
		    					// Only the failure of this one file is swallowed and printed; any
		    					// other failure falls through to the error dialog below.
		    					ObjectOutput out = new ObjectOutputStream(new FileOutputStream("groups.ser")); // groups serialized

		    					out.writeObject(groups);
		    					out.flush();
		    					out.close();
		    				}
		    				catch(Exception x){ x.printStackTrace(); }
		    			}
		    			catch(Exception e1)
		    			{
		    				// A failed save is shown and leaves the window open with the edits.
		    				e1.printStackTrace();
		    				JOptionPane.showMessageDialog(ui, e1.toString(), "Upsetup", JOptionPane.ERROR_MESSAGE);
		    				return;
		    			}
		    			// Shown only after a successful save; the window is then disposed.
		    			JOptionPane.showMessageDialog(ui, i18n.getString("betterrestart"), "Upsetup", JOptionPane.WARNING_MESSAGE);
		    			ui.dispose();
		            }

				}
			});
	        getContentPane().add(okButton);
	        okButton.setBounds(280, 430, 90, 40);

	        cancelButton.setText(i18n.getString("Cancel"));
	        cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		            // Cancel asks the same question as Exit and then disposes the window without
		            // saving anything.
		            if ( JOptionPane.showConfirmDialog(ui, i18n.getString("wantexit"), "Upsetup", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
		            {
		            	ui.dispose();
		            }
				}
			});
	        getContentPane().add(cancelButton);
	        cancelButton.setBounds(380, 430, 100, 40);

	        setJMenuBar(menuBar);
			// The loaders run last because they fill widgets built above. loadSystemSettings
			// enables SNMP tab index 2, loadJobs needs batch, and loadSchedules needs the
			// scheduler model.
			loadSystemSettings(upsmonIni);
	        loadUps(upsmonIni );
	        loadAcl( jupsmonIni );
	        loadJobs(jobsIni);
	        loadGroups();
	        loadSchedules(upsmonIni);
	    }
		catch(Exception e){ e.printStackTrace(); }

        // Runs even when the try block failed, since the catch above only prints the exception;
        // the window is still sized and centred.
        Framer.center(this, 500, 540);

        // Now, hide the splash window, we've finished loading!
        if (ui.splashWindow != null) {
            // A splash exists only when the constructor ran off the event thread; once it is
            // disposed and cleared, a later check finds nothing.
            ui.splashWindow.dispose();
            ui.splashWindow = null;
        }

	}

	/**
	 * Starts the setup alone: the splash, then the window.
	 */
	public static void main(String[] args) {
		// main calls the constructor on the main thread rather than the event thread, so the
		// splash path in the constructor is always taken.
		new UPSetup(false).setVisible(true);
	}

	/**
	 * Replaces the scheduler model; saveSchedules then iterates the new model's vector and casts
	 * each element to String.
	 */
	public final void setSchedules(Vector<String> schedules) {
	    schedulerTable.setModel(new SchedulerTableModel( schedules ));
	}
	/**
	 * Returns true when the caller should stop. It always sets selectedUps from the selected table
	 * row, even when doDelete is false and the result is always false.
	 */
	private boolean validateSelection(boolean doDelete) {
	    selectedUps = upsModel.getRow(upsTable.getSelectedRow());

	    if ( !doDelete ) return false;

	    if (selectedUps == null) {
	        JOptionPane.showMessageDialog(this, i18n.getString("selectaups"), "UPSetup", JOptionPane.ERROR_MESSAGE);
	        return true;
	    }

	    return false;
	}

	/**
	 * Writes exactly ten sections, Job_00 to Job_09, from batch.commands[0..9]; with i never above
	 * 9, no key such as Job_010 ever appears.
	 */
	private void saveJobs(ConfigFile jobsIni) {
		String key;
		Batch.Command job;

		jobsIni.clearSections( "Job_0" );

		for(int i=0; i<10; i++) {
			key = "Job_0"+i;

			job = batch.commands[i];

			jobsIni.setBoolean(key, "Execute", job.execute);
			jobsIni.setString(key, "File", job.command);
			jobsIni.setBoolean(key, "Email", job.sendEmail);
			jobsIni.setString(key, "Dest", job.address);
			jobsIni.setString(key, "Msg", job.text);
		}
	}

	/**
	 * Each schedule is one string under its own key, Schedule_00, Schedule_01 and so on;
	 * loadSchedules stops at the first missing key.
	 */
	private void saveSchedules(ConfigFile upsmonIni) {
		String key;

		Iterator iter = ((SchedulerTableModel)schedulerTable.getModel()).schedules.iterator();

		int i = 0;

		upsmonIni.clearSections( "Schedule_0" );

		while( iter.hasNext() ) {
			key = "Schedule_0" + (i++);

			upsmonIni.setString(key, "Data", (String)iter.next());
		}
	}

	/**
	 * Joins the entries with a trailing slash: ["a","b"] gives "a/b/", and an empty list gives "".
	 * loadAcl splits on "/" again, so an entry that itself contains "/" comes back as several
	 * entries.
	 */
	private void saveAcl(ConfigFile jupsmonIni) {
		String acl = "";

		Iterator iter = aclServers.iterator();

		while(iter.hasNext()) {
			acl += (String)iter.next()+"/";
		}

		jupsmonIni.setString("Java Acl", "serverlist", acl);
	}

	@Override
	public final void loadSystemSettings(ConfigFile upsmonIni) {
		systemNameField.setText(upsmonIni.getString("System", "Name"));
		systemLocationField.setText(upsmonIni.getString("System", "Location"));
		systemContactField.setText(upsmonIni.getString("System", "Contact"));
        System.out.println("Checking available locales...");
        Locale locale = Locale.getDefault();
        Locale[] loc = Locale.getAvailableLocales();
        // Only locales with a country are listed, each named in its own language; the language
        // listener filters in the same way to map a combo index back to a locale.
        for (int i=0; i<loc.length; i++)
        {
            if (!loc[i].getCountry().equals(""))
            {
              languageCombo.addItem(loc[i].getDisplayName(loc[i]));
            }
        }
        // Selects the default locale's entry; if that locale has no country, the name matches no
        // item and the selection stays as it was.
        languageCombo.setSelectedItem(locale.getDisplayName(locale));
		// Only the exact text "1" counts as true; an empty, missing or other value leaves the box
		// unticked.
		eventLogCheckBox.setSelected(upsmonIni.getString("System", "EventLog").equals("1"));
		this.dataLogCheckBox.setSelected(upsmonIni.getString("System", "DataLog").equals("1"));
		logRateField.setText(upsmonIni.getString("System", "DataLogRate"));
		minSizeField.setText(upsmonIni.getString("System", "DataLogMin"));
		maxSizeField.setText(upsmonIni.getString("System", "DataLogMax"));
		// Stores the three flags in the static groupFlags, which the save handlers read back.
		setGroupFlags(upsmonIni.getString("System", "EnabledGroups").equals("1"), upsmonIni.getString("System", "DeviceActions").equals("1"), upsmonIni.getString("System", "LostCommRaiseAlarm").equals("1"));
		upsmonIni.getString("System", "SaveFiles");
		System.out.println("Checking valid PRTK code");
		// keyCode is assigned whether or not the key is valid; the result only chooses which line
		// is printed.
		if(UPSConf.isValidKey(keyCode = upsmonIni.getString("System", "KeyCode")))
		{
			System.out.println("Valid keycode found.");	
		}
		else
		{
			System.out.println("Missing or invalid keycode, need to be manually inserted.");
		}
		serialNumber = upsmonIni.getString("System", "SerialNumber");
		licenceNumber = upsmonIni.getString("System", "LicenceNumber");
		System.out.println("Validating license data...");
		// As with the key code, a failed check only changes the printed message; both values are
		// still stored and saved again later.
		if(FullCode.verifyCode(serialNumber, licenceNumber))
		{
			System.out.println("Valid license, extra options enabled.");	
		}
		else
		{
			System.out.println("Missing or invalid license, extra options disabled.");
		}
		checkRateField.setText(upsmonIni.getString("Network", "CheckRate"));
		// Always ticked, whatever the file says.
		serverCheckBox.setSelected(true);
		tcpipCheckBox.setSelected(upsmonIni.getString("Network", "UDP").equals("1"));

		// UDP defaults to enabled when not configured
		if(upsmonIni.getString("Network", "UDP").equals(""))
		{
			// An empty value selects the box, whereas an explicit "0" leaves it unticked from the
			// line above.
			tcpipCheckBox.setSelected(true);
		}

		snmpCheckBox.setSelected(upsmonIni.getString("Network", "SNMP").equals("1"));
		httpCheckBox.setSelected(upsmonIni.getString("Network", "HTTP").equals("1"));
		wapCheckBox.setSelected(upsmonIni.getString("Network", "WAP").equals("1"));

		// setSelected does not fire the checkbox's ActionEvent, so the SNMP tab state is synced
		// here by hand.
		tabbedPane.setEnabledAt(2, snmpCheckBox.isSelected());
	
	}

	/**
	 * Any failure, such as a missing file, an unreadable stream or a wrong class, is ignored and
	 * leaves groups as it was, initially the empty vector.
	 */
	private void loadGroups() {
		try
		{
			ObjectInput in = new ObjectInputStream(new FileInputStream("groups.ser")); // groups serialized

			groups = (Vector<Object>)in.readObject();

			in.close();
		}
		catch(Exception x) {  }
	}

	/**
	 * Reads sections Job_00, Job_01 and so on into batch.commands[i], from index 0 until the first
	 * missing section; each section missing a key falls back to getString's result.
	 */
	private void loadJobs(ConfigFile jobsIni) {
		String key;
		int i = 0;
		Batch.Command [] jobs = batch.commands;

		key = "Job_0" + 0;

		while( jobsIni.hasSection(key) ) {

			jobs[i].command = jobsIni.getString(key, "File");
			jobs[i].execute = jobsIni.getString(key, "Execute").equals("1");
			jobs[i].sendEmail = jobsIni.getString(key, "Email").equals("1");
			jobs[i].address = jobsIni.getString(key, "Dest");
			jobs[i].text = jobsIni.getString(key, "Msg");

			i++;

			key = "Job_0"+i;
		}

		batch.resetSelection();
		// The Message was built while batch was still null, so it is linked here before its
		// recipients are refreshed.
		emailMessage.batch = batch;
		emailMessage.refreshRecipients();
	}

	private void loadSchedules(ConfigFile upsmonIni) {
		// Appends straight into the scheduler model's vector without replacing the model; keys run
		// Schedule_00, Schedule_01 and so on.
		Vector<String> schedules = ((SchedulerTableModel)schedulerTable.getModel()).schedules;

		int i = 0;
		String key = "Schedule_0" + 0;

		while( upsmonIni.hasSection(key)) {
			schedules.addElement(upsmonIni.getString(key, "Data"));

			i++;

			key = "Schedule_0" + i;
		}
	}

	private void loadUps(ConfigFile upsmonIni) {
		InstalledUps ups;

		// One object serves as scratch for every section: each pass overwrites its fields, and
		// addUps receives a new InstalledUps built from it, so the rows never share this instance.
		selectedUps = new InstalledUps();

		System.out.println("Loading UPS data...");

		int i = 0;
		String key = "UPS_0" + 0;

		// Stops at the first missing key, so with sections UPS_00, UPS_01 and UPS_03, only two
		// devices load.
		while( upsmonIni.hasSection(key) ) {
			ups = selectedUps;
			ups.name = upsmonIni.getString(key, "Name");
			ups.model = upsmonIni.getString(key, "Type");
			// A missing or non-numeric value reads as 0 (toInt).
			ups.connectionType = toInt(upsmonIni.getString(key, "Connection"));
			ups.serialPort = upsmonIni.getString(key, "Port");
			ups.address = toInt(upsmonIni.getString(key, "Address"));
			ups.ipAddress = upsmonIni.getString(key, "IPAddress");

			ups.deviceNumber = toInt(upsmonIni.getString(key, "Device"));
			// Boolean keys are true only for the text "1", matching how loadSystemSettings reads
			// its own booleans.
			ups.message = upsmonIni.getString(key, "Message").equals("1");
			ups.messageDelay = toInt(upsmonIni.getString(key, "MessageDelay"));
			ups.messageRate = toInt(upsmonIni.getString(key, "MessageRate"));
			ups.broadcast = upsmonIni.getString(key, "Broadcast").equals("1");
			ups.emailMessage = upsmonIni.getString(key, "EmailMessage").equals("1");
			ups.systemShutdownEnabled = upsmonIni.getString(key, "SystemShutdown").equals("1");
			ups.delayAfter = upsmonIni.getString(key, "SystemShutdownDelayAllow").equals("1");
			ups.delayMinutes = toInt(upsmonIni.getString(key, "SystemShutdownDelay"));
			ups.rebootMinutes = toInt(upsmonIni.getString(key, "SystemShutdownLead"));
			ups.upsShutdownEnabled = upsmonIni.getString(key, "UPSShutdown").equals("1");
			ups.upsShutdownDelay = toInt(upsmonIni.getString(key, "UPSShutdownDelay"));
			ups.upsRebootEnabled = upsmonIni.getString(key, "UPSReboot").equals("1");
			ups.upsRebootDelay = toInt(upsmonIni.getString(key, "UPSRebootDelay"));
			ups.snmpPort = toInt(upsmonIni.getString(key, "Snmpport"));
			ups.snmpTrapPort = toInt(upsmonIni.getString(key, "Snmptrapport"));
			ups.showWindow = upsmonIni.getString(key, "Window").equals("1");

			addUps(new InstalledUps(selectedUps));

			i++;

			key = "UPS_0" + i;
		}
	}

	/**
	 * A numeric key of upsmon.ini: an empty or non-numeric value reads as 0, as the save stores
	 * such a field.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void loadAcl(ConfigFile jupsmonIni) {
		// selectedUps is reset here, discarding the scratch device that loadUps left behind.
		selectedUps = new InstalledUps();

		String list = jupsmonIni.getString("Java Acl", "serverlist");

		// StringTokenizer skips empty tokens, so the trailing slash from saveAcl adds nothing:
		// "a/b/" yields a and b, and "" yields none. The entries are appended to aclServers, not
		// put in place of it.
		StringTokenizer tokens = new StringTokenizer(list, "/");

		while(tokens.hasMoreTokens()) {
			aclServers.addElement(tokens.nextToken());
		}
	}


    /**
     * Puts ups in place of the tracked device's row, and replaceRow returns that row's index. The
     * field is updated next so that a later call replaces this new object rather than the old one.
     */
    public final void selectUps(InstalledUps ups) {
        int row = upsModel.replaceRow(selectedUps, ups);
        // don't forget to set the replaced UPS reference!
        selectedUps = ups;
        upsTable.setRowSelectionInterval(row, row);
        repaint();
    }

    /**
     * Both tables get fresh models built from the current rows, and upsModel is repointed so that
     * later add, remove and replace calls reach the model on screen.
     */
    final void refreshTables() {
        UpsTableModel modello = new UpsTableModel( upsModel );
        SnmpConfTM modelloSnmp = new SnmpConfTM( upsModel );

        upsTable.setModel( modello );
        snmpTable.setModel( modelloSnmp );

        upsModel = modello;
    }

    public final void addUps(InstalledUps ups) {
        // The new row is selected before refreshTables swaps in the new models.
        int row = upsModel.addRow(ups);
        upsTable.setRowSelectionInterval(row, row);
        refreshTables();
    }
    /**
     * A new holder object is created on each call; because groupFlags is static, every window of
     * this class sees the latest set.
     */
    public final void setGroupFlags(boolean eg, boolean da, boolean lc) {
    	groupFlags = new ParallelBoolean(eg, da, lc);
    }
    /**
     * Group, device action and lost communication alarm flags
     */
    public class ParallelBoolean {
        /**
         * A plain holder for the three flags; it is an inner class, so each instance needs an
         * enclosing UPSetup.
         */
        public boolean enabledGroups;
        public boolean deviceActions;
        public boolean lostCommAlarm;

        public ParallelBoolean( boolean en, boolean da, boolean lc ) {
            enabledGroups = en;
            deviceActions = da;
            lostCommAlarm = lc;
        }
    }
}
