import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** The PnP line toggles on a port that does not open (in a JVM of its own: the terminal is kept). */
class ProvaPNPTest {

    @Test
    void aLineThatCannotBeSetKeepsItsState() {
        ProvaPNP.setPortName("target/ttyPNPmissing");
        assertFalse(ProvaPNP.toggleRts());
        assertFalse(ProvaPNP.toggleDtr());
    }
}
