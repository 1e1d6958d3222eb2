/*
 * Builds one card of the unit's five state flags (on, on battery, discharging, on bypass and
 * locked), read from the unit object at each request.
 */
package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import uk.co.ixralin.tini.wap.TiniWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * The unit's operating state.
 */
public class StatusWaplet extends TiniWaplet {
    private VirtualUps ups;

    public StatusWaplet(VirtualUps ups) {
        this.ups = ups;
    }

    public void service(WAPRequest request, WAPResponse response) {
        writeCard(response, "Status", "UPS on: " + ups.upsOn + "<br/>On battery: " + ups.onBattery
                + "<br/>Discharging: " + ups.batteryDischarging + "<br/>On bypass: " + ups.onBypass
                + "<br/>Locked: " + ups.upsLocked);
    }
}
