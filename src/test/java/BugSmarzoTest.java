import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class BugSmarzoTest {

    @Test
    void aPortThatCannotBeOpenedEndsTheRun() {
        // a file that is no serial line: the port does not open
        System.setProperty("port", "pom.xml");
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new BugSmarzo().run());
    }
}
