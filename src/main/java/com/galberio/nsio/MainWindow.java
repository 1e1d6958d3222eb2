package com.galberio.nsio;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import com.galberio.data.VirtualVUps;

/**
 * Reads a unit on a serial line: args are the port (a device path, NET:host or USB) and the
 * protocol (GPSER, SENTR or SISER). The decoders write into vUps; every five seconds the values
 * that differ from a new VirtualVUps are printed.
 */
public class MainWindow {

    public static VirtualVUps vUps = new VirtualVUps();

    public static void main(String[] args) throws Exception {
        Protocol protocol = args[1].equals("SENTR") ? new SENTR(args[0], System.err)
                : args[1].equals("SISER") ? new SISER(args[0], System.err) : new GPSER(args[0], System.err);
        protocol.connect();
        VirtualVUps blank = new VirtualVUps();
        for (;;) {
            Thread.sleep(5000);
            StringBuilder values = new StringBuilder("--- UPS values");
            for (Field field : VirtualVUps.class.getFields()) {
                String value = text(field.get(vUps));
                if (!value.equals(text(field.get(blank))))
                    values.append("\n").append(field.getName()).append(" = ").append(value);
            }
            System.out.println(values);
        }
    }

    /**
     * Arrays with their items, lists by their size, the calendar as a date.
     */
    private static String text(Object value) {
        if (value instanceof Vector)
            return ((Vector<?>) value).size() + " items";
        if (value instanceof Calendar)
            return ((Calendar) value).getTime().toString();
        String text = Arrays.deepToString(new Object[] {value});
        return text.substring(1, text.length() - 1);
    }
}
