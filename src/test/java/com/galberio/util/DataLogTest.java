/*
 * Runs a DataLog on a daemon thread that writes target/data.log from a VirtualUps, and checks the
 * rows it writes. After 2.5 s there are two rows. A second later there are still two: the older
 * row has been dropped and the newest carries the changed phase.
 */
package com.galberio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galberio.VirtualUps;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataLogTest {

    @Test
    void writesARowEachSecondAndKeepsTheLastRowsAtItsMaximum() throws Exception {
        File file = new File("target/data.log");
        // Deleting any earlier file makes the row counts start from this run.
        file.delete();
        VirtualUps ups = new VirtualUps();
        ups.statusText = "OL";
        ups.phaseA = 230;
        ups.reading = 50.0f;
        ups.level = 100;
        ups.timeSeconds = 1800;
        ups.phaseR = 229;
        Thread thread = new Thread(new DataLog(file.getPath(), 1, 2, 3, ups));
        thread.setDaemon(true);
        thread.start();
        try {
            Thread.sleep(2500);
            List<String> rows = Files.readAllLines(file.toPath());
            assertEquals(2, rows.size());
            // The first field is skipped. timeSeconds 1800 is written as 30, that is 1800 / 60.
            assertEquals("OL\t230\t0\t0\t50.0\t100\t30\t229\t0\t0", rows.get(1).substring(rows.get(1).indexOf('\t') + 1));
            ups.phaseA = 231;
            Thread.sleep(1000);
            rows = Files.readAllLines(file.toPath());
            assertEquals(2, rows.size());
            // Field 2 is phaseA, so the two kept rows read 230 and then 231.
            assertEquals("230", rows.get(0).split("\t")[2]);
            assertEquals("231", rows.get(1).split("\t")[2]);
        } finally {
            thread.stop();
        }
    }
}
