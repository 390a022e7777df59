/*
 * Shows a document's outline as a scrollable column of clickable rows in the sidebar.
 * loadBookmarks rebuilds the rows from the entries PDFDocument flattens out of the outline, or
 * puts a placeholder label in their place when the outline is empty. Clicking a row hands its
 * zero-based page index to the owning frame's goToPage. Text and fonts come from the owner's i18n
 * object, and refreshEmptyLabel resets the placeholder text after it has been built.
 */
package soldavel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Sidebar panel showing document bookmarks / outline */
public class BookmarkPanel extends JPanel {

    private final PDFReaderFrame owner;
    private final JPanel listPanel;
    private JLabel emptyLabel;
    private boolean hasBookmarks = false;

    public BookmarkPanel(PDFReaderFrame owner) {
        this.owner = owner;
        setLayout(new BorderLayout());
        setBackground(PDFReaderFrame.SIDEBAR_BG);

        // Rows stack top to bottom in a BoxLayout, and the column sits in a scroll pane so a long
        // outline scrolls instead of stretching the sidebar.
        listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.setBackground(PDFReaderFrame.SIDEBAR_BG);
        listPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 6, 0));

        JScrollPane scroll = new JScrollPane(listPanel);
        scroll.setBackground(PDFReaderFrame.SIDEBAR_BG);
        scroll.getViewport().setBackground(PDFReaderFrame.SIDEBAR_BG);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.getVerticalScrollBar().setUnitIncrement(12);
        add(scroll, BorderLayout.CENTER);
    }

    public void loadBookmarks(PDFDocument doc) {
        // Old rows and the old placeholder are dropped first, so each call shows only the given
        // document; a null document leaves the list empty with no placeholder.
        listPanel.removeAll();
        hasBookmarks = false;
        emptyLabel = null;

        if (doc != null) {
            List<PDFDocument.BookmarkEntry> entries = doc.getBookmarks();
            if (!entries.isEmpty()) {
                hasBookmarks = true;
                for (PDFDocument.BookmarkEntry entry : entries) {
                    listPanel.add(makeBookmarkRow(entry));
                }
            } else {
                addEmptyLabel();
            }
        }

        // Needed because rows change after the panel may already be on screen; without revalidate
        // the BoxLayout would not lay out the new rows.
        listPanel.revalidate();
        listPanel.repaint();
    }

    public void refreshEmptyLabel() {
        // Null when the list has rows or no document was given, so only a placeholder on screen
        // gets its text reset.
        if (emptyLabel != null) {
            emptyLabel.setText(owner.getI18n().t("bookmark_none"));
        }
    }

    private void addEmptyLabel() {
        emptyLabel = new JLabel(owner.getI18n().t("bookmark_none"));
        emptyLabel.setForeground(new Color(0x77, 0x77, 0x77));
        emptyLabel.setFont(owner.getI18n().getUIFont("SansSerif", Font.ITALIC, 12));
        emptyLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        listPanel.add(Box.createVerticalStrut(16));
        listPanel.add(emptyLabel);
    }

    private JPanel makeBookmarkRow(PDFDocument.BookmarkEntry entry) {
        JPanel row = new JPanel(new BorderLayout());
        row.setBackground(PDFReaderFrame.SIDEBAR_BG);
        // The 28-pixel height cap stops BoxLayout stretching rows into spare height; the unlimited
        // width lets each row span the sidebar.
        row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 28));
        row.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The indent grows 14 pixels per outline level from a base of 8: a depth-2 entry is
        // indented 8 + 2 × 14 = 36 pixels.
        row.setBorder(BorderFactory.createEmptyBorder(2, 8 + entry.depth * 14, 2, 4));

        String icon = entry.depth == 0 ? "▸ " : "  · ";
        JLabel lbl = new JLabel(icon + entry.title);
        lbl.setForeground(new Color(0xcc, 0xcc, 0xcc));
        lbl.setFont(owner.getI18n().getUIFont("SansSerif", Font.PLAIN, 12));
        // The tip sits on the row: a tip on the label would take the clicks on the title.
        row.setToolTipText("Page " + (entry.pageIndex + 1) + " – " + entry.title);
        row.add(lbl, BorderLayout.CENTER);

        // Page indexes are stored zero-based and shown one-based, so index 0 reads as 1.
        JLabel pageNum = new JLabel(entry.pageIndex + 1 + "  ");
        pageNum.setForeground(new Color(0x66, 0x66, 0x66));
        pageNum.setFont(owner.getI18n().getUIFont("SansSerif", Font.PLAIN, 10));
        row.add(pageNum, BorderLayout.EAST);

        row.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        row.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent e) {
                // Entries whose target page could not be resolved carry index 0 and so lead to the
                // first page.
                owner.goToPage(entry.pageIndex);
            }
            @Override public void mouseEntered(MouseEvent e) {
                // Hover tints the row; mouseExited restores the sidebar colour.
                row.setBackground(new Color(0x4e, 0x4e, 0x4e));
                lbl.setBackground(new Color(0x4e, 0x4e, 0x4e));
            }
            @Override public void mouseExited(MouseEvent e) {
                row.setBackground(PDFReaderFrame.SIDEBAR_BG);
                lbl.setBackground(PDFReaderFrame.SIDEBAR_BG);
            }
        });

        return row;
    }
}
