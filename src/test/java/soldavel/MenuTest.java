/*
 * Drives the menus of a shown reader: File and Go items without a document, the go-to-page prompt,
 * printing, the help items and About box, and File Quit in a separate Java process. Items are
 * clicked by text, and the dialogs they open are found by title.
 */
package soldavel;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

class MenuTest extends ReaderTestSupport {

    /** Clicks the menu item with that text, as a user does, leaving its action to run on its own. */
    private void menu(int menuIndex, String item) throws Exception {
        onEdt(() -> {
            JMenu m = frame.getJMenuBar().getMenu(menuIndex);
            for (Component c : m.getMenuComponents())
                if (c instanceof AbstractButton && item.equals(((AbstractButton) c).getText()))
                    javax.swing.SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
            return null;
        });
    }

    /** Clicks the button with that text in the container. */
    private static void press(Container c, String text) throws Exception {
        AbstractButton button = onEdt(() -> find(c, text));
        onEdt(() -> { button.doClick(); return null; });
    }

    /**
     * Depth-first in component order: the first button with exactly that text wins, and null comes
     * back when none matches.
     */
    private static AbstractButton find(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
            AbstractButton inside = k instanceof Container ? find((Container) k, text) : null;
            if (inside != null) return inside;
        }
        return null;
    }

    @Test void withoutADocumentPrintAndGoToPageSaySo() throws Exception {
        start();
        assertEquals("No document", text("fileNameLabel"));
        // Each pair holds the menu's index on the bar and the item's text: File is index 0, the
        // menu with Go to page index 2.
        for (String[] item : new String[][] {{"0", "Print..."}, {"2", "Go to page..."}}) {
            menu(Integer.parseInt(item[0]), item[1]);
            JDialog message = dialog("No document");
            assertTrue(texts(message).contains("Open a PDF document first."));
            onEdt(() -> { message.dispose(); return null; });
        }
    }

    @Test void goToPageAsksForANumber() throws Exception {
        open(fruitPdf(false));
        clickPage();
        keys(VK_CONTROL, VK_G);
        JDialog ask = dialog("Go to page");
        assertTrue(texts(ask).contains("Page number (1 - 4):"));
        // The prompt is answered by setting the option pane's input value before disposing it; "3"
        // means page index 2, as pages count from 0.
        onEdt(() -> { ((JOptionPane) ask.getContentPane().getComponent(0)).setInputValue("3"); ask.dispose(); return null; });
        waitFor(() -> currentPage() == 2);
        assertEquals("3", onEdt(((javax.swing.JTextField) get(frame, "pageField"))::getText));
    }

    @Test void printSendsTheWholeDocumentToTheChosenPrinter() throws Exception {
        assumeTrue(PrintServiceLookup.lookupPrintServices(null, null).length > 0, "a printer is set up");
        File out = new File(System.getProperty("user.home"), "PDF");
        File[] before = out.listFiles();
        open(fruitPdf(false));
        menu(0, "Print...");
        JDialog print = dialog("Print");
        press(print, "Print");
        // Waits until the home PDF folder holds more files than before; a missing folder counts as
        // zero.
        waitFor(() -> out.listFiles() != null && out.listFiles().length > (before == null ? 0 : before.length));
        File printed = null;
        for (File f : out.listFiles()) if (printed == null || f.lastModified() > printed.lastModified()) printed = f;
        // A file can appear in the folder before its writing ends, hence the pause; the newest
        // file must then hold all four pages.
        Thread.sleep(1000);
        try (PDDocument d = Loader.loadPDF(printed)) { assertEquals(4, d.getNumberOfPages()); }
    }

    @Test void helpLinksCarryTheLanguageAndAboutCloses() throws Exception {
        // Runs only where the desktop cannot browse; each help item is then expected to open a
        // dialog titled as the item, holding its address with the English language code.
        assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE), "no browser here");
        open(fruitPdf(false));
        String[][] links = {{"Online help", "help"}, {"Forum", "forum"}, {"Tutorials", "tutorials"}};
        for (String[] link : links) {
            menu(5, link[0]);
            JDialog shown = dialog(link[0]);
            assertTrue(texts(shown).contains("https://" + link[1] + ".acmesoft.example/?SOFTWARE=JP0&LANGUAGE=en"));
            onEdt(() -> { shown.dispose(); return null; });
        }
        menu(5, "About");
        JDialog about = dialog("About SoldaVel");
        assertTrue(texts(about).contains("Keyboard shortcuts:"));
        press(about, "Close");
        assertFalse(onEdt(about::isShowing));
    }

    @Test void fileQuitEndsTheProgram() throws Exception {
        // A separate JVM on this test's class path, since quitting ends the whole process.
        Process reader = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "soldavel.Main").inheritIO().start();
        try {
            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            int x = screen.x + screen.width / 2, y = screen.y + screen.height / 2 + 200;
            // Waits until the new window's content background shows 200 pixels below the screen
            // centre, then clicks there to focus it.
            waitFor(() -> robot.getPixelColor(x, y).equals(PDFReaderFrame.CONTENT_BG));
            robot.mouseMove(x, y);
            robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
            // Expected path: F10 opens the first menu, Up wraps to its last item, Enter chooses
            // it; the process must end within ten seconds with exit code 0.
            keys(VK_F10);
            keys(VK_UP);
            keys(VK_ENTER);
            assertTrue(reader.waitFor(10, TimeUnit.SECONDS));
            assertEquals(0, reader.exitValue());
        } finally {
            // Kills the process if it is still alive after a failed check.
            reader.destroyForcibly();
        }
    }
}
