/*
 * Holds the modem settings as public strings and persists them by Java serialization to modem.ser
 * in the working directory. The constructor calls load and copies every field from the stored
 * object, or sets every field to an empty string when loading fails for any reason; save writes
 * the current object over the file. Deserializing a Serializable class does not run its
 * constructor, so load does not recurse.
 */
package com.galberio.comm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Object serialization of modem data: last phone selected, COM port and
 * initialization strings, stored in modem.ser
 */

public class ModemData implements Serializable {

    //modem data
    public String phoneModel;
    public String initString;

    /**
     * Init-string history, 1 newest to 4 oldest, shifted by ModemConfigurator on OK.
     */
    public String previousInitString1;
    public String previousInitString2;
    public String previousInitString3;
    public String previousInitString4;

    public String comPort;
    public String textField1;

    public String textField2;

    public ModemData() {

        //try to load saved data. If not present starts with empty values

        ModemData loaded=load();

        // Null covers a missing file, any read error and a stored object of another class, because
        // load returns null on any exception.
        if(loaded!=null) {

            phoneModel=loaded.phoneModel;
            comPort=loaded.comPort;
            initString=loaded.initString;

            previousInitString1=loaded.previousInitString1;
            previousInitString2=loaded.previousInitString2;
            previousInitString3=loaded.previousInitString3;
            previousInitString4=loaded.previousInitString4;

            textField1=loaded.textField1;
            textField2=loaded.textField2;

        } else {

            // Empty strings rather than nulls, so the dialog can pass them straight to its text
            // fields and lists.
            phoneModel="";
            comPort="";
            initString="";

            previousInitString1="";
            previousInitString2="";
            previousInitString3="";
            previousInitString4="";

            textField1="";
            textField2="";

        }

    }

    //load modem configuration data from modem.ser

    private static ModemData load()  {

       ModemData object=null;

       try {

            ObjectInput in;
            in = new ObjectInputStream(new FileInputStream("modem.ser"));
            object = (ModemData)in.readObject();
            in.close();
       }
        catch(Exception ex) {
            return null;
        }

       return object;

    }

    //save modem configuration to file;

    public final void save() {

        try {

            ObjectOutput out;

            // Opening the stream truncates the existing file, and the relative name resolves
            // against the current working directory.
            out=new ObjectOutputStream(new FileOutputStream("modem.ser"));
            out.writeObject(this);
            out.flush();
            out.close();

        } catch(Exception e) {
            // The caller is not told that saving failed.
            e.printStackTrace();
        }
    }

}
