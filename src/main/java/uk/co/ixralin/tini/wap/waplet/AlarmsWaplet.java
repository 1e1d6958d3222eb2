/*
 * Builds one card that lists the eight alarm flags of the unit given at construction, each as a
 * name with its value on its own line.
 */
package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import uk.co.ixralin.tini.wap.TiniWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * The unit's alarm flags.
 */
public class AlarmsWaplet extends TiniWaplet {
    private VirtualUps ups;

    public AlarmsWaplet(VirtualUps ups) {
        this.ups = ups;
    }

    public void service(WAPRequest request, WAPResponse response) {
        // The flags are read from the unit object at each request, so the card shows them as they
        // stand when the page is asked for.
        writeCard(response, "Alarms", "Overload: " + ups.overload + "<br/>Overtemperature: " + ups.overTemperature
                + "<br/>Battery low: " + ups.batteryLow + "<br/>Replace battery: " + ups.replaceBattery
                + "<br/>Input fault: " + ups.inputFault + "<br/>Input alarm: " + ups.inputAlarm
                + "<br/>General alarm: " + ups.generalAlarm + "<br/>General fault: " + ups.generalFault);
    }
}
