/*
 * Runs forever as a daily scheduler: once a second it compares the wall clock with the static
 * targetHour and targetMinute. On a match it sends a report through UPSnmp.mailer.sendReport for
 * the stored manager. Any exception is logged and the loop carries on.
 */
package com.galberio.email;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmailReport implements Runnable {

    public static int targetHour;
    public static int targetMinute;
    private ManagerUI manager;

    public EmailReport(ManagerUI manager) {
        this.manager = manager;
    }

    public void run() {
        GregorianCalendar now;
        while (true) {
            try {
                Thread.sleep(1000);
                now = new GregorianCalendar();
                if (now.get(Calendar.HOUR_OF_DAY) == targetHour
                        && now.get(Calendar.MINUTE) == targetMinute) {
                    UPSnmp.mailer.sendReport(manager);
                    // Sleeping a minute moves the clock past the matching minute so the report
                    // isn't sent again. A match at 08:30:15 resumes checking at about 08:31:15,
                    // plus whatever time sendReport took.
                    Thread.sleep(60000);
                }
            } catch (Exception ex) {
                Logger.getLogger(EmailReport.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

}
