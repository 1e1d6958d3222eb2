/*
 * Shows a UPS status dashboard as a fixed-position Swing panel: a column of status LEDs, bars for
 * input voltage, load and battery charge, and boxed value labels for frequencies, voltages,
 * temperature and currents. The constructor creates every widget, runs layoutComponents once to
 * set captions, style and bounds, and then adds the widgets. After that, the StandardPaneInterface
 * callbacks update them as readings arrive. Many of these callbacks first pass the same value to
 * the shared SchemePane so both views show the same reading, while others update only this panel.
 * The pane type decides whether one or three phase rows are shown. Serial frames can switch the
 * port, which reruns the layout.
 */
package com.galberio.graph;

import com.galberio.swing.ChargeStatus;
import com.galberio.swing.LedState;
import com.galberio.util.UpsApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Widgets are held as fields so that layoutComponents can run again against the same instances
 * whenever the port changes.
 */
public class StandardPane extends JPanel
	implements StandardPaneInterface {
	
	/**
	 * Second view that receives many of the same readings. The value setters call it before
	 * touching local widgets, while the LED setters light the local LED first and then call it.
	 */
	private SchemePane scheme;
	/**
	 * Source of every caption on the panel; layoutComponents reads its keys again on each run.
	 */
	private ResourceBundle bundle;
	/**
	 * Icons are loaded once from the classpath and shared between LEDs; upsIcon, plugIcon,
	 * batteryOkIcon and warningIcon each serve two LEDs.
	 */
	private ImageIcon upsIcon = new ImageIcon(getClass().getResource("/img/32/upson.png"));
	private ImageIcon plugIcon = new ImageIcon(getClass().getResource("/img/32/plug.png"));
	private ImageIcon weightIcon = new ImageIcon(getClass().getResource("/img/32/weight2.png"));
	private ImageIcon thermometerIcon = new ImageIcon(getClass().getResource("/img/32/thermometer.png"));
	private ImageIcon bypassIcon = new ImageIcon(getClass().getResource("/img/32/bypass.png"));
	private ImageIcon batteryOkIcon = new ImageIcon(getClass().getResource("/img/32/battery_ok.png"));
	private ImageIcon batteryWarningIcon = new ImageIcon(getClass().getResource("/img/32/battery_warning.png"));
	private ImageIcon batteryDeleteIcon = new ImageIcon(getClass().getResource("/img/32/battery_delete.png"));
	private ImageIcon warningIcon = new ImageIcon(getClass().getResource("/img/32/warning.png"));

	/**
	 * Vertical column holding the LEDs and the GPS label; its background is also the GPS label's
	 * inactive colour.
	 */
	private JPanel statusPanel;
	private LedState upsLed;
	private LedState onlineLed;
	private LedState onBatteryLed;
	private LedState batteryLowLed;
	private LedState bypassLed;
	private LedState overloadLed;
	private LedState overtemperatureLed;
	private LedState replaceBatteryLed;
	private LedState alarmLed;
	private LedState faultLed;
	private LedState testLed;
	private LedState shutdownLed;
	private LedState lineInteractiveLed;
		
	private JLabel inputVoltageTitleLabel;
	private JLabel loadTitleLabel;
	private JProgressBar inputVoltageBar;
	/**
	 * Phase 2 and 3 widgets always exist, but layoutComponents shows them only when the pane type
	 * calls for them.
	 */
	private JProgressBar inputVoltageBarPhase2;
	private JProgressBar inputVoltageBarPhase3;
	private JProgressBar loadBar;
	private JProgressBar loadBarPhase2;
	private JProgressBar loadBarPhase3;
	private JProgressBar batteryCapacityBar;
	private JLabel batteryCapacityTitleLabel;	
	private JLabel batteryVoltageLabel;
	private JLabel bypassLabel;
	private JLabel outputLabel;
	private JLabel frequencyLabel;
	private JLabel outputFrequencyLabel;
	private JLabel outputVoltageLabel;
	private JLabel outputVoltageLabelPhase2;
	private JLabel outputVoltageLabelPhase3;
	private JLabel voltageLabel;
	private JLabel autonomyLabel;
	private ChargeStatus chargeStatus;
	private JLabel inputVoltageLabel;
	private JLabel inputVoltageLabelPhase2;
	private JLabel inputVoltageLabelPhase3;
	private JLabel loadLabel;
	private JLabel loadLabelPhase2;
	private JLabel loadLabelPhase3;
	private JLabel batteryCapacityLabel;
	private JLabel inputFrequencyLabel;
	private JLabel bypassFrequencyLabel;
	private JLabel bypassVoltageLabel;
	private JLabel bypassVoltageLabelPhase2;
	private JLabel bypassVoltageLabelPhase3;
	private JLabel gpsLabel;
	private JLabel temperatureLabel;
	/**
	 * One current label per phase, indexed 0 to 2; setOutputCurrents writes all three even when
	 * only the first is visible.
	 */
	private JLabel[] outputCurrentLabels = new JLabel[3];

	/**
	 * Port index taken from frame prefixes, with values 0, 1 or 2. It starts at 0, so an early
	 * HTSER1 frame causes no relayout.
	 */
	private int port;

	/**
	 * Phase arrangement. MONOMONO hides the extra input rows, and any type other than TRITRI hides
	 * the extra load, output and bypass rows, so a third kind would show three input rows but
	 * single load and output rows.
	 */
	private StandardPane2.Type type;
	
	/**
	 * modelType only chooses the picture placed in the bottom-left corner; type and the scheme are
	 * stored before layoutComponents reads them.
	 */
	public StandardPane(StandardPane2.Type type, int modelType, final SchemePane schemePane) {
		this.type = type;
		scheme = schemePane;
		bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
		
		statusPanel = new JPanel();
		upsLed = new LedState();
		onlineLed = new LedState();
		onBatteryLed = new LedState();
		batteryLowLed = new LedState();
		bypassLed = new LedState();
		overloadLed = new LedState();
		overtemperatureLed = new LedState();
		replaceBatteryLed = new LedState();
		alarmLed = new LedState();
		faultLed = new LedState();
		testLed = new LedState();
		shutdownLed = new LedState();
		lineInteractiveLed = new LedState();
		
		// These LEDs start dark so that no state is shown before the first reading arrives.
		upsLed.setOn(false);
		onlineLed.setOn(false);
		onBatteryLed.setOn(false);
		batteryLowLed.setOn(false);
		bypassLed.setOn(false);
		overloadLed.setOn(false);
		overtemperatureLed.setOn(false);
		replaceBatteryLed.setOn(false);
		alarmLed.setOn(false);
		
		inputVoltageTitleLabel = new JLabel("", SwingConstants.CENTER);
		loadTitleLabel = new JLabel("", SwingConstants.CENTER);
		// The ??? placeholders stay until the matching setter supplies its first reading.
		inputVoltageLabel = new JLabel("??? V", SwingConstants.CENTER);
		inputVoltageLabelPhase2 = new JLabel("??? V", SwingConstants.CENTER);
		inputVoltageLabelPhase3 = new JLabel("??? V", SwingConstants.CENTER);
		loadLabel = new JLabel("??? %", SwingConstants.CENTER);
		loadLabelPhase2 = new JLabel("??? %", SwingConstants.CENTER);
		loadLabelPhase3 = new JLabel("??? %", SwingConstants.CENTER);
		batteryCapacityLabel = new JLabel("??? %", SwingConstants.CENTER);
		inputVoltageBar = new JProgressBar();
		inputVoltageBarPhase2 = new JProgressBar();
		inputVoltageBarPhase3 = new JProgressBar();
		loadBar = new JProgressBar();
		loadBarPhase2 = new JProgressBar();
		loadBarPhase3 = new JProgressBar();
		batteryCapacityBar = new JProgressBar();
		batteryCapacityTitleLabel = new JLabel("", SwingConstants.CENTER);
		batteryVoltageLabel = new JLabel("??? V", SwingConstants.CENTER);
		bypassLabel = new JLabel();
		outputLabel = new JLabel();
		frequencyLabel = new JLabel();
		outputFrequencyLabel = new JLabel("??? Hz", SwingConstants.CENTER);
		outputVoltageLabel = new JLabel("??? V", SwingConstants.CENTER);
		outputVoltageLabelPhase2 = new JLabel("??? V", SwingConstants.CENTER);
		outputVoltageLabelPhase3 = new JLabel("??? V", SwingConstants.CENTER);
		voltageLabel = new JLabel();
		autonomyLabel = new JLabel("", SwingConstants.CENTER);
		chargeStatus = new ChargeStatus();
		inputFrequencyLabel = new JLabel();
		bypassFrequencyLabel = new JLabel("??? Hz", SwingConstants.CENTER);
		bypassVoltageLabel = new JLabel("??? V", SwingConstants.CENTER);
		bypassVoltageLabelPhase2 = new JLabel("??? V", SwingConstants.CENTER);
		bypassVoltageLabelPhase3 = new JLabel("??? V", SwingConstants.CENTER);
		gpsLabel = new JLabel();
		temperatureLabel = new JLabel("??? \u00b0C", SwingConstants.CENTER);
		for (int i = 0; i < outputCurrentLabels.length; i++) {
			outputCurrentLabels[i] = new JLabel("??? A", SwingConstants.CENTER);
			add(outputCurrentLabels[i]);
		}

		// With no layout manager, every child needs explicit bounds, and the preferred size must
		// be given by hand because nothing computes it from the children.
		setLayout(null);
		setPreferredSize(new Dimension(570, 440));
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.Y_AXIS));
		statusPanel.setBorder(new TitledBorder(""));
		
		// Runs before the add calls below. It only sets text, style, bounds and visibility, so the
		// widgets do not need to be in the panel yet.
		layoutComponents();
		
		JLabel iconLabel = new JLabel();
		iconLabel.setIcon(UpsApp.getModelIcon(modelType));
		add(iconLabel);
		
		statusPanel.add(upsLed);
		statusPanel.add(onlineLed);
        statusPanel.add(onBatteryLed);
        statusPanel.add(batteryLowLed);
        statusPanel.add(bypassLed);
        statusPanel.add(overloadLed);
        statusPanel.add(overtemperatureLed);
        statusPanel.add(replaceBatteryLed);
        statusPanel.add(alarmLed);
        statusPanel.add(faultLed);
        statusPanel.add(testLed);
        statusPanel.add(shutdownLed);
        statusPanel.add(lineInteractiveLed);
        statusPanel.add(gpsLabel);

		add(statusPanel);
		add(inputVoltageTitleLabel);
		add(loadTitleLabel);
		add(inputVoltageLabel);
		add(loadLabel);
		add(batteryCapacityLabel);
		add(batteryVoltageLabel);
		add(inputVoltageLabelPhase2);
		add(inputVoltageLabelPhase3);
		add(inputVoltageBar);
		add(loadBar);
		add(batteryCapacityBar);
		add(inputVoltageBarPhase2);
		add(inputVoltageBarPhase3);
		add(batteryCapacityTitleLabel);
		add(bypassLabel);
		add(outputLabel);
		add(frequencyLabel);
		add(outputFrequencyLabel);
		add(outputVoltageLabel);
		add(bypassFrequencyLabel);
		add(bypassVoltageLabel);
		add(voltageLabel);
		add(autonomyLabel);
		add(chargeStatus);
		add(loadLabelPhase2);
		add(loadLabelPhase3);
		add(loadBarPhase2);
		add(loadBarPhase3);
		add(outputVoltageLabelPhase2);
		add(outputVoltageLabelPhase3);
		add(bypassVoltageLabelPhase2);
		add(bypassVoltageLabelPhase3);
		add(inputFrequencyLabel);
		add(temperatureLabel);
		
		// Fixed scale captions at each bar's ends. They match the ranges set in layoutComponents:
		// 150 to 280 V for input, 0 to 110 % for load, and the default 0 to 100 % for battery.
		JLabel label = new JLabel("150 V");
		label.setBounds(230, 90, 40, 20);
		add(label);
		
		label = new JLabel("280 V");
		label.setBounds(530, 90, 40, 20);
		add(label);
		
		label = new JLabel("0 %");
		label.setBounds(230, 170, 40, 20);
		add(label);
		
		label = new JLabel("110 %");
		label.setBounds(530, 170, 40, 20);
		add(label);
		
		label = new JLabel("0 %");
		label.setBounds(230, 250, 40, 20);
		add(label);
		
		label = new JLabel("100 %");
		label.setBounds(530, 250, 40, 20);
		add(label);
		
		iconLabel.setBounds(10, 350, 180, 90);
	}
	
	/**
	 * Acts only on a real change, so repeated frames from the same port do not redo the layout.
	 * The field is written before layoutComponents because the layout reads it to decide whether
	 * the GPS label is visible; the scheme is told last.
	 */
	private void setPort(int port) {
		if (this.port != port) {
			this.port = port;
			layoutComponents();
			scheme.setPort(port);
		}
	}
	
	@Override
	public final void onStatusText(String cmd) {
		// Status text is only relayed; this panel shows none of it.
		scheme.onStatusText(cmd);
	}

	@Override
	public final void onSerialFrame(String serialFrame) {
		// The scheme sees every frame first. Only three prefixes move the port: HTSER1 to 0,
		// HTSER2 to 1 and GPSER1 to 2, and any other frame leaves the port as it was. For example,
		// a GPSER1 frame arriving while the port is 0 sets the port to 2, which reveals the GPS
		// label.
		scheme.onSerialFrame(serialFrame);
        if (serialFrame.startsWith("HTSER1")) {
        	setPort(0);
        } else if (serialFrame.startsWith("HTSER2")) {
        	setPort(1);
        } else if (serialFrame.startsWith("GPSER1")) {
        	setPort(2);
        }
	}

	@Override
	public final void onInfoText(String cmd) {
		scheme.onInfoText(cmd);
	}

	@Override
	public final void setBatteryCapacity(int value) {
		scheme.setBatteryCapacity(value);
		// Colours by charge: below 10 is red, 10 to 19 is yellow, and 20 or more is green. For
		// example, 15 gives a yellow bar, the label "15 %", and the same 15 passed to the charge
		// widget.
		if (value < 10) {
			batteryCapacityBar.setForeground(Color.red);
        } else if (value < 20) {
        	batteryCapacityBar.setForeground(Color.yellow);
        } else {
        	batteryCapacityBar.setForeground(Color.green);
        }
		batteryCapacityBar.setValue(value);
		batteryCapacityLabel.setText(value + " %");
		chargeStatus.setCharge(value);
	}

	@Override
	public final void setInputVoltages(int voltage, int voltage2, int voltage3) {
		// Each phase bar is coloured by its own reading through colorVoltageBar. Hidden phase bars
		// still receive values, and a reading outside 150 to 280 pins the bar at that end while
		// the label keeps the exact number.
		scheme.setInputVoltages(voltage, voltage2, voltage3);
		colorVoltageBar(voltage, inputVoltageBar);
		colorVoltageBar(voltage2, inputVoltageBarPhase2);
		colorVoltageBar(voltage3, inputVoltageBarPhase3);
		inputVoltageBar.setValue(voltage);
		inputVoltageLabel.setText(voltage + " V");
		inputVoltageBarPhase2.setValue(voltage2);
		inputVoltageLabelPhase2.setText(voltage2 + " V");
		inputVoltageBarPhase3.setValue(voltage3);
		inputVoltageLabelPhase3.setText(voltage3 + " V");
	}

	@Override
	public final void setLoadPercents(int percent, int percent2, int percent3) {
		// Follows the same pattern as the input voltages but uses colorLoadBar thresholds. The
		// bars run to 110, so a reading of 105 is drawn short of the end and turns red.
		scheme.setLoadPercents(percent, percent2, percent3);
		colorLoadBar(percent, loadBar);
		colorLoadBar(percent2, loadBarPhase2);
		colorLoadBar(percent3, loadBarPhase3);
		loadLabel.setText(percent + " %");
		loadLabelPhase2.setText(percent2 + " %");
		loadLabelPhase3.setText(percent3 + " %");
		loadBar.setValue(percent);
		loadBarPhase2.setValue(percent2);
		loadBarPhase3.setValue(percent3);
	}

	@Override
	public final void setAutonomy(int timeMin) {
		// The scheme gets minutes while the charge widget is given seconds, so 12 minutes becomes
		// 720.
		scheme.setAutonomy(timeMin);
		chargeStatus.setRemainingTime(timeMin * 60);
	}

    @Override
    public final void setBatteryVoltage(float voltage) {
        scheme.setBatteryVoltage(voltage);
    	// Float concatenation prints Java's default float text, so 27.0 shows as "27.0 V".
    	batteryVoltageLabel.setText(voltage + " V");
    }

    @Override
    public final void setInputFrequency(float frequency) {
        scheme.setInputFrequency(frequency);
    	// The localized prefix and the number share one plain label, unlike the output and bypass
    	// frequency boxes, which hold only the number.
    	inputFrequencyLabel.setText(bundle.getString("freqin") + frequency + " Hz");
    }

    @Override
    public final void setOutputFrequency(float frequency) {
        scheme.setOutputFrequency(frequency);
    	outputFrequencyLabel.setText(frequency + " Hz");
    }

	@Override
	public final void setOutputVoltages(int voltage, int voltage2,
			int voltage3) {
        // Text only; output voltages get no bar and no colouring.
        scheme.setOutputVoltages(voltage, voltage2, voltage3);
        outputVoltageLabel.setText(voltage + " V");
        outputVoltageLabelPhase2.setText(voltage2 + " V");
        outputVoltageLabelPhase3.setText(voltage3 + " V");
	}
	
    @Override
    public final void setBypassFrequency(float frequency) {
        scheme.setBypassFrequency(frequency);
    	bypassFrequencyLabel.setText(frequency + " Hz");
    }

	@Override
	public final void setBypassVoltages(int voltage, int voltage2,
			int voltage3) {
        scheme.setBypassVoltages(voltage, voltage2, voltage3);
        bypassVoltageLabel.setText(voltage + " V");
        bypassVoltageLabelPhase2.setText(voltage2 + " V");
        bypassVoltageLabelPhase3.setText(voltage3 + " V");
	}

	@Override
	public final void setBatteryLow(boolean v) {
		// LED setters light the local LED before informing the scheme.
		batteryLowLed.setOn(v);
        scheme.setBatteryLow(v);
    }

    @Override
    public final void setOnBattery(boolean v) {
        onBatteryLed.setOn(v);
        scheme.setOnBattery(v);
	}

	@Override
	public final void setOnline(boolean v) {
		// Changes only the local LED; the scheme is not called.
		onlineLed.setOn(v);
    }

	@Override
	public final void setUpsOn(boolean v) {
		upsLed.setOn(v);
        scheme.setUpsOn(v);
    }

	@Override
	public final void setBypassOn(boolean v) {
		bypassLed.setOn(v);
        scheme.setBypassOn(v);
    }

	@Override
	public final void setOverload(boolean v) {
		// Overload, overtemperature, alarm, fault, test, shutdown and line-interactive states are
		// shown only on this panel.
		overloadLed.setOn(v);
    }

	@Override
	public final void setOvertemperature(boolean v) {
		overtemperatureLed.setOn(v);
	}

	@Override
	public final void setAlarm(boolean v) {
		alarmLed.setOn(v);
    }

	@Override
	public final void setReplaceBattery(boolean v) {
		replaceBatteryLed.setOn(v);
        scheme.setReplaceBattery(v);
	}
	
	@Override
	public final void setGpsActive(boolean v) {
		// The label is opaque through styleLabel, so its background is painted: green while
		// active, otherwise the status column's background so it blends in.
		gpsLabel.setBackground(v ? Color.green : statusPanel.getBackground());
	}
	
	@Override
	public final void setFault(boolean v) {
		faultLed.setOn(v);
	}

	@Override
	public final void setTestRunning(boolean v) {
		testLed.setOn(v);
	}

	@Override
	public final void setShutdownActive(boolean v) {
		shutdownLed.setOn(v);
	}

	@Override
	public final void setLineInteractive(boolean v) {
		lineInteractiveLed.setOn(v);
	}

	@Override
	public final void setTemperature(float temperature) {
		// Kept local; the float prints in Java's default form, e.g. 31.5 followed by the degree
		// sign.
		temperatureLabel.setText(temperature + " \u00b0C");
	}

	@Override
	public final void setOutputCurrents(int current, int current2, int current3) {
		// Index follows phase order; labels 1 and 2 are filled even while hidden on a pane that is
		// not TRITRI.
		outputCurrentLabels[0].setText(current + " A");
		outputCurrentLabels[1].setText(current2 + " A");
		outputCurrentLabels[2].setText(current3 + " A");
	}
	
	/**
	 * Low bounds are checked before high ones: below 180 is red, 180 to 199 yellow, above 265 red,
	 * 251 to 265 yellow, and 200 to 250 green. For example, 255 gives yellow and 230 gives green.
	 */
	private static void colorVoltageBar(final int value, JProgressBar component) {
		if (value < 180) {
			component.setForeground(Color.red);
		} else if (value < 200) {
			component.setForeground(Color.yellow);
		} else if (value > 265) {
			component.setForeground(Color.red);
		} else if (value > 250) {
			component.setForeground(Color.yellow);
		} else {
			component.setForeground(Color.green);
		}				
	}

	/**
	 * Above 100 is red, 91 to 100 is yellow, and everything else is green, including zero and
	 * negative values.
	 */
	private static void colorLoadBar(final int percent, JProgressBar component) {
		if (percent > 100) {
			component.setForeground(Color.red);
		} else if (percent > 90) {
			component.setForeground(Color.yellow);
        } else {
        	component.setForeground(Color.green);
        }						
	}

	/**
	 * Gives the label a lowered bevel frame. It is made opaque so that any background colour set
	 * on it is actually painted.
	 */
	private static void styleLabel(JLabel label) {
		label.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		label.setOpaque(true);
		label.setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	/**
	 * A white background marks the boxes that hold live readings.
	 */
	private void styleValueLabel(JLabel label) {
		styleLabel(label);
		label.setBackground(Color.white);
	}
	
	/**
	 * Sets captions, LED icons, style, bounds and visibility without adding or removing widgets,
	 * so it serves both construction and port changes. Each run also resets the charge widget to
	 * zero and gives the input bars their starting value until new readings arrive.
	 */
	private void layoutComponents() {
		// The middle argument of configure takes 0, 1 or 2 here, and some LEDs reuse an icon;
		// fault and alarm, for example, both show the warning icon.
		upsLed.configure(bundle.getString("upson"), 0, upsIcon);
		onlineLed.configure(bundle.getString("online"), 0, plugIcon);
		onBatteryLed.configure(bundle.getString("onbat"), 1, batteryOkIcon);
		batteryLowLed.configure(bundle.getString("BatteryLow"), 1, batteryWarningIcon);
		bypassLed.configure(bundle.getString("bypon"), 1, bypassIcon);
		overloadLed.configure(bundle.getString("Overload"), 2, weightIcon);
		overtemperatureLed.configure(bundle.getString("Overtemperature"), 2, thermometerIcon);
		replaceBatteryLed.configure(bundle.getString("replace"), 2, batteryDeleteIcon);
		alarmLed.configure(bundle.getString("Alarm"), 2, warningIcon);
		faultLed.configure(bundle.getString("genfau"), 2, warningIcon);
		testLed.configure(bundle.getString("test"), 1, batteryOkIcon);
		shutdownLed.configure(bundle.getString("shutpen"), 2, upsIcon);
		lineInteractiveLed.configure(bundle.getString("lineint"), 0, plugIcon);
		
		// The GPS label is shown only while the port is 2.
		gpsLabel.setVisible(port == 2);
		gpsLabel.setText(bundle.getString("olli"));
		styleLabel(gpsLabel);
		
		// The status column is 145 by 310 at the top left; the bars start to its right at x 240.
		statusPanel.setBounds(10, 10, 145, 310);

		inputVoltageTitleLabel.setText(bundle.getString("involt"));
		inputVoltageTitleLabel.setBounds(240, 20, 300, 20);
		
		loadTitleLabel.setText(bundle.getString("Load"));
		loadTitleLabel.setBounds(240, 100, 300, 20);

		inputVoltageLabel.setBounds(180, 55, 50, 20);
		styleValueLabel(inputVoltageLabel);
		
		loadLabel.setBounds(180, 135, 50, 20);
		styleValueLabel(loadLabel);
		
		batteryCapacityLabel.setBounds(180, 205, 50, 20);
		styleValueLabel(batteryCapacityLabel);
		
		batteryVoltageLabel.setBounds(180, 226, 50, 20);
		styleValueLabel(batteryVoltageLabel);
		
		temperatureLabel.setBounds(180, 247, 50, 20);
		styleValueLabel(temperatureLabel);
		
		inputFrequencyLabel.setBounds(240, 270, 300, 20);
		
		// Input bars span 150 to 280 V, the same span printed by the scale captions.
		inputVoltageBar.setValue(230);
		inputVoltageBar.setMaximum(280);
		inputVoltageBar.setMinimum(150);
		inputVoltageBar.setBackground(Color.green.darker());
		inputVoltageBar.setForeground(Color.green);
		inputVoltageBar.setBounds(240, 40, 300, 50); 
		// Single-phase input keeps one bar 50 high. Otherwise the same band from y 40 becomes
		// three 15-high rows at 40, 55 and 70, each with a value label beside it.
		if (type == StandardPane2.Type.MONOMONO) {
			inputVoltageLabelPhase2.setVisible(false);
			inputVoltageLabelPhase3.setVisible(false);
			inputVoltageBarPhase2.setVisible(false);
			inputVoltageBarPhase3.setVisible(false);
		} else {
			// The phase-1 label moves up to the first row, because its single-phase spot at y 55
			// now belongs to phase 2.
			inputVoltageLabel.setBounds(180, 40, 50, 15);
			
			inputVoltageLabelPhase2.setVisible(true);
			inputVoltageLabelPhase2.setBounds(180, 55, 50, 15);
			styleValueLabel(inputVoltageLabelPhase2);
			
			inputVoltageLabelPhase3.setVisible(true);
			inputVoltageLabelPhase3.setBounds(180, 70, 50, 15);
			styleValueLabel(inputVoltageLabelPhase3);
			
			inputVoltageBar.setBounds(240, 40, 300, 15); 
			
			inputVoltageBarPhase2.setValue(230);
			inputVoltageBarPhase2.setMaximum(280);
			inputVoltageBarPhase2.setMinimum(150);
			inputVoltageBarPhase2.setBackground(Color.green.darker());
			inputVoltageBarPhase2.setForeground(Color.green);
			inputVoltageBarPhase2.setBounds(240, 55, 300, 15); 
			inputVoltageBarPhase2.setVisible(true);
	
			inputVoltageBarPhase3.setValue(230);
			inputVoltageBarPhase3.setMaximum(280);
			inputVoltageBarPhase3.setMinimum(150);
			inputVoltageBarPhase3.setBackground(Color.green.darker());
			inputVoltageBarPhase3.setForeground(Color.green);
			inputVoltageBarPhase3.setVisible(true);
			inputVoltageBarPhase3.setBounds(240, 70, 300, 15); 
		}
		
		// Load bars run to 110 so that readings above 100 are still drawn.
		loadBar.setMaximum(110);
		loadBar.setBackground(Color.green.darker());
		loadBar.setForeground(Color.green);
		loadBar.setBounds(240, 120, 300, 50); 
		// Only TRITRI shows three load rows at y 120, 135 and 150; every other type keeps one
		// 50-high bar.
		if (type != StandardPane2.Type.TRITRI) {
			loadLabelPhase2.setVisible(false);
			loadLabelPhase3.setVisible(false);
			loadBarPhase2.setVisible(false);
			loadBarPhase3.setVisible(false);
		} else {
			loadLabel.setBounds(180, 120, 50, 15);
			
			loadLabelPhase2.setVisible(true);
			loadLabelPhase2.setBounds(180, 135, 50, 15);
			styleValueLabel(loadLabelPhase2);
			
			loadLabelPhase3.setVisible(true);
			loadLabelPhase3.setBounds(180, 150, 50, 15);
			styleValueLabel(loadLabelPhase3);
			
			loadBar.setBounds(240, 120, 300, 15); 
			
			loadBarPhase2.setMaximum(110);
			loadBarPhase2.setBackground(Color.green.darker());
			loadBarPhase2.setForeground(Color.green);
			loadBarPhase2.setVisible(true);
			loadBarPhase2.setBounds(240, 135, 300, 15); 
	
			loadBarPhase3.setMaximum(110);
			loadBarPhase3.setBackground(Color.green.darker());
			loadBarPhase3.setForeground(Color.green);
			loadBarPhase3.setVisible(true);
			loadBarPhase3.setBounds(240, 150, 300, 15); 
		}

		// No range is set, so this bar uses the JProgressBar default of 0 to 100.
		batteryCapacityBar.setBounds(240, 200, 300, 50);
		batteryCapacityBar.setBackground(Color.green.darker());
		batteryCapacityBar.setForeground(Color.green);

		batteryCapacityTitleLabel.setText(bundle.getString("batcap"));
		batteryCapacityTitleLabel.setBounds(240, 180, 300, 20);
		
		outputLabel.setText(bundle.getString("Output"));
		outputLabel.setBounds(440, 300, 50, 20);

		bypassLabel = new JLabel(bundle.getString("Bypass")); 
		bypassLabel.setBounds(500, 300, 50, 20);

		frequencyLabel.setText(bundle.getString("Frequency"));
		frequencyLabel.setBounds(350, 310, 70, 30);
		
		outputFrequencyLabel.setBounds(430, 320, 50, 20);
		styleValueLabel(outputFrequencyLabel);
		
		outputVoltageLabel.setBounds(430, 340, 50, 20);
		styleValueLabel(outputVoltageLabel);
		
		bypassFrequencyLabel.setBounds(490, 320, 50, 20);
		styleValueLabel(bypassFrequencyLabel);
		
		bypassVoltageLabel.setBounds(490, 340, 50, 20);
		styleValueLabel(bypassVoltageLabel);
		
		// Output and bypass boxes gain rows at y 355 and 370 only for TRITRI, and the first row at
		// 340 shrinks to 15 high to sit above them.
		if (type != StandardPane2.Type.TRITRI) {
			outputVoltageLabelPhase2.setVisible(false);
			outputVoltageLabelPhase3.setVisible(false);
			
			bypassVoltageLabelPhase2.setVisible(false);
			bypassVoltageLabelPhase3.setVisible(false);
		} else {
			outputVoltageLabel.setBounds(430, 340, 50, 15);
			outputVoltageLabelPhase2.setVisible(true);
			outputVoltageLabelPhase2.setBounds(430, 355, 50, 15);
			styleValueLabel(outputVoltageLabelPhase2);
			
			outputVoltageLabelPhase3.setVisible(true);
			outputVoltageLabelPhase3.setBounds(430, 370, 50, 15);
			styleValueLabel(outputVoltageLabelPhase3);
			
			bypassVoltageLabel.setBounds(490, 340, 50, 15);
			bypassVoltageLabelPhase2.setVisible(true);
			bypassVoltageLabelPhase2.setBounds(490, 355, 50, 15);
			styleValueLabel(bypassVoltageLabelPhase2);
			
			bypassVoltageLabelPhase3.setVisible(true);
			bypassVoltageLabelPhase3.setBounds(490, 370, 50, 15);
			styleValueLabel(bypassVoltageLabelPhase3);
		}
		// Output currents sit under the output voltages, one row per phase, three only for TRITRI.
		for (int i = 0; i < outputCurrentLabels.length; i++) {
			// Rows stack 15 apart, giving y 390, 405 and 420 for indexes 0 to 2.
			outputCurrentLabels[i].setBounds(430, 390 + 15 * i, 50, 15);
			outputCurrentLabels[i].setVisible(i == 0 || type == StandardPane2.Type.TRITRI);
			styleValueLabel(outputCurrentLabels[i]);
		}
		
		voltageLabel.setText(bundle.getString("Voltage"));
		voltageLabel.setBounds(350, 340, 70, 20);
		
		autonomyLabel.setText(bundle.getString("Authonomy"));
		autonomyLabel.setBounds(190, 300, 120, 20);

		// Clears the charge widget so it shows no stale value until setBatteryCapacity and
		// setAutonomy report again.
		chargeStatus.setRemainingTime(0);
		chargeStatus.setCharge(0);
		chargeStatus.setBounds(190, 320, 120, 60);
	}

	@Override
	public final void setControlsEnabled(boolean enabled) {
		// The scheme is told first. Then the direct children of this panel, including the status
		// column, and the direct children of the status column are switched; deeper descendants
		// are not visited.
		scheme.setControlsEnabled(enabled);
		Component[] comps = getComponents();
		for (int i = 0; i < comps.length; i++) {
			comps[i].setEnabled(enabled);
    	}
		comps = statusPanel.getComponents();
		for (int i = 0; i < comps.length; i++) {
			comps[i].setEnabled(enabled);
    	}
	}

}
