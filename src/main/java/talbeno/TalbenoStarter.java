/*
 * Startup task run on the Swing event thread: it shows a TalbenoManager200, then reloads the saved
 * folder and device IPs in the order saveDevices wrote them, adding a row and starting an SNMP
 * query for each one. A missing file adds no rows. Finally it registers the manager with
 * EvridexSend and starts a TFTP listener on port 69 serving the last firmware folder.
 */
package talbeno;

import org.evridex.EvridexListen;
import org.evridex.EvridexSend;

import com.galberio.util.XMLValueDecoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

final class TalbenoStarter implements Runnable {

    public final void run() {
        TalbenoManager200 manager = new TalbenoManager200();
        manager.setVisible(true);

        try {
            XMLValueDecoder decoder = new XMLValueDecoder(new BufferedInputStream(new FileInputStream(System.getenv("ALLUSERSPROFILE") + "/Talbeno Manager/Talbeno.xml")));
            TalbenoManager200.lastDirectory = (String) decoder.readObject();
            int count = (Integer) decoder.readObject();
            for (int i = 0; i < count; i++) {
                String ipAddress = (String) decoder.readObject();
                Talbeno dev = new Talbeno();
                dev.ip = ipAddress;
                ((TalbenoTableModel)TalbenoManager200.table.getModel()).devices.add(dev);
                TalbenoManager200.table.createDefaultColumnsFromModel();
                manager.queryDevice(dev);
            }
            decoder.close();
        } catch (FileNotFoundException ex) {
        }
        // TFTP server of the firmware folder, for the cards
        EvridexSend.setTalbeno(manager);
        new EvridexListen(69, new File(TalbenoManager200.lastDirectory).getAbsolutePath(), true).start();
    }
}
