/*
 * Generates a licence certificate in a separate Java process and checks that the text of its first
 * page holds the name, company and key it was given.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

class PremiumTest {

    /** Writes the certificate in the working folder it is started in (run/, beside its images). */
    public static void main(String[] args) {
        // Writes License.pdf into the working folder of the process it runs in.
        Premium.generateLicense("Example Company", "Ann Example", "SAMPLEPTEXT", 2030, "SAMPLEPTEXT".getBytes());
    }

    @Test
    void pdfHoldsNameCompanyAndKey() throws Exception {
        File pdf = new File("run/License.pdf");
        // The file is deleted before the run, so one left by an earlier run cannot pass, and
        // deleted again after it is read.
        pdf.delete();
        // The child uses the same Java and class path with run/ as its working folder, so the
        // generator finds its images and the PDF lands in run/.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "PremiumTest").directory(new File("run")).inheritIO().start();
        assertEquals(0, process.waitFor());
        String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        pdf.delete();
        assertTrue(text.contains("Ann Example") && text.contains("Example Company") && text.contains("SAMPLEPTEXT"), text);
    }
}
