/*
 * Shows a search row above the page view and steps through case-insensitive matches of the typed
 * query across every page of the owner's PDF. searchNext runs a full search through runSearch only
 * when no results are held or the trimmed query differs from lastQuery; the results list,
 * resultIndex and lastQuery are then shared by searchPrev and showResult. runSearch feeds each
 * page to its own SimpleSearchStripper, whose writeString override records a box in page points
 * for each string containing the query. showResult moves the owner to the match's page, scales
 * that box to the rendered image's pixels and sets it as the page's only highlight.
 */
package soldavel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import soldavel.i18n.I18n;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * A search bar that supports full-text search across all pages of the PDF,
 * with next/prev navigation and page jumping.
 */
public class SearchBar extends JPanel {
    private final PDFReaderFrame owner;
    private final JTextField     searchField;
    private final JLabel         resultLabel;
    private final JButton        prevBtn;
    private final JButton        nextBtn;
    private final JLabel         searchLbl;
    private final I18n           i18n;

    /**
     * Matches in page order; resultIndex -1 means none shown yet, so the first searchNext after a
     * search lands on index 0.
     */
    private List<SearchResult> results = new ArrayList<>();
    private int    resultIndex = -1;
    private String lastQuery   = "";

    public SearchBar(PDFReaderFrame owner) {
        this.owner = owner;
        this.i18n  = owner.getI18n();

        setBackground(new Color(0x2A2A2A));
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0x1A1A1A)));
        setLayout(new FlowLayout(FlowLayout.LEFT, 6, 4));

        // Search label
        searchLbl = new JLabel(i18n.t("search_label"));
        searchLbl.setForeground(new Color(0xCCCCCC));
        searchLbl.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 12));
        add(searchLbl);

        // Search field
        searchField = new JTextField(22);
        searchField.setBackground(new Color(0x3C3C3C));
        searchField.setForeground(new Color(0xEEEEEE));
        searchField.setCaretColor(Color.WHITE);
        searchField.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 12));
        searchField.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(new Color(0x606060)),
            BorderFactory.createEmptyBorder(2, 6, 2, 6)));
        // Escape hands off to the owner's toggleSearch; Enter goes forward and Shift+Enter goes
        // back through the matches.
        searchField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) owner.toggleSearch();
                else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (e.isShiftDown()) searchPrev(); else searchNext();
                }
            }
        });
        add(searchField);

        // Prev / Next buttons
        prevBtn = makeSearchBtn(i18n.t("search_prev"), i18n.t("search_prev_tip"));
        prevBtn.addActionListener(e -> searchPrev());
        add(prevBtn);

        nextBtn = makeSearchBtn(i18n.t("search_next"), i18n.t("search_next_tip"));
        nextBtn.addActionListener(e -> searchNext());
        add(nextBtn);

        // Result count label
        resultLabel = new JLabel("  ");
        resultLabel.setForeground(new Color(0xAAAAAA));
        resultLabel.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 11));
        resultLabel.setPreferredSize(new Dimension(150, 20));
        add(resultLabel);

        // Close button
        JButton closeBtn = makeSearchBtn("  X  ", i18n.t("search_close_tip"));
        closeBtn.addActionListener(e -> owner.toggleSearch());
        add(closeBtn);
    }

    /**
     * Shared styling for every button here; the mouse listener swaps the background between two
     * grays to mark hover.
     */
    private JButton makeSearchBtn(String text, String tip) {
        JButton btn = new JButton(text);
        btn.setToolTipText(tip);
        btn.setBackground(new Color(0x3C3C3C));
        btn.setForeground(new Color(0xCCCCCC));
        btn.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 11));
        btn.setBorderPainted(false);
        btn.setFocusPainted(false);
        btn.setOpaque(true);
        btn.setMargin(new Insets(3, 8, 3, 8));
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btn.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {btn.setBackground(new Color(0x555555));}
            public void mouseExited (MouseEvent e) {btn.setBackground(new Color(0x3C3C3C));}
        });
        return btn;
    }

    /**
     * Re-reads label texts and fonts from i18n so the bar follows its current settings without
     * being rebuilt.
     */
    public void refresh() {
        searchLbl.setText(i18n.t("search_label"));
        searchLbl.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 12));
        searchField.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 12));
        resultLabel.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 11));
        prevBtn.setText(i18n.t("search_prev"));
        prevBtn.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 11));
        nextBtn.setText(i18n.t("search_next"));
        nextBtn.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 11));
    }

    public void focusSearchField() {
        searchField.requestFocusInWindow();
        // Selecting the old query lets new typing replace it at once.
        searchField.selectAll();
    }

    /**
     * A blank query or a missing document returns without touching the label, so the previous
     * count stays shown.
     */
    private void searchNext() {
        String query = searchField.getText().trim();
        if (query.isEmpty()) return;
        PDFDocument doc = owner.getPdfDocument();
        if (doc == null) return;

        // If new query or no results yet, run full search
        if (results.isEmpty() || !query.equals(lastQuery)) {
            runSearch(query, doc);
        }

        if (results.isEmpty()) {
            resultLabel.setText("  " + owner.getI18n().t("search_no_result"));
            resultLabel.setForeground(new Color(0xCC4444));
            return;
        }
        // Wraps around: with 3 results, index 2 goes to 0; right after runSearch the index is -1
        // and becomes 0.
        resultIndex = (resultIndex + 1) % results.size();
        showResult(resultIndex);
    }

    private void searchPrev() {
        // With nothing found yet, this falls through to searchNext, which searches and shows the
        // first match rather than the last.
        if (results.isEmpty()) { searchNext(); return; }
        // Adding the size before the modulo keeps the index non-negative: at 0 of 3, (0 - 1 + 3) %
        // 3 = 2.
        resultIndex = (resultIndex - 1 + results.size()) % results.size();
        showResult(resultIndex);
    }

    /**
     * Resets all search state first, and lowercases the query once because writeString compares it
     * with lowercased text.
     */
    private void runSearch(String query, PDFDocument doc) {
        results.clear();
        resultIndex = -1;
        lastQuery = query;

        // Search each page
        for (int p = 0; p < doc.getPageCount(); p++) {
            // A page that throws IOException simply contributes no matches; the loop goes on with
            // the next page.
            try {
                SimpleSearchStripper s = new SimpleSearchStripper(query.toLowerCase(), p);
                // The stripper counts pages from 1, while p counts from 0.
                s.setStartPage(p + 1);
                s.setEndPage(p + 1);
                s.getText(doc.getPDDocument());
                results.addAll(s.getResults());
            } catch (IOException ignored) {}
        }
    }

    /**
     * Callers pass an index already wrapped into the results range; the label shows it 1-based.
     */
    private void showResult(int idx) {
        SearchResult r = results.get(idx);
        resultLabel.setText("  " + (idx + 1) + " / " + results.size());
        resultLabel.setForeground(new Color(0x77CC77));
        owner.goToPage(r.pageIndex);
        // Set after the page change, which clears highlights, in pixels of the page image rendered
        // at the current zoom.
        float s = PDFDocument.renderDpi(owner.getPagePanel().getZoom()) / 72f;
        owner.getPagePanel().setSearchHighlights(new ArrayList<>(List.of(
                AffineTransform.getScaleInstance(s, s).createTransformedShape(r.area).getBounds())));
        // Both the match number and the page number are shown 1-based.
        owner.setStatus(owner.getI18n().t("status_result", idx + 1, results.size(), r.pageIndex + 1));
    }

    // ── Inner classes ─────────────────────────────────────────
    public static class SearchResult {
        /**
         * matchedText holds the whole string passed to writeString, not just the query.
         */
        public final int pageIndex; public final String matchedText;
        /** Where the matched text lies, in points from the page's top-left corner. */
        public final Rectangle2D area;
        SearchResult(int p, String t, Rectangle2D a) { pageIndex=p; matchedText=t; area=a; }
    }

    /**
     * One instance per page, so pageIndex is fixed and results collect only that page's matches;
     * sorting by position makes the strings follow the page layout.
     */
    private static class SimpleSearchStripper extends PDFTextStripper {
        private final String query; private final int pageIndex;
        private final List<SearchResult> results = new ArrayList<>();
        SimpleSearchStripper(String q, int p) throws IOException {
            super.setSortByPosition(true); query=q; pageIndex=p;
        }
        @Override
        protected void writeString(String text, List<TextPosition> positions) throws IOException {
            // Only the first occurrence in each string is recorded, so a string holding the query
            // twice gives one result.
            int at = text.toLowerCase().indexOf(query);
            if (at >= 0) {
                // The box runs from the first matched letter to the end of the last one, from the
                // baseline up by the letters' height.
                TextPosition first = positions.get(Math.min(at, positions.size() - 1));
                // The last matched letter is at + length - 1, clamped to the final position in the
                // same way.
                TextPosition last  = positions.get(Math.min(at + query.length(), positions.size()) - 1);
                results.add(new SearchResult(pageIndex, text, new Rectangle2D.Float(
                        first.getXDirAdj(), first.getYDirAdj() - first.getHeightDir(),
                        last.getXDirAdj() + last.getWidthDirAdj() - first.getXDirAdj(), first.getHeightDir())));
            }
            // Passing the string on keeps the stripper's normal text output intact.
            super.writeString(text, positions);
        }
        List<SearchResult> getResults() { return results; }
    }
}
