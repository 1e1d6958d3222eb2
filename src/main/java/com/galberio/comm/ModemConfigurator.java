package com.galberio.comm;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Modem configuration dialog.
 * <p>
 * The user choices are file saved on finish button pressing.
 * </p>
 */

public class ModemConfigurator extends Dialog {

    /**
     * Package-private, so only classes in com.galberio.comm can create the dialog.
     */
    ModemConfigurator(Frame owner) {
        super(owner);
    }
}
