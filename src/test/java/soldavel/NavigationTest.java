/*
 * Checks page movement in a shown reader: each paging key moves exactly one step or to an end,
 * also after a toolbar click; the page field jumps, clamps and restores; and a page that fails to
 * render reports its error.
 */
package soldavel;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;

class NavigationTest extends ReaderTestSupport {

    private void stepsTo(int page, int... keys) throws Exception {
        keys(keys);
        waitFor(() -> currentPage() == page);
        // The wait passes as soon as the page is reached; the pause and second check catch a key
        // that moves one step further.
        Thread.sleep(300);
        assertEquals(page, currentPage(), "one step, not two");
    }

    @Test void everyPageKeyMovesOneStepAlsoAfterAToolbarClick() throws Exception {
        open(fruitPdf(false));
        clickPage();
        // Pages count from 0. From page 0: Right 1, Page Down 2, Left 1, Page Up 0, Left stays 0,
        // Ctrl+Right 1, Ctrl+End 3, Right stays 3, Ctrl+Left 2, Ctrl+Home 0.
        stepsTo(1, VK_RIGHT);
        stepsTo(2, VK_PAGE_DOWN);
        stepsTo(1, VK_LEFT);
        stepsTo(0, VK_PAGE_UP);
        stepsTo(0, VK_LEFT);
        stepsTo(1, VK_CONTROL, VK_RIGHT);
        stepsTo(3, VK_CONTROL, VK_END);
        stepsTo(3, VK_RIGHT);
        stepsTo(2, VK_CONTROL, VK_LEFT);
        stepsTo(0, VK_CONTROL, VK_HOME);

        // After a click on a toolbar button the same keys must still move only one step.
        click((JButton) get(frame, "btnLast"));
        waitFor(() -> currentPage() == 3);
        stepsTo(2, VK_LEFT);
        click((JButton) get(frame, "btnNext"));
        waitFor(() -> currentPage() == 3);
        stepsTo(2, VK_PAGE_UP);
    }

    @Test void pageFieldGoesToTheTypedPageAndRestoresOtherText() throws Exception {
        open(fruitPdf(false));
        JTextField field = (JTextField) get(frame, "pageField");
        onEdt(() -> { field.setText("3"); field.postActionEvent(); return null; });
        assertEquals(2, currentPage());
        assertEquals("  Page 3 of 4", text("statusLabel"));
        // 9 is past the four pages, so the last page, index 3, is shown; text that is no number
        // gives way to the current page, 4.
        onEdt(() -> { field.setText("9"); field.postActionEvent(); return null; });
        assertEquals(3, currentPage());
        onEdt(() -> { field.setText("two"); field.postActionEvent(); return null; });
        assertEquals("4", onEdt(field::getText));
    }

    @Test void aPageThatCannotBeRenderedSaysSoInsteadOfLoadingForever() throws Exception {
        File f = new File(dir, "damaged.pdf");
        try (PDDocument d = new PDDocument()) {
            d.addPage(new PDPage());
            // Too large for any page image, so PDFBox refuses to render it.
            d.addPage(new PDPage(new PDRectangle(200000, 200000)));
            d.save(f);
        }
        open(f);
        onEdt(() -> { frame.goToNextPage(); return null; });
        waitFor(() -> text("statusLabel").startsWith("  Error: Maximum size of image exceeded"));
        assertTrue((boolean) onEdt(() -> get(frame.getPagePanel(), "renderFailed")));
        // Going back renders page 1 successfully, which must clear the failure flag.
        onEdt(() -> { frame.goToPrevPage(); return null; });
        waitForPageImage();
        assertEquals(false, onEdt(() -> get(frame.getPagePanel(), "renderFailed")));
    }
}
