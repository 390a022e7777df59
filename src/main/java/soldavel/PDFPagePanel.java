/*
 * Shows one PDF page at a time as a rendered image centred in a scrollable panel, with zoom,
 * quarter-turn rotation and search highlights drawn over it. Every change of document, page, zoom
 * or rotation goes through requestRender, which clears the current image, captures page, zoom and
 * rotation, and renders on one background thread. The finished image is handed back to the Swing
 * event thread and kept only if the page has not changed meanwhile; until then paintComponent
 * draws a placeholder, which turns into an error message when rendering fails. Key presses and
 * Ctrl+wheel zoom call back into the owning frame, and goToPage reports each page change to it.
 */
package soldavel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.printing.PDFPageable;

/** Scrollable panel that renders a single PDF page with zoom/rotate and search highlights */
public class PDFPagePanel extends JPanel implements Scrollable {

    /**
     * Null until setDocument; with no document the panel shows the drop-a-file placeholder, and
     * navigation, fitting and printing do nothing.
     */
    private PDFDocument    document;
    private int            currentPage   = 0;
    private float          zoom          = 1.0f;
    private int            rotation      = 0;  // 0,90,180,270
    /**
     * Null while a render is pending or has failed, or with no document; paintComponent then draws
     * the placeholder.
     */
    private BufferedImage  currentImage;
    /** Set when the current page could not be rendered. */
    private boolean        renderFailed;

    // Threading
    private final ExecutorService renderExecutor = Executors.newSingleThreadExecutor(r -> {
        // One daemon thread: renders run one after another in request order and never keep the
        // application alive on exit.
        Thread t = new Thread(r, "PDF-Renderer");
        t.setDaemon(true);
        return t;
    });
    /**
     * The latest render task, kept so a newer request can cancel it.
     */
    private Future<?> pendingRender;

    /**
     * Package-private and null until setOwner; each use of it checks for null first.
     */
    PDFReaderFrame owner;

    // Search highlights
    private List<Rectangle> searchHighlights = new ArrayList<>();

