/*
 * Turns UPS event codes into notifications. A code is mapped through the static alarmLevels table
 * to a level, and that level indexes six-slot per-level arrays that decide which actions run: a
 * popup, a command, a sound, email and SMS. Each action is logged through ManagerUI.log2. The
 * constructor allocates those arrays and passes this instance to the preference loaders, so all
 * settings are in place before any dispatch. alarmLevels is static, so every construction replaces
 * the table that all instances read. notifyMessage sends a given text by level directly, and
 * sendReport mails a node summary to level-0 email recipients.
 */
package com.galberio.swing;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;
import Venus.manager.PrefAlarms;
import Venus.manager.PrefEmail;
import Venus.manager.PrefLog;
import Venus.manager.PrefSMS;
import Venus.manager.PrefScript;
import Venus.manager.PrefSound;
import Venus.manager.SnmpTreeNode;

import com.galberio.email.EmailMessager;
import com.galberio.util.MP3Player;
import com.galberio.util.SmsMessager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class ActionHandler {

    /**
     * Maps an event code to a level, which indexes every six-slot array here and alarmLabels. A
     * level outside 0..5 throws ArrayIndexOutOfBoundsException in dispatchAlarm.
     */
    public static int[] alarmLevels;

    /**
     * One list of addresses per level, so element i is used for alarms whose code maps to level i.
     * The constructor creates each list empty.
     */
    public Vector<String>[] emailRecipients;

    public String smtpServer;

    public String fromAddress;

    public Vector<String>[] smsRecipients;

    public String gsmPort;

    public String smsCenter;

    public String initString;

    public String sendString;

    /**
     * Per-level switches: trapEnabled shows the popup, execEnabled runs the command in
     * execCommands, and soundEnabled plays the file in soundFiles.
     */
    public boolean[] trapEnabled;

    public boolean[] execEnabled;

    public boolean[] soundEnabled;

    public String[] execCommands;

    public String[] soundFiles;

    /**
     * Picks the mail path: 2 sends through MAPI with no server, 1 sends authenticated SMTP with
     * smtpUser and smtpPassword, and any other value sends plain SMTP.
     */
    public int emailMode;

    public String smtpUser;

    public String smtpPassword;

    /**
     * Appended as the closing line of every alarm email body.
     */
    private String upsName = null;

    public static final String[] alarmLabels =
            {ResourceBundle.getBundle("i18n/ups").getString("alarml1"),
                    ResourceBundle.getBundle("i18n/ups").getString("alarml2"),
                    ResourceBundle.getBundle("i18n/ups").getString("alarml3"),
                    ResourceBundle.getBundle("i18n/ups").getString("alarml4"),
                    ResourceBundle.getBundle("i18n/ups").getString("alarml5"),
                    ResourceBundle.getBundle("i18n/ups").getString("alarml6")};


    /**
     * Holds 34 texts. Ordinary codes read entry code/2, so codes 2k and 2k+1 share one text, while
     * PLC codes read entry code-31.
     */
    public static final String[] eventMessages =
            {ResourceBundle.getBundle("i18n/ManagerBundle").getString("batbad"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("onbat"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("lowbat"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("depbat"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("tembad"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("inbad"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("outbad"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("outoverload"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("onbpass"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypbad"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("outoffar"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("upsoffar"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("chfail"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("upsoutf"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("upssoff"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("fanfal"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("fusefal"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("genfau"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("diatestfal"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("commlost"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("awapow"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("shutpen"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("shuimm"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("test"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("irmsoverload"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("irmsblackout"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("hightemp"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("lowtemp"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("ioalarm"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("highhum"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("lowhum"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("devicecommlost"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("devicecommrest"),
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("mainteinance")};

    /**
     * Reloads the shared level table, then hands this instance to the preference loaders. Until a
     * level is configured (no Config*.xml yet) it has no action.
     */
    public ActionHandler(String upsName) {
        this.upsName = upsName;
        // Allocation must come before the loaders below, because they are handed this instance and
        // fill these arrays.
        trapEnabled = new boolean[6];
        execEnabled = new boolean[6];
        soundEnabled = new boolean[6];
        execCommands = new String[6];
        soundFiles = new String[6];
        emailRecipients = new Vector[6];
        smsRecipients = new Vector[6];
        for (int i = 0; i < 6; i++) {
            emailRecipients[i] = new Vector<String>();
            smsRecipients[i] = new Vector<String>();
        }
        
        // Reassigns the static table, so an older instance also switches to the newly loaded
        // levels.
        alarmLevels = PrefAlarms.loadAlarmLevels();
        PrefEmail.loadConfig(this);
        PrefSMS.loadConfig(this);
        PrefScript.loadConfig(this);
        PrefSound.loadConfig(this);
        PrefLog.loadConfig(this);
        
    }

    /**
     * Dispatcher
     *
     * @param messageCode int
     */
    public final void dispatchAlarm(final SnmpTreeNode node, final int messageCode,
                             ManagerUI ma, boolean plc) {
        boolean returnToNormal = false;
        if (messageCode % 2 == 1) {
            returnToNormal = true; // odd codes mark the end of an event
        }

        String message = "";
        // Example: plc code 40 gives entry 9. Code 40 is even, so returnToNormal stays false and
        // the text carries no end prefix on this path.
        if (plc) {
           message = eventMessages[messageCode - 31];
        } else if (returnToNormal) {
          // Example: code 5 is odd, so the text is the endevent prefix plus entry 5/2 = 2.
          message = ResourceBundle.getBundle("i18n/ManagerBundle").getString("endevent") +
                  " " + eventMessages[messageCode / 2];
        } else {
            message = eventMessages[messageCode / 2];
        }

        // The start of an event is always logged, but its end is logged only in trial mode.
        if (ManagerUI.trialMode ||
					!returnToNormal) {
				UPSnmp.logEvent(node.host, node.toString() +
            " " + message);
        }

        // alarmLevels[messageCode] is read again for each action. Every action below therefore
        // uses the same level, taken from the table as it stands at this call.
        if (trapEnabled[alarmLevels[messageCode]]){
					ma.log2(DateFormat.getDateTimeInstance().format(
		              new Date()));
					ma.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap17"));
					ma.getSnmp();
					// The first argument is true for an event start and false for its end.
					UPSnmp.alarmNotifier.showAlarm(!returnToNormal, alarmLabels[alarmLevels[messageCode]],
							node.getName(), message);
        }

        if (execEnabled[alarmLevels[messageCode]]){
					ma.log2(DateFormat.getDateTimeInstance().format(
		              new Date()));
					ma.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap18"));
            try {
                List<String> cmdArgs = new ArrayList<String>();
                // The command is split only on whitespace, so quoted arguments containing spaces
                // are broken apart. A null command throws here, the catch handles it, and nothing
                // runs.
                StringTokenizer st = new StringTokenizer(execCommands[alarmLevels[messageCode]]);
                while (st.hasMoreTokens()) {
                    cmdArgs.add(st.nextToken());
                }
                // A blank command yields no tokens, and then no process starts. Example:
                // "notify.sh -v" becomes notify.sh, -v, name, host, message, date, charge.
                if (!cmdArgs.isEmpty()) {
                    // Fixed trailing arguments follow the configured ones: node name, host,
                    // message, timestamp, battery charge.
                    cmdArgs.add(node.getName());
                    cmdArgs.add("" + node.host);
                    cmdArgs.add(message);
                    cmdArgs.add("" + new Date());
                    cmdArgs.add("" + node.batteryCharge);
                    // exec starts the process and returns without waiting for it, so the remaining
                    // actions run at once.
                    Runtime.getRuntime().exec(cmdArgs.toArray(new String[0]));
                }
            } catch (Exception e) {
            }
        }

        if (soundEnabled[alarmLevels[messageCode]]){
            ma.log2(DateFormat.getDateTimeInstance().format(
		              new Date()));
            ma.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap18"));
            try {               
                new MP3Player().play(soundFiles[alarmLevels[messageCode]]);
            } catch (Exception e) {
            }
        }

        // One message goes to each recipient of this level. An empty list sends nothing.
        for (String element : emailRecipients[alarmLevels[messageCode]]) {

					ma.log2(DateFormat.getDateTimeInstance().format(
		              new Date()));
					ma.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap19") + " " + element);

            // The email body has five parts: the trap21 line, the message, the trap22 line,
            // name/host with node.text, and upsName after blank lines.
            if (emailMode == 2){

                EmailMessager.sendMapiMail(fromAddress,
                        element,
                        ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap20"),
                        ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap21") + "\n" +
                        message +
                        "\n" + ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap22") +
                        "\n" + node.getName() + "/" + node.host + "\n" + node.text +
                        "\n\n\n\n" + upsName + ".");

            } else {
                if (emailMode == 1) {


                    EmailMessager.sendAuthMail(smtpServer,
                                               fromAddress,
                                               element,
                                               ResourceBundle.getBundle(
                            "i18n/ManagerBundle").getString("trap20"),
                                               ResourceBundle.getBundle(
                            "i18n/ManagerBundle").getString("trap21") + "\n" +
                                               message +
                                               "\n" + ResourceBundle.getBundle(
                            "i18n/ManagerBundle").getString("trap22") +
                                               "\n" + node.getName() + "/" +
                                               node.host + "\n" + node.text +
                                               "\n\n\n\n" + upsName + ".",
                                               smtpUser, smtpPassword);

                } else {

                    EmailMessager.sendMail(smtpServer,
                                           fromAddress,
                                           element,
                                           ResourceBundle.getBundle(
                        "i18n/ManagerBundle").getString("trap20"),
                                           ResourceBundle.getBundle(
                        "i18n/ManagerBundle").getString("trap21") + "\n" +
                                           message +
                                           "\n" + ResourceBundle.getBundle(
                        "i18n/ManagerBundle").getString("trap22") +
                                           "\n" + node.getName() + "/" +
                                           node.host + "\n" + node.text +
                                           "\n\n\n\n" + upsName + ".");
                }
            }
        }

        // SMS bodies are shorter than email ones. They carry no node.text and no upsName.
        for (String element : smsRecipients[alarmLevels[messageCode]]) {

					ma.log2(DateFormat.getDateTimeInstance().format(
		              new Date()));
					ma.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap28") + " " + element);

            SmsMessager.send(gsmPort,
                             smsCenter,
                             initString,
                             sendString,
                             element,
                             ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap21") + " " + message +
                             "\n" + ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap22") +
                             "\n" + node.getName() + "/" + node.host);
        }
    }

    /**
     * Turns a code's level into a priority with the order reversed. Levels 0 and 1 (or negative)
     * give 3, level 2 gives 2, and anything higher gives 1, so level 4 gives 1.
     */
    public static int getAlarmPriority(int code) {
        int level = alarmLevels[code];
        if (level < 2) {
            return 3;
        } else if (level == 2) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Dispatcher
     */
    public final void notifyMessage(int code, ManagerUI ma, String message) {

			// Unlike dispatchAlarm, this always shows the popup and does not consult trapEnabled.
			ma.log2(DateFormat.getDateTimeInstance().format(
	              new Date()));
			ma.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap17"));
			ma.getSnmp();
			UPSnmp.alarmNotifier.showAlarm(true, " ",
						" ", message);

        // code is used as the level itself, not mapped through alarmLevels. It must be in 0..5.
        for (String element : emailRecipients[code]) {

					ma.log2(DateFormat.getDateTimeInstance().format(
		              new Date()));
					ma.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap19") + " " + element);
					// Always plain SMTP with a fixed English subject, whatever emailMode says.
					EmailMessager.sendMail(smtpServer, fromAddress,
                                   element, "UPS alarm notification",
                                   message);
        }

        for (String element : smsRecipients[code]) {
					ma.log2(DateFormat.getDateTimeInstance().format(
		              new Date()));
					ma.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap28") + " " + element);

            SmsMessager.send(gsmPort,
                             smsCenter,
                             initString,
                             sendString,
                             element,
                             message);
        }
    }

    /**
     * Build and sends the current report
     */
    public final void sendReport(ManagerUI ma) {

        System.out.println("********************************************");

        // Only level-0 email recipients receive the report, and no SMS is sent.
        for (String element : emailRecipients[0]) {
          ma.log2(DateFormat.getDateTimeInstance().format(
		              new Date()));
          ma.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap19") + " " + element);

            if (emailMode == 2){

                // The report text is rebuilt for each recipient, so each one gets the node counts
                // as they are at send time.
                EmailMessager.sendMapiMail(fromAddress, element,
                           ResourceBundle.getBundle("i18n/ManagerBundle").getString("reportsubject"),
                           ActionHandler.buildReportText(ma));

            } else {
               if (emailMode == 1) {


                   EmailMessager.sendAuthMail(smtpServer, fromAddress, element,
                                 ResourceBundle.getBundle("i18n/ManagerBundle").getString("reportsubject"),
                                 ActionHandler.buildReportText(ma),
                                 smtpUser,
                                smtpPassword);

               } else {

                   EmailMessager.sendMail(smtpServer, fromAddress, element,
                                 ResourceBundle.getBundle("i18n/ManagerBundle").getString("reportsubject"),
                                 ActionHandler.buildReportText(ma));
               }
            }
        }
    }


    /**
     * Builds the report text
     *
     * @return String
     */
    private static String buildReportText(ManagerUI ma) {
      // Three counts from the root node on CRLF-terminated lines, then a separator and the root's
      // summary lines.
      return "Comm lost: " +
              ManagerUI.getRootNode().countCommLost() + "\r\n" +
              "Critical: " + ManagerUI.getRootNode().countEmergency() + "\r\n" +
              "Warning: " + ManagerUI.getRootNode().countWarning() +
              "\r\n\r\n---\r\n" +
              ManagerUI.getRootNode().getSummaryLines();
    }
}
