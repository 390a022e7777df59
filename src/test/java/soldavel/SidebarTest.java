/*
 * Checks the sidebar and the renderer behind it. Thumbnails and pages rendered at once on several
 * threads must match renders made on the test thread; the thumbnail tab opens and hides with its
 * toggle and a click goes to that page; a former document's thumbnails never overwrite the current
 * ones; and bookmarks list the outline indented with page numbers.
 */
package soldavel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;

class SidebarTest extends ReaderTestSupport {

    private static int[] pixels(BufferedImage img) {
        // All pixels as packed RGB ints, row by row, so two images compare with assertArrayEquals.
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    @Test void pagesAndThumbnailsRenderedAtOnceMatchThoseRenderedAlone() throws Exception {
        PDFDocument doc = new PDFDocument();
        doc.load(fruitPdf(false));
        // Three threads render four thumbnails and one page of the same document at once, for
        // twenty rounds so a rare mix-up shows; each result must equal a render made on the test
        // thread.
        ExecutorService pool = Executors.newFixedThreadPool(3);
        try {
            for (int round = 0; round < 20; round++) {
                List<Future<BufferedImage>> thumbs = new ArrayList<>();
                for (int p = 0; p < 4; p++) {
                    final int page = p;
                    thumbs.add(pool.submit(() -> doc.renderThumbnail(page, 160)));
                }
                Future<BufferedImage> big = pool.submit(() -> doc.renderPage(0, 1.5f));
                for (int p = 0; p < 4; p++)
                    assertArrayEquals(pixels(doc.renderThumbnail(p, 160)), pixels(thumbs.get(p).get()), "thumbnail " + p + " round " + round);
                assertArrayEquals(pixels(doc.renderPage(0, 1.5f)), pixels(big.get()));
            }
        } finally {
            pool.shutdown();
            doc.close();
        }
    }

    @Test void thumbnailsShowEachPageAndAClickGoesThere() throws Exception {
        open(fruitPdf(false));
        JToggleButton toggle = (JToggleButton) get(frame, "thumbnailBtn");
        onEdt(() -> { toggle.doClick(); return null; });
        JTabbedPane tabs = (JTabbedPane) get(frame, "sidebarTabs");
        // The toggle opens the sidebar with the split divider at 220 on the thumbnail tab, index
        // 0; toggling again puts the divider back at 0.
        assertEquals(220, onEdt(((JSplitPane) get(frame, "mainSplit"))::getDividerLocation));
        assertEquals(0, onEdt(tabs::getSelectedIndex));
        List<?> cells = (List<?>) get(get(frame, "thumbnailPanel"), "cells");
        assertEquals(4, cells.size());
        waitFor(() -> onEdt(() -> get(cells.get(3), "image") != null));
        BufferedImage last = (BufferedImage) get(cells.get(3), "image");
        assertTrue(pixels(last).length > 0);

        // Cell 2 is page index 2; only the clicked cell may be marked selected.
        click((JPanel) cells.get(2));
        waitFor(() -> currentPage() == 2);
        assertTrue((boolean) onEdt(() -> get(cells.get(2), "selected")));
        assertEquals(false, onEdt(() -> get(cells.get(0), "selected")));
        onEdt(() -> { toggle.doClick(); return null; });
        assertEquals(0, onEdt(((JSplitPane) get(frame, "mainSplit"))::getDividerLocation));
    }

    @Test void aThumbnailOfTheDocumentBeforeNeverLandsOnTheNextOne() throws Exception {
        File wide = new File(dir, "wide.pdf");
        try (PDDocument d = new PDDocument()) {
            // One landscape page, 842 wide by 595 tall, so its thumbnail is wider than tall,
            // unlike any page of the fruit PDF.
            d.addPage(new PDPage(new PDRectangle(842, 595)));
            d.save(wide);
        }
        PDFDocument before = new PDFDocument();
        before.load(wide);
        open(fruitPdf(false));
        ThumbnailPanel panel = (ThumbnailPanel) get(frame, "thumbnailPanel");
        List<?> cells = (List<?>) get(panel, "cells");
        // Holding the document's lock keeps its thumbnail rendering until the next document's
        // thumbnails are shown.
        synchronized (before) {
            onEdt(() -> { panel.loadThumbnails(before); panel.loadThumbnails(frame.getPdfDocument()); return null; });
            waitFor(() -> onEdt(() -> get(cells.get(3), "image") != null));
        }
        // Shutting the loader down and awaiting it lets any late thumbnail of the former document
        // finish before the first cell is checked.
        ExecutorService loader = (ExecutorService) get(panel, "thumbExecutor");
        loader.shutdown();
        assertTrue(loader.awaitTermination(10, TimeUnit.SECONDS));
        BufferedImage first = onEdt(() -> (BufferedImage) get(cells.get(0), "image"));
        assertTrue(first.getHeight() > first.getWidth(), "page 1 of the fruit PDF is upright");
        before.close();
    }

    @Test void bookmarksListTheOutlineIndentedWithPagesAndAClickGoesThere() throws Exception {
        open(fruitPdf(true));
        onEdt(() -> { ((JToggleButton) get(frame, "bookmarkBtn")).doClick(); return null; });
        assertEquals(1, onEdt(((JTabbedPane) get(frame, "sidebarTabs"))::getSelectedIndex));
        JPanel list = (JPanel) get(get(frame, "bookmarkPanel"), "listPanel");
        // Top-level rows start with "▸", the child with "  ·", each title followed by its page
        // number; Section 2.1 points to page 2 like its parent.
        assertEquals("▸ Chapter 1\n1  \n▸ Chapter 2\n2  \n  · Section 2.1\n2  \n▸ Chapter 3\n3  \n▸ Chapter 4\n4  \n", texts(list));
        JPanel section = (JPanel) list.getComponent(2);
        // Component 2 is the Section 2.1 row, indented further than the Chapter 2 row.
        assertTrue(section.getInsets().left > ((JPanel) list.getComponent(1)).getInsets().left);
        // Component 3 is Chapter 3, whose page has index 2.
        click((JPanel) list.getComponent(3));
        waitFor(() -> currentPage() == 2);
    }

    @Test void aDocumentWithoutOutlineSaysItHasNoBookmarks() throws Exception {
        open(fruitPdf(false));
        // Saved without outline, the list holds only the message.
        assertEquals("No bookmarks in this document\n", texts((JPanel) get(get(frame, "bookmarkPanel"), "listPanel")));
    }
}