    public PDFPagePanel() {
        setBackground(PDFReaderFrame.CONTENT_BG);
        setOpaque(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // Size before any page arrives; each finished render replaces it with the image size plus
        // 40.
        setPreferredSize(new Dimension(800, 600));

        // Ctrl+wheel zoom
        addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Ctrl+wheel zooms: each notch up adds 0.1 zoom and each notch down subtracts 0.1,
                // with a floor of 0.1 here and a cap of 8 in setZoom. A plain wheel is handed on
                // to the parent, so the scroll pane scrolls.
                if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
                    float delta = e.getWheelRotation() < 0 ? 0.1f : -0.1f;
                    float newZoom = Math.max(0.1f, zoom + delta);
                    setZoom(newZoom);
                    if (owner != null) owner.updatePageField();
                    e.consume();
                } else getParent().dispatchEvent(SwingUtilities.convertMouseEvent(PDFPagePanel.this, e, getParent()));
            }
        });

        setFocusable(true);
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Returns without consuming, so keys pass on when no frame is attached.
                if (owner == null) return;
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_RIGHT, KeyEvent.VK_PAGE_DOWN ->
                        owner.goToNextPage();
                    case KeyEvent.VK_LEFT, KeyEvent.VK_PAGE_UP ->
                        owner.goToPrevPage();
                    case KeyEvent.VK_HOME ->
                        owner.goToFirstPage();
                    case KeyEvent.VK_END ->
                        owner.goToLastPage();
                    // Other keys are left unconsumed for the rest of Swing.
                    default -> { return; }
                }
                // Consumed, so neither the scroll pane nor a menu accelerator takes the key too.
                e.consume();
            }
        });
    }

    public void setOwner(PDFReaderFrame frame) { this.owner = frame; }

    // ── Public API ────────────────────────────────────────────────────────────
    public void setDocument(PDFDocument doc) {
        // Zoom carries over between documents, while page, rotation and highlights start over.
        this.document = doc;
        this.currentPage = 0;
        this.rotation = 0;
        this.searchHighlights.clear();
        currentImage = null;
        requestRender();
    }

    public void goToPage(int pageIndex) {
        if (document == null) return;
        // Index 12 in a 10-page document becomes 9, and a document with no pages gives 0.
        pageIndex = Math.max(0, Math.min(pageIndex, document.getPageCount() - 1));
        this.currentPage = pageIndex;
        this.searchHighlights.clear();
        requestRender();
        // The owner is told the clamped index, not the requested one.
        if (owner != null) owner.onPageChanged(currentPage);
    }

    public int getCurrentPage() { return currentPage; }
    public float getZoom()       { return zoom; }

    public void setZoom(float z) {
        zoom = Math.max(0.1f, Math.min(z, 8.0f));
        requestRender();
    }

    public void rotate(int degrees) {
        // Adding 360 before the modulo keeps a negative turn positive: rotation 0 turned by −90
        // gives 270.
        rotation = (rotation + degrees + 360) % 360;
        requestRender();
    }

    public void fitPage(int viewportHeight) {
        if (document == null) return;
        PDRectangle rect = document.getPageSize(currentPage);
        // A quarter turn stands the page's width upright, so the width is what must fit the
        // height.
        float h = (rotation == 90 || rotation == 270) ? rect.getWidth() : rect.getHeight();
        // Points become pixels at zoom 1 via 96/72, leaving 20 pixels spare: an A4 page (841.89
        // points, about 1122.5 pixels) in a 900-pixel viewport gives 880 / 1122.5 ≈ 0.78.
        setZoom((viewportHeight - 20) / (h * 96f / 72f));
    }

    public void fitWidth(int viewportWidth) {
        if (document == null) return;
        PDRectangle rect = document.getPageSize(currentPage);
        float w = (rotation == 90 || rotation == 270) ? rect.getHeight() : rect.getWidth();
        // Same sum across: an A4 page (595.28 points, about 793.7 pixels) in a 1000-pixel viewport
        // gives 980 / 793.7 ≈ 1.23.
        setZoom((viewportWidth - 20) / (w * 96f / 72f));
    }

    public void setSearchHighlights(List<Rectangle> rects) {
        // The caller's list itself is kept, and the next render request empties it; null stands
        // for no highlights.
        this.searchHighlights = (rects != null) ? rects : new ArrayList<>();
        repaint();
    }

    // ── Rendering ─────────────────────────────────────────────────────────────
    private void requestRender() {
        // cancel(false) only stops a task that has not started; a render already running finishes,
        // and its result is dropped on arrival if the page has changed.
        if (pendingRender != null && !pendingRender.isDone()) {
            pendingRender.cancel(false);
        }
        // Clearing the image shows the loading placeholder until the new render arrives. The
        // highlights go with it, since their pixels belong to the old image.
        currentImage = null;
        renderFailed = false;
        searchHighlights.clear();
        repaint();

        if (document == null) return;
        // Copied into finals so the task renders what was asked even if the fields change while it
        // waits.
        final int  page = currentPage;
        final float z   = zoom;
        final int  rot  = rotation;

        pendingRender = renderExecutor.submit(new Runnable() {
            @Override public void run() {
                try {
                    BufferedImage img = document.renderPage(page, z);
                    // Rendered unturned; the rotation is applied to the pixels afterwards.
                    if (rot != 0) img = rotateImage(img, rot);
                    final BufferedImage result = img;
                    // Fields read by painting and all Swing calls are touched only on the event
                    // thread, so the result is handed over there.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override public void run() {
                            if (currentPage == page) {
                                currentImage = result;
                                // The 40 pixels give a 20-pixel margin on each side, matching the
                                // 20-pixel top gap in paintComponent.
                                setPreferredSize(new Dimension(
                                        currentImage.getWidth()  + 40,
                                        currentImage.getHeight() + 40));
                                revalidate();
                                repaint();
                                // Scroll to top after load
                                JScrollPane sp = getScrollPane();
                                if (sp != null) {
                                    // Queued as a separate event behind this one, so the scroll
                                    // bar is reset after the new size has been set and
                                    // revalidation requested.
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override public void run() {
                                            sp.getVerticalScrollBar().setValue(0);
                                        }
                                    });
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Said in place of the loading message, with the reason in the status bar,
                    // unless the user has moved to another page since the request.
                    SwingUtilities.invokeLater(() -> {
                        if (currentPage != page) return;
                        renderFailed = true;
                        repaint();
                        if (owner != null) owner.setStatus(owner.getI18n().t("status_error", ex.getMessage()));
                    });
                }
            }
        });
    }

    private BufferedImage rotateImage(BufferedImage src, int degrees) {
        int w = src.getWidth(), h = src.getHeight();
        // A quarter turn swaps width and height; 180 keeps them.
        int nw = (degrees == 90 || degrees == 270) ? h : w;
        int nh = (degrees == 90 || degrees == 270) ? w : h;
        BufferedImage result = new BufferedImage(nw, nh, src.getType());
        Graphics2D g = result.createGraphics();
        g.transform(turn(w, h, nw, nh, degrees));
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return result;
    }

    /** Takes pixels of an unturned w×h image to the nw×nh image that rotateImage turns it into. */
    private static AffineTransform turn(int w, int h, int nw, int nh, int degrees) {
        // Turns the image about its own centre, then shifts it by half the size difference into
        // the swapped canvas: for 600×800 turned 90, the shift is (100, −100) and the source's
        // top-left corner lands at (800, 0), the top-right of the 800×600 result, a clockwise turn
        // on screen.
        AffineTransform t = AffineTransform.getTranslateInstance((nw - w) / 2.0, (nh - h) / 2.0);
        t.rotate(Math.toRadians(degrees), w / 2.0, h / 2.0);
        return t;
    }

    // ── Painting ──────────────────────────────────────────────────────────────
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        int panelW = getWidth(), panelH = getHeight();

        if (currentImage == null) {
            drawPlaceholder(g2, panelW, panelH);
            return;
        }

        int imgW = currentImage.getWidth(), imgH = currentImage.getHeight();
        // Centres the page, but never closer than 20 pixels to the top, so a page taller than the
        // panel starts 20 pixels down.
        int x = (panelW - imgW) / 2, y = (panelH - imgH) / 2;
        if (y < 20) y = 20;

        // Shadow
        g2.setColor(new Color(0, 0, 0, 60));
        // Translucent shadow offset 4 pixels down and right, drawn first so the page covers all
        // but its edge.
        g2.fillRect(x + 4, y + 4, imgW, imgH);

        // Page background
        g2.setColor(Color.WHITE);
        g2.fillRect(x, y, imgW, imgH);

        g2.drawImage(currentImage, x, y, null);

        // Search highlights
        if (!searchHighlights.isEmpty()) {
            // Highlight rectangles are in pixels of the unturned rendered image, relative to its
            // top-left corner, so they are turned as the image was.
            boolean quarter = rotation == 90 || rotation == 270;
            Graphics2D hg = (Graphics2D) g2.create();
            hg.setColor(new Color(255, 230, 0, 120));
            hg.translate(x, y);
            // Passing the unturned size and the shown size rebuilds the same turn rotateImage
            // used, after the translate moved the origin to the image's corner.
            hg.transform(turn(quarter ? imgH : imgW, quarter ? imgW : imgH, imgW, imgH, rotation));
            for (Rectangle r : searchHighlights) hg.fill(r);
            hg.dispose();
        }

        // Border
        g2.setColor(new Color(0, 0, 0, 80));
        // drawRect reaches one pixel beyond the image's right and bottom edges.
        g2.drawRect(x, y, imgW, imgH);
    }

    private void drawPlaceholder(Graphics2D g2, int w, int h) {
        if (document == null) {
            // No document loaded
            g2.setColor(new Color(0x44, 0x44, 0x44));
            int bx = w/2 - 160, by = h/2 - 80;
            g2.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
                    1, new float[]{8, 6}, 0));
            g2.drawRoundRect(bx, by, 320, 160, 16, 16);
            g2.setColor(new Color(0x88, 0x88, 0x88));
            g2.setFont(new Font("SansSerif", Font.BOLD, 18));
            String icon = "[PDF]";
            FontMetrics fm = g2.getFontMetrics();
            g2.drawString(icon, w/2 - fm.stringWidth(icon)/2, h/2 - 10);
            g2.setFont(new Font("SansSerif", Font.PLAIN, 13));
            String msg = "Glissez un PDF ici  ou  Ctrl+O pour ouvrir";
            fm = g2.getFontMetrics();
            g2.drawString(msg, w/2 - fm.stringWidth(msg)/2, h/2 + 25);
        } else {
            // Loading, or failed
            g2.setColor(new Color(0x88, 0x88, 0x88));
            g2.setFont(new Font("SansSerif", Font.PLAIN, 14));
            // renderFailed picks the error text over the loading text; both give the page
            // one-based.
            String msg = renderFailed ? "La page " + (currentPage + 1) + " n'a pas pu être affichée."
                    : "Chargement de la page " + (currentPage + 1) + "...";
            FontMetrics fm = g2.getFontMetrics();
            g2.drawString(msg, w/2 - fm.stringWidth(msg)/2, h/2);
        }
    }

    // ── Scrollable interface ──────────────────────────────────────────────────
    @Override public Dimension getPreferredScrollableViewportSize() { return getPreferredSize(); }
    /**
     * A scroll arrow or wheel notch moves 20 pixels.
     */
    @Override public int getScrollableUnitIncrement(Rectangle vr, int o, int d) { return 20; }
    @Override public int getScrollableBlockIncrement(Rectangle vr, int o, int d) {
        // A block scroll moves one view less 20 pixels, so 20 pixels of the previous view stay in
        // sight.
        return o == SwingConstants.VERTICAL ? vr.height - 20 : vr.width - 20;
    }
    /**
     * False keeps the panel at its preferred size, so the scroll pane shows scroll bars when the
     * page is larger than the view.
     */
    @Override public boolean getScrollableTracksViewportWidth() { return false; }
    @Override public boolean getScrollableTracksViewportHeight() { return false; }

    // ── Print ─────────────────────────────────────────────────────────────────
    public void print() {
        if (document == null) return;
        PrinterJob job = PrinterJob.getPrinterJob();
        // The whole PDFBox document goes to the print job, so pages print from the file, without
        // the panel's rotation or zoom.
        job.setPageable(new PDFPageable(document.getPDDocument()));
        // Printing starts only if the user confirms the dialog; a printer error is shown in a
        // message box.
        if (job.printDialog()) {
            try { job.print(); }
            catch (PrinterException ex) {
                JOptionPane.showMessageDialog(this, "Erreur d'impression:\n" + ex.getMessage(),
                        "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    // ── Helper ────────────────────────────────────────────────────────────────
    private JScrollPane getScrollPane() {
        // Climbs the parents to the nearest scroll pane, found directly or as a viewport's parent;
        // null when the panel is not inside one.
        Container p = getParent();
        while (p != null) {
            if (p instanceof JScrollPane) return (JScrollPane) p;
            if (p instanceof JViewport && p.getParent() instanceof JScrollPane)
                return (JScrollPane) p.getParent();
            p = p.getParent();
        }
        return null;
    }
}
