/*
 * Shows one clickable cell per page of the PDF in a vertical scrolling column and renders the page
 * images on a two-thread background pool. loadThumbnails rebuilds the cells, queues one render per
 * page and hands each finished image back through SwingUtilities.invokeLater to the cell it was
 * made for. The cells list and selectedIndex tie page numbers to cells: highlightPage moves the
 * selection and scrolls to it, while a click on a cell asks the owner to go to that page. Each
 * cell paints its image scaled into a 120 by 160 box, or a gray placeholder until the image
 * arrives, with the 1-based page number below.
 */
package soldavel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * A side panel that displays page thumbnails in a vertical scrollable list.
 * Clicking a thumbnail navigates to that page.
 * The current page thumbnail is highlighted.
 */
public class ThumbnailPanel extends JPanel {

    private static final int THUMB_WIDTH  = 120;
    /**
     * Also passed to renderThumbnail as the target height, and cells are 32 px taller than this to
     * leave room for the page number.
     */
    private static final int THUMB_HEIGHT = 160;
    private static final int THUMB_GAP    = 10;

    private final PDFReaderFrame owner;
    private final JPanel         listPanel;
    private final JScrollPane    scrollPane;
    /**
     * Position in this list equals the page index, which highlightPage relies on.
     */
    private final List<ThumbCell> cells = new ArrayList<>();
    private int selectedIndex = 0;

