/*
 * Opens a log and stops it, then opens a second log on the same file with a view and writes one
 * entry. It checks that the file keeps both start lines and the entry, and that the view shows the
 * entry.
 */
package com.galberio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberio.graph.EventLogView2;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventLogTest {

    @Test
    void entriesGoToTheFileAndTheViewAndOutliveARestart() throws Exception {
        File file = new File(EventLog.logPath);
        file.getParentFile().mkdirs();
        // Deleting the file first makes the line count below depend on this run only.
        file.delete();
        new EventLog("first", null).stop();
        EventLogView2 view = new EventLogView2();
        EventLog log = new EventLog("second", view);
        log.writeEntry(false, "A", "test", "mains lost");
        log.stop();
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(5, lines.size());
        assertTrue(lines.get(0).endsWith("\t \tEvent log started"));
        String[] entry = lines.get(3).split("\t");
        // The entry written with false shows "-" in its first field; field 2 is not checked.
        assertEquals("-", entry[0]);
        assertEquals("A", entry[1]);
        assertEquals("test", entry[3]);
        assertEquals("mains lost", entry[4]);
        assertTrue(view.getText().contains("\ttest\tmains lost\n"));
    }
}
