package com.galberio.comm;

import java.awt.Choice;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//OK button
        class  ModemConfigurator$4  implements ActionListener {

                private ModemConfigurator dialog;
                
                public ModemConfigurator$4(ModemConfigurator dialog) {
                        this.dialog=dialog;
                }

                /**
                 * The init-string history shifts down one slot, bottom first, so each entry is
                 * copied before it is overwritten: previousInitString4 is lost and the old
                 * initString becomes previousInitString1. Data is saved before the dialog is
                 * disposed.
                 */
                public void actionPerformed(ActionEvent e)  {

                                ((ModemData)null).phoneModel=((Choice)null).getSelectedItem();
                                ((ModemData)null).comPort=((Choice)null).getSelectedItem();

                                ((ModemData)null).textField1=((TextField)null).getText();
                                ((ModemData)null).textField2=((TextField)null).getText();

                                ((ModemData)null).previousInitString4=((ModemData)null).previousInitString3;
                                ((ModemData)null).previousInitString3=((ModemData)null).previousInitString2;
                                ((ModemData)null).previousInitString2=((ModemData)null).previousInitString1;
                                ((ModemData)null).previousInitString1=((ModemData)null).initString;
                                ((ModemData)null).initString=((TextField)null).getText();

                                ((ModemData)null).save();

                                dialog.dispose();
                        }


          }
