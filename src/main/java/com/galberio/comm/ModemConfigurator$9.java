package com.galberio.comm;

import java.awt.Choice;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class  ModemConfigurator$9  implements ActionListener {

                 private ModemConfigurator dialog;
                 
                public ModemConfigurator$9(ModemConfigurator dialog) {
                        this.dialog=dialog;
                }

                 /**
                  * The init-string history shifts down one slot, bottom first, so each entry is
                  * copied before it is overwritten: previousInitString4 is lost and the old
                  * initString becomes previousInitString1. Data is saved before the dialog is
                  * disposed.
                  */
                 public void actionPerformed(ActionEvent e)   {

                                 dialog.data.phoneModel=dialog.phone.getSelectedItem();
                                 dialog.data.comPort=dialog.port.getSelectedItem();

                                 dialog.data.textField1=dialog.field1.getText();
                                 dialog.data.textField2=dialog.field2.getText();

                                 dialog.data.previousInitString4=dialog.data.previousInitString3;
                                 dialog.data.previousInitString3=dialog.data.previousInitString2;
                                 dialog.data.previousInitString2=dialog.data.previousInitString1;
                                 dialog.data.previousInitString1=dialog.data.initString;
                                 dialog.data.initString=dialog.init.getText();

                                 dialog.data.save();

                                 dialog.dispose();
                         }


           }
