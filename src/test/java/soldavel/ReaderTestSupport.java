package soldavel;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import soldavel.i18n.I18n;

/** Makes test PDFs and drives a shown reader window with a Robot. */
abstract class ReaderTestSupport {

    /** Words of the fruit PDF, a page each: "apple" twice on page 1, once on pages 2 and 4. */
    static final String[][] FRUIT = {{"apple", "banana", "apple"}, {"cherry", "apple"}, {"grape"}, {"melon", "apple"}};
    /** Each word is set in 24 pt Helvetica at x = 100 pt, the first 650 pt above the page bottom, then every 60 pt lower. */
    static final float WORD_X = 100, FIRST_WORD_Y = 650, WORD_STEP = 60, WORD_SIZE = 24;

    /** Keeps PDFBox's font fallback warnings out of the test output. */
    private static final Logger PDFBOX_LOG = Logger.getLogger("org.apache.pdfbox");
    static { PDFBOX_LOG.setLevel(Level.SEVERE); }

    @TempDir File dir;
    PDFReaderFrame frame;
    final Robot robot = newRobot();

    @AfterEach void closeFrame() throws Exception {
        for (Window w : Window.getWindows()) onEdt(() -> { w.dispose(); return null; });
        onEdt(() -> { I18n.getInstance().setLanguage("English"); return null; });
    }

    private static Robot newRobot() {
        try { Robot r = new Robot(); r.setAutoDelay(30); return r; }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** The fruit PDF, with an outline "Chapter n" for each page and "Section 2.1" under chapter 2, when outline is set. */
    File fruitPdf(boolean outline) throws IOException {
        File f = new File(dir, outline ? "fruit.pdf" : "plain.pdf");
        try (PDDocument d = new PDDocument()) {
            PDDocumentOutline out = new PDDocumentOutline();
            for (int i = 0; i < FRUIT.length; i++) {
                PDPage p = new PDPage(PDRectangle.A4);
                d.addPage(p);
                try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
                    float y = FIRST_WORD_Y;
                    for (String w : FRUIT[i]) {
                        cs.beginText();
                        cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), WORD_SIZE);
                        cs.newLineAtOffset(WORD_X, y);
                        cs.showText(w);
                        cs.endText();
                        y -= WORD_STEP;
                    }
                }
                PDOutlineItem item = outlineItem("Chapter " + (i + 1), p);
                out.addLast(item);
                if (i == 1) item.addLast(outlineItem("Section 2.1", p));
            }
            if (outline) d.getDocumentCatalog().setDocumentOutline(out);
            d.save(f);
        }
        return f;
    }

    private static PDOutlineItem outlineItem(String title, PDPage page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        PDPageFitDestination dest = new PDPageFitDestination();
        dest.setPage(page);
        item.setDestination(dest);
        return item;
    }

    File brokenPdf() throws IOException {
        File f = new File(dir, "broken.pdf");
        Files.writeString(f.toPath(), "this is no PDF");
        return f;
    }

    /** Shows a new reader as the start does and waits until the file has loaded. */
    PDFReaderFrame open(File pdf) throws Exception {
        start(pdf.getPath());
        waitFor(() -> onEdt(() -> frame.getPdfDocument() != null && frame.getTitle().contains(pdf.getName())));
        waitForPageImage();
        return frame;
    }

    /** Runs the start with these arguments and waits for its window. */
    void start(String... args) throws Exception {
        Main.main(args);
        waitFor(() -> frameShown() != null);
        frame = frameShown();
    }

    private static PDFReaderFrame frameShown() {
        for (Frame f : Frame.getFrames()) if (f instanceof PDFReaderFrame && f.isShowing()) return (PDFReaderFrame) f;
        return null;
    }

    /** Waits until the last render asked for has been shown. */
    void waitForPageImage() throws Exception {
        waitFor(() -> onEdt(() -> ((Future<?>) get(frame.getPagePanel(), "pendingRender")).isDone()));
        waitFor(() -> onEdt(() -> get(frame.getPagePanel(), "currentImage") != null));
    }

    /** Clicks the middle of the page area, as a user does before using the keys. */
    void clickPage() throws Exception {
        click(frame.getScrollPane());
        waitFor(() -> onEdt(() -> frame.isFocused()));
    }

    void click(Component c) throws Exception {
        Point p = onEdt(() -> { Point at = c.getLocationOnScreen(); at.translate(c.getWidth() / 2, c.getHeight() / 2); return at; });
        robot.mouseMove(p.x, p.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    /** Presses the keys together, the first ones held as modifiers. */
    void keys(int... codes) {
        for (int c : codes) robot.keyPress(c);
        for (int i = codes.length - 1; i >= 0; i--) robot.keyRelease(codes[i]);
        robot.waitForIdle();
    }

    int currentPage() throws Exception { return onEdt(() -> frame.getPagePanel().getCurrentPage()); }

    String text(String labelField) throws Exception { return onEdt(() -> ((JLabel) get(frame, labelField)).getText()); }

    /** Waits for a shown dialog with that title, and returns it. */
    JDialog dialog(String title) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) found.set((JDialog) w);
            return found.get() != null;
        });
        return found.get();
    }

    /** The texts of the labels and buttons in a container. */
    static String texts(Container c) {
        StringBuilder sb = new StringBuilder();
        for (Component k : c.getComponents()) {
            if (k instanceof JLabel) sb.append(((JLabel) k).getText()).append('\n');
            if (k instanceof AbstractButton) sb.append(((AbstractButton) k).getText()).append('\n');
            if (k instanceof Container) sb.append(texts((Container) k));
        }
        return sb.toString();
    }

    static Object get(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static <T> T onEdt(Callable<T> job) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try { result.set(job.call()); } catch (Exception e) { error.set(e); }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    interface Check { boolean holds() throws Exception; }

    /** Polls for up to ten seconds. */
    static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(50);
        }
    }
}
