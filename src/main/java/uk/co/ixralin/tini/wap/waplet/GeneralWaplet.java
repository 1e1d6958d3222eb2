/*
 * Builds one card with the unit's model, model code and software version, read from the unit
 * object each time the page is served.
 */
package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import uk.co.ixralin.tini.wap.TiniWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * The unit's identification.
 */
public class GeneralWaplet extends TiniWaplet {
    private VirtualUps ups;

    public GeneralWaplet(VirtualUps ups) {
        this.ups = ups;
    }

    public void service(WAPRequest request, WAPResponse response) {
        writeCard(response, "General", "Model: " + ups.model + "<br/>Code: " + ups.modelCode
                + "<br/>Version: " + ups.swVersion);
    }
}
