package com.galberio.swing;

import static com.galberio.awt.CalendaryTest.assertPickedDatesReturned;

import java.util.Date;

import org.junit.jupiter.api.Test;

class Calendary2Test {

    @Test
    void pickedDatesAreReturned() throws Exception {
        long now = System.currentTimeMillis(), days60 = 60 * 86400000L;
        Calendary2 calendar = new Calendary2(new Date(now - days60), new Date(now + days60));
        assertPickedDatesReturned(calendar, calendar::getDate);
    }
}
