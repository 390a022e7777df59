/*
 * Drives the reader window with robot keystrokes, mouse-wheel events and direct frame calls to
 * check zoom, scrolling, rotation and full-screen behaviour. Each test opens the same PDF, then
 * reads window state on the event dispatch thread through onEdt, so assertions see values Swing
 * has already settled. Zoom is compared as a float within 0.001.
 */
package soldavel;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JScrollBar;

import org.junit.jupiter.api.Test;

class ViewTest extends ReaderTestSupport {

    /**
     * Reads the page panel's zoom on the event thread, where Swing state is read.
     */
    private float zoom() throws Exception { return onEdt(() -> frame.getPagePanel().getZoom()); }

    @Test void zoomKeysListAndFits() throws Exception {
        open(fruitPdf(false));
        clickPage();
        // Each zoom key step changes zoom by 0.1, so one zoom-in from 1.0 gives 1.1, and two
        // zoom-outs from there bring it to 0.9.
        keys(VK_CONTROL, VK_EQUALS);
        assertEquals(1.1f, zoom(), 0.001f);
        keys(VK_CONTROL, VK_SUBTRACT);
        keys(VK_CONTROL, VK_MINUS);
        assertEquals(0.9f, zoom(), 0.001f);
        keys(VK_CONTROL, VK_0);
        assertEquals(1f, zoom(), 0.001f);
        robot.keyPress(VK_CONTROL);
        // A negative wheel rotation with Control held zooms in, so two notches from 1.0 give 1.2.
        robot.mouseWheel(-2);
        robot.keyRelease(VK_CONTROL);
        robot.waitForIdle();
        assertEquals(1.2f, zoom(), 0.001f);

        @SuppressWarnings("unchecked")
        JComboBox<String> combo = (JComboBox<String>) get(frame, "zoomCombo");
        onEdt(() -> { combo.setSelectedItem("150%"); return null; });
        assertEquals(1.5f, zoom(), 0.001f);
        int viewWidth = onEdt(() -> { combo.setSelectedItem("Fit width"); return frame.getScrollPane().getViewport().getWidth(); });
        // Fit width divides the viewport width less 20 pixels by the page width in pixels, 595.28
        // points at 96/72 pixels per point, about 793.7; a viewport 814 pixels wide gives a zoom
        // of about 1.0. Fit page does the same with the 841.89-point height.
        assertEquals((viewWidth - 20) / (595.28f * 96 / 72), zoom(), 0.001f);
        int viewHeight = onEdt(() -> { combo.setSelectedItem("Fit page"); return frame.getScrollPane().getViewport().getHeight(); });
        assertEquals((viewHeight - 20) / (841.89f * 96 / 72), zoom(), 0.001f);
    }

    @Test void plainWheelAndScrollBarScrollALargePage() throws Exception {
        open(fruitPdf(false));
        clickPage();
        JScrollBar bar = frame.getScrollPane().getVerticalScrollBar();
        // The page must overflow the viewport first, otherwise the wheel would have nothing to
        // scroll.
        assertTrue(onEdt(bar::getMaximum) > onEdt(bar::getVisibleAmount), "page taller than the view");
        robot.mouseWheel(3);
        robot.waitForIdle();
        waitFor(() -> onEdt(bar::getValue) > 0);
        // A wheel without Control must scroll the page and leave zoom at 1.
        assertEquals(1f, zoom(), 0.001f);
        onEdt(() -> { bar.setValue(0); return null; });
        assertEquals(0, onEdt(() -> frame.getScrollPane().getViewport().getViewPosition().y));
    }

    @Test void rotationTurnsThePage() throws Exception {
        open(fruitPdf(false));
        Dimension upright = onEdt(frame.getPagePanel()::getPreferredSize);
        onEdt(() -> { frame.rotateRight(); return null; });
        waitForPageImage();
        Dimension turned = onEdt(frame.getPagePanel()::getPreferredSize);
        assertEquals(upright.width, turned.height);
        assertEquals(upright.height, turned.width);
        // Two left turns from the right-turned page reach the opposite quarter turn, which has the
        // same swapped size.
        onEdt(() -> { frame.rotateLeft(); frame.rotateLeft(); return null; });
        waitForPageImage();
        assertEquals(turned, onEdt(frame.getPagePanel()::getPreferredSize));
    }

    private static Window fullScreenWindow() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getFullScreenWindow();
    }

    @Test void f11TogglesFullScreen() throws Exception {
        open(fruitPdf(false));
        clickPage();
        keys(VK_F11);
        // Waits for the frame to show again before reading the full-screen window and decoration
        // state.
        waitFor(() -> onEdt(frame::isShowing));
        assertSame(frame, onEdt(ViewTest::fullScreenWindow));
        assertTrue(onEdt(frame::isUndecorated));
        clickPage();
        keys(VK_F11);
        waitFor(() -> onEdt(frame::isShowing));
        assertNull(onEdt(ViewTest::fullScreenWindow));
    }
}
