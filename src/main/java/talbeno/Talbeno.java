package talbeno;

/**
 * One network card of the card manager's list.
 */
public class Talbeno {

    String ip;
    String mac;
    String name;
    String version;
    String latitude;
    String longitude;
    String statusMessage;
    /** 0 unknown, 1 unreachable, 2 reachable */
    int status;
    int progress;
    boolean selected;
}
