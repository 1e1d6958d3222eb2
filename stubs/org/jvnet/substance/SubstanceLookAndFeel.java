/*
 * Stand-in for the old Substance look and feel (the version with setCurrentTheme(String) is not
 * served by any registry). It is no look and feel: UpsApp finds it unsupported and disables its
 * menu item, and setting its theme does nothing.
 */
package org.jvnet.substance;

public class SubstanceLookAndFeel {

    public static void setCurrentTheme(String themeClassName) {
    }
}
