/*
 * Builds one card of the unit's voltages, frequencies, load, battery and autonomy, showing either
 * three phase values or L1 alone depending on the phase type character.
 */
package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import uk.co.ixralin.tini.wap.TiniWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * The unit's measures, with the phases its type has (as the web server shows them).
 */
public class MeasuresWaplet extends TiniWaplet {
    private VirtualUps ups;

    public MeasuresWaplet(VirtualUps ups) {
        this.ups = ups;
    }

    public void service(WAPRequest request, WAPResponse response) {
        // Input shows three phases for type 3 or 4; output and load show three for 2 or 4; bypass
        // shows three only for 4.
        boolean in3 = ups.phaseType == '3' || ups.phaseType == '4';
        boolean out3 = ups.phaseType == '2' || ups.phaseType == '4';
        // Frequencies and battery voltage are held in tenths: a frequency of 503 is shown as 50.3
        // Hz.
        writeCard(response, "Measures",
                "Input: " + phases(in3, ups.inputVoltageL1, ups.inputVoltageL2, ups.inputVoltageL3)
                + " V " + ups.inputFrequency / 10.0f + " Hz"
                + "<br/>Bypass: " + phases(ups.phaseType == '4', ups.bypassVoltageL1, ups.bypassVoltageL2,
                        ups.bypassVoltageL3) + " V"
                + "<br/>Output: " + phases(out3, ups.outputVoltageL1, ups.outputVoltageL2, ups.outputVoltageL3)
                + " V " + ups.outputFrequency / 10.0f + " Hz"
                + "<br/>Load: " + phases(out3, ups.loadL1, ups.loadL2, ups.loadL3) + " %"
                + "<br/>Battery: " + ups.batteryVoltage / 10.0f + " V " + ups.batteryCapacity + " %"
                + "<br/>Autonomy: " + ups.autonomyMinutes + " min");
    }

    /**
     * With three set, the values come out as 230/231/229; otherwise only L1 comes out, as 230.
     */
    private static String phases(boolean three, int l1, int l2, int l3) {
        return three ? l1 + "/" + l2 + "/" + l3 : "" + l1;
    }
}
