/*
 * Starts the reader with the outlined fruit PDF as argument and checks that title, file name, page
 * count and status show its name and four pages.
 */
package soldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class MainTest extends ReaderTestSupport {

    @Test void startWithAPathShowsThatFileWithItsPageCount() throws Exception {
        File pdf = fruitPdf(true);
        open(pdf);
        assertTrue(onEdt(frame::getTitle).endsWith("fruit.pdf"));
        assertEquals("fruit.pdf  ", text("fileNameLabel"));
        assertEquals(" / 4 ", text("pageCountLabel"));
        assertEquals("  Page 1 of 4", text("statusLabel"));
    }
}
