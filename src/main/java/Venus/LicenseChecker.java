/*
 * Enforces a time-limited license. checkLicense validates the stored key and offers registration
 * once before exiting. run loops forever and rechecks each day how close the expiry is, mapping
 * the time left to a warning level. When that level rises above the highest seen so far, it shows
 * a dialog and passes the message to the ActionHandler, and after expiry the program quits a
 * minute later. The ManagerUI is kept in a static field set by the constructor, which checkLicense
 * also uses for its dialog.
 */
package Venus;

import Venus.manager.ManagerUI;

import com.galberio.activation.RegistrationDialog2;
import com.galberio.graph.UPSConf;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.UserAdmin;
import com.galberio.util.PremiumLicense;

import java.util.Date;

import javax.swing.JOptionPane;

public class LicenseChecker implements Runnable
{
    private ActionHandler handler;
    private static ManagerUI managerUi;
    /**
     * Highest level announced so far; it starts at 0, so each level can trigger at most one
     * notice.
     */
    private int lastLevel;
    private static String message;
    
    LicenseChecker(ActionHandler handler, ManagerUI managerUi)
    {
        this.handler = handler;
        LicenseChecker.managerUi = managerUi;
    }
        
    public void run() 
    {
        for(;;)
        {
            try 
            {
                // Waits one day (86400000 ms) before each check, so the first check comes a day
                // after run starts.
                Thread.sleep(86400000);
                final String s = ManagerUI.licenseKey;
                // Level by time left before expiry: over 90 days gives 0, then 90 to 75 days gives
                // 1, 75 to 60 gives 2, 60 to 52 gives 3, 52 to 44 gives 4, 44 to 36 gives 5, 36 to
                // 28 gives 6, 28 to 21 gives 7, 21 to 14 gives 8, 14 to 7 gives 9, and under 7
                // gives 10. Past expiry gives 11, and the exact expiry instant gives 0. For
                // example, with 50 days left the 52-day test fails and the 44-day test passes,
                // giving 4.
                final int level = (PremiumLicense.getExpirationTime() - 7776000000L <= System.currentTimeMillis()) ? ((PremiumLicense.getExpirationTime() - 6480000000L > System.currentTimeMillis()) ? 1 : ((PremiumLicense.getExpirationTime() - 5184000000L > System.currentTimeMillis()) ? 2 : ((PremiumLicense.getExpirationTime() - 4492800000L > System.currentTimeMillis()) ? 3 : ((PremiumLicense.getExpirationTime() - 3801600000L > System.currentTimeMillis()) ? 4 : ((PremiumLicense.getExpirationTime() - 3110400000L > System.currentTimeMillis()) ? 5 : ((PremiumLicense.getExpirationTime() - 2419200000L > System.currentTimeMillis()) ? 6 : ((PremiumLicense.getExpirationTime() - 1814400000L > System.currentTimeMillis()) ? 7 : ((PremiumLicense.getExpirationTime() - 1209600000L > System.currentTimeMillis()) ? 8 : ((PremiumLicense.getExpirationTime() - 604800000L > System.currentTimeMillis()) ? 9 : ((PremiumLicense.getExpirationTime() > System.currentTimeMillis()) ? 10 : ((PremiumLicense.getExpirationTime() < System.currentTimeMillis()) ? 11 : 0))))))))))) : 0;
                
                // A level at or below lastLevel shows nothing and leaves lastLevel as it is.
                if (level > this.lastLevel)
                {
                    // The second argument is the level passed to the handler. It counts down from
                    // 5 at level 1 to 0 from level 6 onward, and level 11 uses the expired notice
                    // instead.
                    switch (level) 
                    {
                        case 1: {
                            showExpiryNotice(1, 5);
                            break;
                        }
                        case 2: {
                            showExpiryNotice(1, 4);
                            break;
                        }
                        case 3: {
                            showExpiryNotice(1, 3);
                            break;
                        }
                        case 4: {
                            showExpiryNotice(1, 2);
                            break;
                        }
                        case 5: {
                            showExpiryNotice(1, 1);
                            break;
                        }
                        case 6: 
                        case 7:
                        case 8: 
                        case 9: 
                        case 10: {
                            showExpiryNotice(1, 0);
                            break;
                        }
                        case 11: {
                            showExpiryNotice(2, 0);
                            try 
                            {
                                // Gives the user one minute after the expired notice before the
                                // process exits.
                                Thread.sleep(60000);
                            }
                            catch (InterruptedException ex) {}
                            System.exit(0);
                            break;
                        }
                    }
                    this.lastLevel = level;
                }
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Runs the dialog on its own thread so the caller waits only about five seconds, then stops
     * that thread whether or not the dialog was dismissed. kind 1 selects the expiry warning and
     * kind 2 the expired notice, while level is only forwarded to notifyMessage.
     */
    private void showExpiryNotice(final int kind, final int level)
    {
        final Thread thread = new Thread(new Runnable() 
        {
            public void run() 
            {
                switch (kind)
                {
                    case 1: {
                        message = "The license will expire on " + new Date(PremiumLicense.getExpirationTime()) + ".";
                        JOptionPane.showMessageDialog(null, LicenseChecker.message, "PowerNETGuard", 2);
                        break;
                    }
                    case 2: {
                        message = "The license expired on " + new Date(PremiumLicense.getExpirationTime()) + ". PowerNETGuard will now quit.";
                        JOptionPane.showMessageDialog(null, LicenseChecker.message, "PowerNETGuard", 0);
                        break;
                    }
                }
            }
        });
        thread.start();
        try 
        {
            Thread.sleep(5000);
        }
        catch (InterruptedException ex) {}
        thread.stop();
        // message is the static field written by the dialog thread, so it holds this call's text
        // only if that thread built the text within the wait.
        this.handler.notifyMessage(level, managerUi, message);
    }
    
    
    /**
     * Copies the key from UserAdmin into ManagerUI.licenseKey and validates it with the user name
     * and password. An invalid key opens RegistrationDialog2 on the stored ManagerUI, and if the
     * key is still invalid afterwards the program exits. Any exception during validation shows a
     * "Wrong license" error and also exits.
     */
    public static void checkLicense() 
    {
        ManagerUI.licenseKey = UserAdmin.getLicenseKey();
        try 
        {
            if (!PremiumLicense.isLicenseValid(UserAdmin.getUserName(), UserAdmin.getUserPassword(), ManagerUI.licenseKey))
            {
                new RegistrationDialog2(managerUi, managerUi, true);
                if (!PremiumLicense.isLicenseValid(UserAdmin.getUserName(), UserAdmin.getUserPassword(), ManagerUI.licenseKey))
                {
                    System.exit(0);
                }
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Wrong license", "Error", 0);
            System.exit(0);
        }
        // Derives the model type from the key's first character, so an empty key at this point
        // throws StringIndexOutOfBoundsException.
        ManagerUI.setModelType(UPSConf.typeFromChar(ManagerUI.licenseKey.charAt(0)));
    }
}
