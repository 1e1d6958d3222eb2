package TorvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TorvaVio_2Test {

    @Test
    void formIsBuiltWithItsImages() {
        TorvaVio_2 form = new TorvaVio_2();
        // the constructor stops at the first missing image: the send button comes last
        assertEquals("Invia", ((javax.swing.JButton) form.getContentPane().getComponent(4)).getText());
        form.dispose();
    }
}
