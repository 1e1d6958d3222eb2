package com.galberio.comm;

import java.awt.List;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

    class  ModemConfigurator$8  implements ItemListener {

               private ModemConfigurator dialog;
               
                public ModemConfigurator$8(ModemConfigurator dialog) {
                        this.dialog=dialog;
                }

                 /**
                  * Each selection change copies the selected list item into the text field,
                  * replacing its text.
                  */
                 public void itemStateChanged(ItemEvent ev)   {
                                dialog.init.setText(dialog.history.getSelectedItem());
                 }
         }
