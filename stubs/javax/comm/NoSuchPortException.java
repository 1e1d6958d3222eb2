/*
 * Stand-in for the javax.comm serial API (not served by any registry).
 */
package javax.comm;

public class NoSuchPortException extends Exception {
}
