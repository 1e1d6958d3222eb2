/*
 * Builds a one-page A5 license certificate as a PDF with iText and echoes the license details to
 * the console. The byte at index 6 of lic selects both the certificate image and whether the
 * license is time-limited. The first letter of the key selects the product image. Images are added
 * through the document flow or at absolute positions, while text is drawn straight onto the
 * writer's content layer at fixed coordinates. The layout therefore depends on those numbers and
 * on the image files in the working directory.
 */
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;

public class Premium 
{
    
    /**
     * Writes License.pdf in the working directory, replacing any existing file. lic[6] selects the
     * license type, and year is inserted into the expiry sentence for limited types.
     */
    public static void generateLicense(String company, String name, String key, int year, byte lic[])
    {		
            System.out.println("PowerNETGuard licence type: " + (char) lic[6]+"\r\n\r\n");
            System.out.println(company+" - "+name);
            System.out.println(new String(lic));
            
            // Get the graphic according to license type
            String certificato = null;
            // The values are compared as character codes. Any other value leaves certificato null.
            switch(lic[6])
            {
                    case 65:
                            certificato = "certificato-ultimate.png";
                            break;
                    case 80:
                            certificato = "certificato-premium.png";
                            break;
                    case 69:
                            certificato = "certificato-unlimited.png";
                            break;
                    case 85:
                            certificato = "certificato-enterprise.png";
                            break;
            }
            boolean limited = false;
            // Only the types mapped to the premium and enterprise images are time-limited; every
            // other value gets the no-expiry sentence.
            if (lic[6] == 80 || lic[6] == 85) limited = true;

            // PDF Stuff
            Document document = new Document();		
            try 
            {
                    document.setPageSize(PageSize.A5);
                    // The writer must be bound to the document before open(), and the later
                    // getDirectContent call draws through this writer.
                    PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream("License.pdf"));
                    document.open();
                    // Write license type...
                    Image img = Image.getInstance(certificato);
                    img.scalePercent(20);
                    document.add(img);
                    // ... and product type
                    Image img2 = Image.getInstance("Riello_UPS.JPG");
                    // Only one of these checks can match. With no match, the default product image
                    // stays, and all images are loaded relative to the working directory.
                    if (key.startsWith("A")) img2 = Image.getInstance("AROS.jpg");
                    if (key.startsWith("N")) img2 = Image.getInstance("Neutro.jpg");
                    img2.setAlignment(Image.RIGHT);
                    img2.scalePercent(10);
                    // The position is in points from the bottom-left corner, so the image's place
                    // does not depend on the flow after the certificate image.
                    img2.setAbsolutePosition(235,100);
                    document.add(img2);
                    // Write name, company, key...
                    PdfContentByte pdfContentByte = writer.getDirectContent();
                    // These are standard fonts in CP1252 encoding that are not embedded, so the
                    // PDF viewer supplies them.
                    BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
                    BaseFont bf2 = BaseFont.createFont(BaseFont.COURIER, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
                    // Every showTextAligned call must fall between beginText and endText. Labels
                    // go at x 70 and values at x 150, on rows 20 points apart (y 350, 330 and
                    // 310).
                    pdfContentByte.beginText();
                    pdfContentByte.setFontAndSize(bf, 12);
                    pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Name:", 70, 350, 0);
                    pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Company:", 70, 330, 0);
                    pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Product key:", 70, 310, 0);
                    pdfContentByte.setFontAndSize(bf2, 12);
                    pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, name, 150, 350, 0);
                    pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, company, 150, 330, 0);
                    pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, new String(lic), 150, 310, 0);
                    // Small text
                    bf = BaseFont.createFont(BaseFont.TIMES_ROMAN, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
                    pdfContentByte.setFontAndSize(bf, 6);
                    pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "This license grants a non-exclusive, non-transferable right to use the software.", 70, 220, 0);
                    pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Important: do not lose your Product Key. Keep the license in a safe place.", 70, 210, 0);
                    // The fine-print lines are 10 points apart, at y 220, 210 and 200. For a
                    // limited license, year is written straight into the sentence.
                    if (limited)
                            pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "This license must be used during "+year+" and will expire 1 year after registration.", 70, 200, 0);
                    else
                            pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "This license will not expire.", 70, 200, 0);
                    pdfContentByte.endText();

                    Image img3 = Image.getInstance("certificate.png");
                    img3.setAbsolutePosition(80f,80f);
                    img3.setAlignment(Image.LEFT);
                    img3.scalePercent(50);
                    document.add(img3);
            }
            catch(DocumentException de)	
            {
                    System.err.println(de.getMessage());
            }
            catch(IOException ioe) 
            {
                    System.err.println(ioe.getMessage());
            }
            // This runs after either caught exception as well, so close is reached whichever step
            // failed.
            document.close();
            
    }

}
