/*
 * Stand-in for the javax.comm serial API (not served by any registry): an opened port.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort {

    protected final String name;

    protected CommPort(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void close();
}
