/*
 * Binds the reader's navigation, zoom, open, search and full-screen keys to methods of a
 * PDFReaderFrame. register puts each key into the root pane's maps, and bind wraps each frame
 * method as a Swing action.
 */
package soldavel;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/** Registers all keyboard shortcuts on the root frame */
public class KeyboardShortcutManager {

    public static void register(PDFReaderFrame frame) {
        JRootPane rp = frame.getRootPane();
        // The WHEN_IN_FOCUSED_WINDOW map makes these keys fire whichever component in the window
        // has focus.
        InputMap  im = rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap am = rp.getActionMap();

        bind(im, am, "prevPage",  KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,      0),           frame::goToPrevPage);
        bind(im, am, "nextPage",  KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,     0),           frame::goToNextPage);
        bind(im, am, "prevPgUp",  KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,   0),           frame::goToPrevPage);
        bind(im, am, "nextPgDn",  KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),           frame::goToNextPage);
        // First and last page need Ctrl here; the page panel's own key listener handles plain Home
        // and End while it has focus.
        bind(im, am, "firstPage", KeyStroke.getKeyStroke(KeyEvent.VK_HOME,      InputEvent.CTRL_DOWN_MASK), frame::goToFirstPage);
        bind(im, am, "lastPage",  KeyStroke.getKeyStroke(KeyEvent.VK_END,       InputEvent.CTRL_DOWN_MASK), frame::goToLastPage);
        bind(im, am, "zoomIn",    KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,    InputEvent.CTRL_DOWN_MASK), frame::zoomIn);
        // Main-keyboard and numeric-keypad keys reach the same method, but each needs its own
        // action name; zoomOut2 follows the same pattern.
        bind(im, am, "zoomIn2",   KeyStroke.getKeyStroke(KeyEvent.VK_ADD,       InputEvent.CTRL_DOWN_MASK), frame::zoomIn);
        bind(im, am, "zoomOut",   KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,     InputEvent.CTRL_DOWN_MASK), frame::zoomOut);
        bind(im, am, "zoomOut2",  KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,  InputEvent.CTRL_DOWN_MASK), frame::zoomOut);
        // Ctrl+0 resets to zoom 1, which renders at 96 dpi.
        bind(im, am, "zoom100",   KeyStroke.getKeyStroke(KeyEvent.VK_0,         InputEvent.CTRL_DOWN_MASK), () -> frame.setZoom(1f));
        bind(im, am, "open",      KeyStroke.getKeyStroke(KeyEvent.VK_O,         InputEvent.CTRL_DOWN_MASK), frame::openFileDialog);
        bind(im, am, "search",    KeyStroke.getKeyStroke(KeyEvent.VK_F,         InputEvent.CTRL_DOWN_MASK), frame::toggleSearch);
        bind(im, am, "fullScr",   KeyStroke.getKeyStroke(KeyEvent.VK_F11,       0),           frame::toggleFullScreen);
    }

    private static void bind(InputMap im, ActionMap am, String key, KeyStroke ks, Runnable action) {
        // The input map ties the keystroke to a name and the action map ties that name to the
        // action, so binding one name twice keeps only the last action.
        im.put(ks, key);
        am.put(key, new AbstractAction() {
            @Override public void actionPerformed(ActionEvent e) { action.run(); }
        });
    }
}