    // Thread pool for loading thumbnails in background
    private final ExecutorService thumbExecutor =
        Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "Thumb-Loader");
            t.setDaemon(true); return t;
        });

    public ThumbnailPanel(PDFReaderFrame owner) {
        this.owner = owner;
        setLayout(new BorderLayout());
        setBackground(PDFReaderFrame.SIDEBAR_BG);

        listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.setBackground(PDFReaderFrame.SIDEBAR_BG);
        listPanel.setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 0));

        scrollPane = new JScrollPane(listPanel);
        scrollPane.setBackground(PDFReaderFrame.SIDEBAR_BG);
        scrollPane.getViewport().setBackground(PDFReaderFrame.SIDEBAR_BG);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getVerticalScrollBar().setUnitIncrement(12);

        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Builds thumbnail cells for every page and starts background rendering.
     */
    public void loadThumbnails(PDFDocument doc) {
        // Renders still queued from an earlier load keep running, but they only ever set images on
        // that load's discarded cells.
        listPanel.removeAll();
        cells.clear();
        selectedIndex = 0;

        // Revalidating even with no document makes the emptied list show at once.
        if (doc == null) { listPanel.revalidate(); listPanel.repaint(); return; }

        int count = doc.getPageCount();
        for (int i = 0; i < count; i++) {
            ThumbCell cell = new ThumbCell(i);
            cells.add(cell);
            listPanel.add(cell);
            // A strut follows every cell, including the last, to space them THUMB_GAP pixels
            // apart.
            listPanel.add(Box.createVerticalStrut(THUMB_GAP));
        }
        listPanel.revalidate();
        listPanel.repaint();

        // Load thumbnails in background
        for (int p = 0; p < count; p++) {
            final int idx = p;
            final ThumbCell cell = cells.get(idx);
            // Tasks are queued in page order but finish in any order across the two threads; a
            // failed render leaves that cell on its placeholder.
            thumbExecutor.submit(() -> {
                try {
                    BufferedImage img = doc.renderThumbnail(idx, THUMB_HEIGHT);
                    SwingUtilities.invokeLater(() -> {
                        // Set on this load's own cell, which a later loadThumbnails replaces
                        // instead of reusing, so its cells never show this document's pages.
                        cell.setImage(img);
                    });
                } catch (Exception ignored) {}
            });
        }

        // Highlight the first page
        highlightPage(0);
    }

    /**
     * Highlights the specified thumbnail and scrolls it into view.
     */
    public void highlightPage(int pageIndex) {
        // Out-of-range indexes, including any index when there are no cells, are ignored.
        if (pageIndex < 0 || pageIndex >= cells.size()) return;
        // Guarded because selectedIndex is reset to 0 even when the list is empty.
        if (selectedIndex < cells.size()) cells.get(selectedIndex).setSelected(false);
        selectedIndex = pageIndex;
        cells.get(selectedIndex).setSelected(true);

        // Scroll to make it visible
        ThumbCell cell = cells.get(selectedIndex);
        // Deferred so the cell's bounds are read after queued layout work, such as from revalidate
        // in loadThumbnails, has placed it.
        SwingUtilities.invokeLater(() -> {
            Rectangle r = cell.getBounds();
            listPanel.scrollRectToVisible(r);
        });
    }

    // ── Thumbnail cell panel ──────────────────────────────────
    private class ThumbCell extends JPanel {
        private final int pageIndex;
        private BufferedImage image;
        private boolean selected = false;

        ThumbCell(int pageIndex) {
            this.pageIndex = pageIndex;
            setOpaque(true);
            setBackground(PDFReaderFrame.SIDEBAR_BG);
            // Unbounded width lets BoxLayout stretch the cell across the panel while its height
            // stays at 192 px.
            setMaximumSize(new Dimension(Integer.MAX_VALUE, THUMB_HEIGHT + 32));
            setPreferredSize(new Dimension(THUMB_WIDTH + 20, THUMB_HEIGHT + 32));
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    owner.goToPage(pageIndex);
                }
                public void mouseEntered(MouseEvent e) {
                    // Hover shading skips the selected cell so its blue background stays.
                    if (!selected) setBackground(new Color(0x4E4E4E));
                }
                public void mouseExited(MouseEvent e) {
                    if (!selected) setBackground(PDFReaderFrame.SIDEBAR_BG);
                }
            });
        }

        void setImage(BufferedImage img) { this.image = img; repaint(); }

        void setSelected(boolean sel) {
            selected = sel;
            setBackground(sel ? new Color(0x1E5EAA) : PDFReaderFrame.SIDEBAR_BG);
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            int cx = getWidth() / 2;
            // For the 192 px cell height this puts the centre at 86, the middle of the area above
            // the label.
            int cy = (getHeight() - 20) / 2;  // leave 20px for page number below

            if (image != null) {
                // Scale to fit within THUMB_WIDTH x THUMB_HEIGHT keeping aspect ratio
                double scale = Math.min(
                    (double) THUMB_WIDTH  / image.getWidth(),
                    (double) THUMB_HEIGHT / image.getHeight());
                int dw = (int)(image.getWidth()  * scale);
                int dh = (int)(image.getHeight() * scale);
                int ox = cx - dw / 2;
                int oy = cy - dh / 2;

                // Shadow
                g2.setColor(new Color(0, 0, 0, 60));
                // The translucent rectangle offset by 3 px down and right reads as a drop shadow
                // behind the image.
                g2.fillRect(ox + 3, oy + 3, dw, dh);

                // Thumbnail image
                g2.drawImage(image, ox, oy, dw, dh, null);

                // Selection border
                g2.setColor(selected ? new Color(80, 160, 255) : new Color(0, 0, 0, 80));
                // The border is blue on the selected cell and a faint dark outline elsewhere.
                g2.drawRect(ox, oy, dw, dh);
            } else {
                // Placeholder
                g2.setColor(new Color(0x555555));
                // The placeholder fills the full fit box, so the layout looks the same before and
                // after the image loads.
                g2.fillRect(cx - THUMB_WIDTH / 2, cy - THUMB_HEIGHT / 2, THUMB_WIDTH, THUMB_HEIGHT);
                g2.setColor(new Color(0x777777));
                g2.setFont(new Font("SansSerif", Font.PLAIN, 11));
                g2.drawString("...", cx - 8, cy + 4);
            }

            // Page number label
            g2.setColor(selected ? Color.WHITE : new Color(0xAAAAAA));
            g2.setFont(new Font("SansSerif", Font.PLAIN, 10));
            String lbl = String.valueOf(pageIndex + 1);
            FontMetrics fm = g2.getFontMetrics();
            // The number is centred on cx with its baseline 6 px above the cell's bottom edge.
            g2.drawString(lbl,
                cx - fm.stringWidth(lbl) / 2,
                getHeight() - 6);
        }
    }
}
