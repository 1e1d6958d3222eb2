package com.galberio.comm;

import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class  ModemConfigurator$6  implements ItemListener {

                private ModemConfigurator dialog;
                
                public ModemConfigurator$6(ModemConfigurator dialog) {
                        this.dialog=dialog;
                }

                /**
                 * Choosing Nokia phone writes a fixed init string into the field and disables it,
                 * so the user cannot edit it; any other item resets the field to AT and enables it
                 * again.
                 */
                public void itemStateChanged(ItemEvent e)  {
                         if(e.getItem().equals("Nokia phone"))
                            {
                                   dialog.init.setText("AT&FX4&C1&D3S7=60S34=2");
                                   dialog.init.setEnabled(false);
                             }
                             else
                            {
                                   dialog.init.setText("AT");
                                   dialog.init.setEnabled(true);
                             }
                         }
}
