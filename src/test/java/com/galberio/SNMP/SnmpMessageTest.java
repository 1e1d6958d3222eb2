/*
 * Checks the encoding and decoding of SNMP messages against fixed byte strings written as hex. It
 * covers Get, GetNext and Set requests, a response with several value types, a version 1 trap,
 * long-form lengths and malformed input. Each encode check compares exact bytes, and the decode
 * checks read the same bytes back through Asn1Value.decode.
 */
package com.galberio.SNMP;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.util.HexFormat;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class SnmpMessageTest {

    static byte[] hex(String s) {
        // Spaces are only for readability; they are removed before parsing.
        return HexFormat.of().parseHex(s.replace(" ", ""));
    }

    static Asn1Value read(byte[] bytes) throws Exception {
        return Asn1Value.decode(new ByteArrayInputStream(bytes));
    }

    @Test
    void getGetNextAndSetMatchKnownBytes() throws Exception {
        Vector<Object> objects = new Vector<Object>();
        objects.addElement(new OID(".1.3.6.1.2.1.33.1.1.5.0"));
        // 160 and 161 are the GetRequest and GetNextRequest tags.
        for (int type : new int[] {160, 161}) {
            SnmpPdu pdu = new SnmpPdu(type, 1, 0, 0, null);
            pdu.addVarbinds(objects);
            // Integer.toHexString gives "a0" or "a1", the PDU tag byte spliced into otherwise
            // identical bytes.
            byte[] bytes = hex("30 28 02 01 00 04 06 70 75 62 6c 69 63" + Integer.toHexString(type)
                    + "1b 02 01 01 02 01 00 02 01 00 30 10 30 0e 06 0a 2b 06 01 02 01 21 01 01 05 00 05 00");
            assertArrayEquals(bytes, new SnmpMessage("public", pdu).encode().toByteArray());
            SnmpMessage message = SnmpMessage.decode(read(bytes));
            assertEquals(type, message.pdu.type);
            assertEquals("1.3.6.1.2.1.33.1.1.5.0", message.pdu.varBinds.elementAt(0).name.value.toString());
        }
        // SET: a tag 2 takes an Integer, a tag 4 a null as ""; request ids above 127 take two bytes
        SnmpPdu set = new SnmpPdu(163, 200, 0, 0, null);
        set.addVarbind(new Varbind(new Asn1Value(new OID("1.3.6.1.2.1.33.1.8.1.0")), new Asn1Value(2, Integer.valueOf(-129))));
        set.addVarbind(new Varbind(new Asn1Value(new OID("1.3.6.1.2.1.33.1.1.5.0")), new Asn1Value(4, null)));
        assertArrayEquals(hex("30 3c 02 01 00 04 07 70 72 69 76 61 74 65 a3 2e 02 02 00 c8 02 01 00 02 01 00 30 22"
                + " 30 10 06 0a 2b 06 01 02 01 21 01 08 01 00 02 02 ff 7f 30 0e 06 0a 2b 06 01 02 01 21 01 01 05 00 04 00"),
                new SnmpMessage("private", set).encode().toByteArray());
    }

    @Test
    void responseDecodesEachValueTypeAndEncodesBack() throws Exception {
        // A response (162) with request id 7, error status 2 and error index 1, and five varbinds
        // of different value types.
        byte[] bytes = hex("30 4c 02 01 00 04 06 70 75 62 6c 69 63 a2 3f 02 01 07 02 01 02 02 01 01 30 34"
                + " 30 07 06 01 2b 02 02 ff 7f 30 07 06 01 2b 04 02 e9 41 30 0a 06 01 2b 41 05 00 ff ff ff ff"
                + " 30 06 06 01 2b 43 01 05 30 0c 06 01 2b 06 07 2b 06 01 04 01 aa 73");
        SnmpMessage message = SnmpMessage.decode(read(bytes));
        assertEquals(162, message.pdu.type);
        assertEquals(7, message.pdu.requestId);
        assertEquals(2, message.pdu.errorStatus);
        assertEquals(1, message.pdu.errorIndex);
        Varbind[] v = message.pdu.getVarbinds();
        assertEquals(-129L, v[0].value.data);
        assertEquals("\u00e9A", v[1].value.data);
        // The all-ones 32-bit value decodes as the unsigned 4294967295, not as -1.
        assertEquals(4294967295L, v[2].value.data);
        assertEquals(5, v[3].value.toInt());
        assertEquals("1.3.6.1.4.1.5491", v[4].value.value.toString());
        assertEquals("1.3", v[4].name.value.toString());
        // Re-encoding the decoded message must give back the same bytes.
        assertArrayEquals(bytes, message.encode().toByteArray());
    }

    @Test
    void trapMatchesKnownBytes() throws Exception {
        Vector<Varbind> varbinds = new Vector<Varbind>();
        varbinds.addElement(new Varbind(new OID("1.3.6.1.2.1.33.1.2.3.0")));
        // The timestamp -5 is written as an unsigned 32-bit value and decodes as 0xFFFFFFFB.
        SnmpPduTrap trap = new SnmpPduTrap(new OID("1.3.6.1.2.1.33.2"), new int[] {127, 0, 0, 200}, 6, 1, -5, varbinds);
        byte[] bytes = hex("30 3b 02 01 00 04 06 70 75 62 6c 69 63 a4 2e 06 07 2b 06 01 02 01 21 02 40 04 7f 00 00 c8"
                + " 02 01 06 02 01 01 43 05 00 ff ff ff fb 30 10 30 0e 06 0a 2b 06 01 02 01 21 01 02 03 00 05 00");
        assertArrayEquals(bytes, new SnmpMessage("public", trap).encodeTrap().toByteArray());
        SnmpPduTrap got = SnmpMessage.decodeTrap(read(bytes)).trap;
        assertEquals("1.3.6.1.2.1.33.2", got.enterprise.toString());
        assertArrayEquals(new int[] {127, 0, 0, 200}, got.agentAddress);
        assertEquals(6, got.genericTrap);
        assertEquals(1, got.specificTrap);
        assertEquals(0xFFFFFFFBL, got.timeStamp);
        // A varbind built from a name only carries no value.
        assertNull(got.varbinds.elementAt(0).value.value);
    }

    @Test
    void longLengthsTakeOneOrTwoLengthBytes() throws Exception {
        // A length of 200 exceeds 127, so it takes the long form: 0x81 and then one length byte,
        // 0xc8.
        byte[] value = new Asn1Value(4, "x".repeat(200)).toByteArray();
        assertArrayEquals(hex("04 81 c8"), java.util.Arrays.copyOf(value, 3));
        SnmpPdu pdu = new SnmpPdu(162, 1, 0, 0, null);
        // Thirty varbinds make the message longer than 255 bytes, so its length needs two bytes
        // after 0x82.
        for (int i = 0; i < 30; i++) {
            pdu.addVarbind(new Varbind(new OID("1.3.6.1.2.1.33.1.4.4.1.2." + i)));
        }
        byte[] bytes = new SnmpMessage("public", pdu).encode().toByteArray();
        assertEquals(0x82, bytes[1] & 0xFF);
        // The length field counts everything after the 4-byte header: the tag, 0x82 and the two
        // length bytes.
        assertEquals(bytes.length - 4, (bytes[2] & 0xFF) << 8 | bytes[3] & 0xFF);
        assertEquals(30, SnmpMessage.decode(read(bytes)).pdu.getVarBinds().length);
    }

    @Test
    void malformedMessagesAreRefused() throws Exception {
        assertThrows(SnmpDecodeException.class, () -> SnmpMessage.decode(read(hex("30 03 02 01 00"))));
        assertThrows(SnmpDecodeException.class, () -> SnmpMessage.decode(read(hex("30 0d 02 01 00 04 00 a7 06 02 01 01 02 01 00"))));
        // The declared length is longer than the bytes that follow, so reading runs out of input.
        assertThrows(EOFException.class, () -> read(hex("30 05 02 01 00")));
        SnmpPdu get = new SnmpPdu(160);
        // An encoded GetRequest is refused when it is decoded as a trap.
        assertThrows(SnmpDecodeException.class, () -> SnmpMessage.decodeTrap(new SnmpMessage("public", get).encode()));
    }
}
