package com.galberio.SNMP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * One BER encoded value of an SNMP v1 message. The payload is held in value,
 * data and content alike: INTEGER, Counter, Gauge, TimeTicks and IpAddress as
 * Long, OCTET STRING as String (one char per byte), OBJECT IDENTIFIER as OID,
 * NULL as null, SEQUENCE and PDUs as a Vector of Asn1Value.
 */
public class Asn1Value {

	public int tag;
	public Object value;
	public Object data;
	public Object content;

	public Asn1Value(int tag, Object v) {
		this.tag = tag;
		value = data = content = v;
	}

	public Asn1Value(OID oid) {
		this(6, oid);
	}

	public Asn1Value(long v) {
		this(2, Long.valueOf(v));
	}

	public int toInt() {
		return ((Number) value).intValue();
	}

	public byte[] toByteArray() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (tag == 2) {
			body.writeBytes(BigInteger.valueOf(((Number) value).longValue()).toByteArray());
		} else if (tag == 0x40) {
			long v = ((Number) value).longValue();
			body.writeBytes(new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
		} else if (tag >= 0x41 && tag <= 0x43) {
			body.writeBytes(BigInteger.valueOf(((Number) value).longValue() & 0xFFFFFFFFL).toByteArray());
		} else if (tag == 6) {
			String[] arcs = value.toString().split("\\.");
			writeArc(body, Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]));
			for (int i = 2; i < arcs.length; i++) {
				writeArc(body, Long.parseLong(arcs[i]));
			}
		} else if (value instanceof Vector) {
			for (Object element : (Vector<?>) value) {
				body.writeBytes(((Asn1Value) element).toByteArray());
			}
		} else if (tag != 5) {
			body.writeBytes((value == null ? "" : value.toString()).getBytes(StandardCharsets.ISO_8859_1));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int length = body.size();
		if (length > 255) {
			out.write(0x82);
			out.write(length >> 8);
		} else if (length > 127) {
			out.write(0x81);
		}
		out.write(length);
		out.writeBytes(body.toByteArray());
		return out.toByteArray();
	}

	private static void writeArc(ByteArrayOutputStream out, long arc) {
		for (int shift = (63 - Long.numberOfLeadingZeros(arc | 1)) / 7 * 7; shift > 0; shift -= 7) {
			out.write((int) (arc >> shift) & 0x7F | 0x80);
		}
		out.write((int) arc & 0x7F);
	}

	/**
	 * Reads one value, with all the values it holds, from the stream.
	 */
	public static Asn1Value decode(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		int tag = in.readUnsignedByte();
		int length = in.readUnsignedByte();
		if (length > 127) {
			int n = length & 0x7F;
			for (length = 0; n > 0; n--) {
				length = length << 8 | in.readUnsignedByte();
			}
		}
		// read as far as the stream goes: a length past its end fails without taking that memory
		byte[] body = in.readNBytes(length);
		if (body.length < length) {
			throw new EOFException();
		}
		if (tag == 2 || tag >= 0x40 && tag <= 0x43) {
			long v = length == 0 ? 0 : new BigInteger(body).longValue();
			return new Asn1Value(tag, tag == 2 ? v : v & 0xFFFFFFFFL);
		}
		if (tag == 5) {
			return new Asn1Value(5, null);
		}
		if (tag == 6) {
			StringBuilder oid = new StringBuilder();
			long arc = 0;
			for (byte b : body) {
				arc = arc << 7 | b & 0x7F;
				if (b < 0) {
					continue;
				}
				if (oid.length() == 0) {
					oid.append(Math.min(arc / 40, 2)).append('.').append(arc - Math.min(arc / 40, 2) * 40);
				} else {
					oid.append('.').append(arc);
				}
				arc = 0;
			}
			return new Asn1Value(new OID(oid.toString()));
		}
		if ((tag & 0x20) != 0) {
			Vector<Asn1Value> elements = new Vector<Asn1Value>();
			ByteArrayInputStream inner = new ByteArrayInputStream(body);
			while (inner.available() > 0) {
				elements.addElement(decode(inner));
			}
			return new Asn1Value(tag, elements);
		}
		return new Asn1Value(tag, new String(body, StandardCharsets.ISO_8859_1));
	}
}
