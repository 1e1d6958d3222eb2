package com.galberio.comm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//Cancel Button Listener
    class  ModemConfigurator$5  implements ActionListener {

                private ModemConfigurator dialog;
                
                public ModemConfigurator$5(ModemConfigurator dialog) {
                        this.dialog=dialog;
                }

                /**
                 * Cancel disposes the dialog without calling save, so modem.ser keeps its earlier
                 * contents.
                 */
                public void actionPerformed(ActionEvent e)  {
                                dialog.dispose();
                 }
        }
