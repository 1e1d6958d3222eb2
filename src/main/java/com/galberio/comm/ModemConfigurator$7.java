package com.galberio.comm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

    class  ModemConfigurator$7  extends WindowAdapter {

                 private ModemConfigurator dialog;
                 
                 public ModemConfigurator$7(ModemConfigurator dialog) {
                        this.dialog=dialog;
                }

                  /**
                   * Closing the window hides then disposes the dialog; nothing is saved on this
                   * path.
                   */
                  public void windowClosing(WindowEvent ev) {
                          dialog.setVisible(false);
                          dialog.dispose();
                  }
         }
