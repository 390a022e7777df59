/*
 * Checks search on the fruit PDF, which holds four "apple" hits: two on page 1 and one each on
 * pages 2 and 4. Enter, Shift+Enter and the bar's buttons step through them with wrap-around, and
 * the shown hit is checked by counting yellow pixels over its word in a painted copy of the panel.
 */
package soldavel;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class SearchTest extends ReaderTestSupport {

    private SearchBar bar;

    private void searchFor(String query) throws Exception {
        // Clicking the page focuses the frame so Ctrl+F reaches it; the query is typed only once
        // the search field has focus.
        clickPage();
        keys(VK_CONTROL, VK_F);
        bar = (SearchBar) get(frame, "searchBar");
        JTextField field = (JTextField) get(bar, "searchField");
        waitFor(() -> onEdt(field::isFocusOwner));
        onEdt(() -> { field.setText(query); return null; });
    }

    private String count() throws Exception { return onEdt(((JLabel) get(bar, "resultLabel"))::getText).trim(); }

    @Test void enterStepsOneHitForwardShiftEnterOneBackWrapping() throws Exception {
        open(fruitPdf(false));
        searchFor("apple");
        // Traced: Enter gives 1/4 on page index 0, Enter 2/4 still there, Enter 3/4 on index 1;
        // Shift+Enter gives 2/4, Previous twice 1/4 then wraps to 4/4, Next wraps to 1/4.
        keys(VK_ENTER);
        assertEquals("1 / 4", count());
        assertEquals(0, currentPage());
        keys(VK_ENTER);
        assertEquals("2 / 4", count());
        keys(VK_ENTER);
        assertEquals("3 / 4", count());
        assertEquals(1, currentPage());
        assertEquals("  Result 3 of 4 (page 2)", text("statusLabel"));
        keys(VK_SHIFT, VK_ENTER);
        assertEquals("2 / 4", count());
        onEdt(() -> { ((JButton) get(bar, "prevBtn")).doClick(); return null; });
        onEdt(() -> { ((JButton) get(bar, "prevBtn")).doClick(); return null; });
        assertEquals("4 / 4", count());
        assertEquals(3, currentPage());
        onEdt(() -> { ((JButton) get(bar, "nextBtn")).doClick(); return null; });
        assertEquals("1 / 4", count());
        keys(VK_ESCAPE);
        assertFalse(onEdt(bar::isVisible));
    }

    @Test void aQueryWithoutHitSaysSo() throws Exception {
        open(fruitPdf(false));
        searchFor("kiwi");
        keys(VK_ENTER);
        assertEquals("No result", count());
        assertEquals(0, currentPage());
    }

    /** Yellowish pixels where the n-th word of the page was set, in the painted panel at the given zoom, the page turned a quarter right when turned is set. */
    private int yellowOverWord(int wordIndex, float zoom, boolean turned) throws Exception {
        return onEdt(() -> {
            PDFPagePanel panel = frame.getPagePanel();
            BufferedImage page = (BufferedImage) get(panel, "currentImage");
            BufferedImage shot = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
            panel.paint(shot.createGraphics());
            // Pixels per PDF point at 96 pixels and 72 points per inch; at zoom 1.5 this is 2.
            float s = 96 * zoom / 72;
            // The test expects the page image centred across and at least 20 pixels from the top.
            int x0 = (panel.getWidth() - page.getWidth()) / 2, y0 = Math.max(20, (panel.getHeight() - page.getHeight()) / 2);
            int left = Math.round(WORD_X * s);
            // PDF y counts up from the bottom of the 842 pt A4 page, image y down from its top: at
            // zoom 1.5, word 2 has baseline (842 - 650 + 120) * 2 = 624.
            int baseline = Math.round((842 - FIRST_WORD_Y + wordIndex * WORD_STEP) * s);
            int yellow = 0;
            // The box is 50 pt wide and 14 pt tall above the baseline, 100 by 28 = 2800 pixels at
            // zoom 1.5, so over 500 yellow ones mark a highlight.
            for (int x = left; x < left + Math.round(50 * s); x++)
                for (int y = baseline - Math.round(14 * s); y < baseline; y++) {
                    // A quarter turn right takes (x, y) of the unturned page to (width - 1 - y, x).
                    int rgb = turned ? shot.getRGB(x0 + page.getWidth() - 1 - y, y0 + x) : shot.getRGB(x0 + x, y0 + y);
                    int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
                    if (r > 200 && g > 190 && b < 170) yellow++;
                }
            return yellow;
        });
    }

    @Test void theShownHitIsHighlightedOnItsPageAtTheCurrentZoom() throws Exception {
        open(fruitPdf(false));
        onEdt(() -> { frame.setZoom(1.5f); return null; });
        searchFor("apple");
        keys(VK_ENTER);
        // The second Enter shows hit 2, the last apple on page 1, word index 2.
        keys(VK_ENTER);
        waitForPageImage();
        assertTrue(yellowOverWord(2, 1.5f, false) > 500, "second apple of page 1 highlighted");
        assertEquals(0, yellowOverWord(0, 1.5f, false), "first apple no longer highlighted");
        keys(VK_ENTER);
        waitForPageImage();
        assertTrue(yellowOverWord(1, 1.5f, false) > 500, "apple of page 2 highlighted");
        onEdt(() -> { frame.goToNextPage(); frame.goToPrevPage(); return null; });
        waitForPageImage();
        assertEquals(0, yellowOverWord(1, 1.5f, false), "cleared by moving away");
        // After the turn, Enter moves from hit 3 to hit 4, the apple at word index 1 of page 4,
        // read through the turned mapping.
        onEdt(() -> { frame.rotateRight(); return null; });
        keys(VK_ENTER);
        waitForPageImage();
        assertTrue(yellowOverWord(1, 1.5f, true) > 500, "apple of page 4 highlighted on the turned page");
    }
}
