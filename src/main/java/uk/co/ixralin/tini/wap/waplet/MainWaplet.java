/*
 * Puts the unit's model into the template data; the page itself comes from the main.tpl template,
 * not from service.
 */
package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * The agent's index: the unit's model and the menu of its pages (template main.tpl).
 */
public class MainWaplet extends TemplateWaplet {
    private VirtualUps ups;
    private Hashtable<String, String> data = new Hashtable<String, String>();

    public MainWaplet(VirtualUps ups) {
        this.ups = ups;
    }

    public void service(WAPRequest request, WAPResponse response) {
        // The same table is reused across requests, so each call overwrites the model entry;
        // String.valueOf turns a null model into the text null.
        data.put("model", String.valueOf(ups.model));
    }

    public String getTemplate() {
        return "main.tpl";
    }

    public Hashtable<String, String> getTemplateData() {
        return data;
    }
}
