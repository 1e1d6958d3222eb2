package uk.co.ixralin.tini.wap;

import java.util.Hashtable;

/**
 * A waplet whose page is a compiled file of the web root, with each
 * <code>{{key}}</code> in it replaced by the value of the key.
 */
public abstract class TemplateWaplet extends TiniWaplet {
    public abstract String getTemplate();

    public abstract Hashtable<String, String> getTemplateData();
}
