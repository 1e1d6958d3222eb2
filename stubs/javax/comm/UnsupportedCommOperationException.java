/*
 * Stand-in for the javax.comm serial API (not served by any registry).
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
}
