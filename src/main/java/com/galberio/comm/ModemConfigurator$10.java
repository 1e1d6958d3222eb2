package com.galberio.comm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//cancel Button listener
    class  ModemConfigurator$10  implements ActionListener {

                private ModemConfigurator dialog;
                
                public ModemConfigurator$10(ModemConfigurator dialog) {
                        this.dialog=dialog;
                }

                /**
                 * Cancel disposes the dialog without calling save, so modem.ser keeps its earlier
                 * contents.
                 */
                public void actionPerformed(ActionEvent e)   {
                                 dialog.dispose();
                }
        }
