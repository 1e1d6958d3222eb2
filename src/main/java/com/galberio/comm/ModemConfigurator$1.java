package com.galberio.comm;

import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ModemConfigurator$1 implements ItemListener {
    private ModemConfigurator dialog;
    
       public ModemConfigurator$1(ModemConfigurator dialog) {
              this.dialog=dialog;
       }

       public void itemStateChanged(ItemEvent e) {

              // Choosing Nokia phone fills in a fixed init string and locks the field; any other
              // item restores AT and unlocks the field for editing.
              if(e.getItem().equals("Nokia phone")) {
                                  dialog.init.setText("AT&FX4&C1&D3S7=60S34=2");
                                  dialog.init.setEnabled(false);
                          } else {
                                  dialog.init.setText("AT");
                                  dialog.init.setEnabled(true);
                          }
                        }
                }
