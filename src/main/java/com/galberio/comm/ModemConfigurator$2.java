package com.galberio.comm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//windowListener
    class  ModemConfigurator$2  extends WindowAdapter {

              private ModemConfigurator dialog;
              
              public ModemConfigurator$2(ModemConfigurator dialog) {
                       this.dialog=dialog;
              }
        /**
         * Closing the window hides then disposes it; nothing is saved on this path.
         */
        public void windowClosing(WindowEvent e) {
                        dialog.setVisible(false);
                        dialog.dispose();
                }
        }
