package com.galberio.graph;

/**
 * What a status pane shows of one UPS: the texts, readings and flags a protocol client hands on.
 * Voltages are in volts, frequencies in hertz, percents and the autonomy in minutes.
 */
public interface StandardPaneInterface {

	void onStatusText(String cmd);

	void onSerialFrame(String serialFrame);

	void onInfoText(String cmd);

	void setBatteryCapacity(int value);

	void setInputVoltages(int voltage, int voltage2, int voltage3);

	void setLoadPercents(int percent, int percent2, int percent3);

	void setAutonomy(int timeMin);

	void setBatteryVoltage(float voltage);

	void setInputFrequency(float frequency);

	void setOutputFrequency(float frequency);

	void setOutputVoltages(int voltage, int voltage2, int voltage3);

	void setBypassFrequency(float frequency);

	void setBypassVoltages(int voltage, int voltage2, int voltage3);

	void setBatteryLow(boolean v);

	void setOnBattery(boolean v);

	void setOnline(boolean v);

	void setUpsOn(boolean v);

	void setBypassOn(boolean v);

	void setOverload(boolean v);

	void setOvertemperature(boolean v);

	void setAlarm(boolean v);

	void setReplaceBattery(boolean v);

	void setGpsActive(boolean v);

	void setControlsEnabled(boolean enabled);

	void setFault(boolean v);

	void setTestRunning(boolean v);

	void setShutdownActive(boolean v);

	void setLineInteractive(boolean v);

	/** Degrees Celsius. */
	void setTemperature(float temperature);

	/** Amperes per output phase. */
	void setOutputCurrents(int current, int current2, int current3);
}
