/*
 * Checks that UpsMib translates in both directions between names with an instance suffix and
 * numeric OIDs, and that its next-object steps follow OID order. A walk from walkStartName to
 * walkEndName takes exactly 97 steps and then stays at the end.
 */
package com.galberio.UPSMib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UpsMibTest {

    @Test
    void namesAndOidsFollowTheUpsMib() {
        assertEquals("1.3.6.1.2.1.33.1.9.9.0", UpsMib.toOid("upsConfigLowVoltageTrasferPoint.0"));
        assertEquals("1.3.6.1.2.1.33.1.4.4.1.5.3", UpsMib.getOid("upsOutputPercentLoad.3"));
        // A leading dot on the OID is accepted.
        assertEquals("upsInputFrequency.1", UpsMib.toName(".1.3.6.1.2.1.33.1.3.3.1.2.1"));
        // An OID outside the UPS-MIB has no name, so toName returns it unchanged.
        assertEquals("1.3.6.1.4.1.5491.5.1.1.7.0", UpsMib.toName("1.3.6.1.4.1.5491.5.1.1.7.0"));
    }

    @Test
    void nextGoesInOidOrderToTheEndOfTheWalk() {
        // A prefix that comes before every object steps to the first object.
        assertEquals("upsIdentManufacturer.0", UpsMib.toName(UpsMib.nextOid("1.3.6.1.2.1")));
        assertEquals("upsInputLineIndex.1", UpsMib.nextName("upsInputTable"));
        assertEquals("upsBypassFrequency.0", UpsMib.nextName("upsOutputPercentLoad.3"));
        // An OID that names no object (a trailing .5 under .9.9) steps to the next object after it
        // in order.
        assertEquals("upsConfigHighVoltageTrasferPoint.0", UpsMib.toName(UpsMib.nextOid("1.3.6.1.2.1.33.1.9.9.5")));
        int steps = 0;
        for (String name = UpsMib.walkStartName(); !name.equals(UpsMib.walkEndName()); name = UpsMib.nextName(name)) {
            steps++;
        }
        assertEquals(97, steps);
        // At the end, nextName returns the same name, which is what ends any walk loop built this
        // way.
        assertEquals(UpsMib.walkEndName(), UpsMib.nextName(UpsMib.walkEndName()));
    }
}
