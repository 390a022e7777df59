/*
 * Wraps a PDFBox document for the reader: load opens a file, caches its pages and metadata and
 * builds a renderer, and the page panel and sidebars then read page counts, page sizes, page
 * images and a flattened outline from it. Page images come out as RGB at a resolution derived from
 * a zoom level or a thumbnail height, and both render methods are synchronized on this object so
 * they never run at once. close releases the PDFBox document and clears the cached state; load
 * calls it first when a document is already open.
 */
package soldavel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDFDocument {

    /**
     * Fallback used when no page list exists, an index is past the end, or a page has no media
     * box.
     */
    private static final PDRectangle DEFAULT_PAGE_SIZE = PDRectangle.A4;

    private PDDocument  document;
    private PDFRenderer renderer;
    private File        sourceFile;
    private String      title;
    private String      author;
    private String      subject;

    // Page list built after loading
    private List<PDPage> pageList;

    public void load(File file) throws IOException {
        if (document != null) close();
        // If this throws, the earlier document is already closed and document stays null.
        document = Loader.loadPDF(file);
        renderer = new PDFRenderer(document);
        sourceFile = file;
        pageList   = new ArrayList<>();
        // Copied into a list so pages can be indexed directly; null until a load succeeds and
        // again after close.
        for (PDPage page : document.getPages()) pageList.add(page);

        if (document.getDocumentInformation() != null) {
            title   = document.getDocumentInformation().getTitle();
            author  = document.getDocumentInformation().getAuthor();
            subject = document.getDocumentInformation().getSubject();
        }
        // Falls back to the file name when the document has no title or an empty one.
        if (title == null || title.isEmpty()) title = file.getName();
    }

    public int getPageCount() {
        return pageList != null ? pageList.size() : 0;
    }

    /** Render a page at given zoom level → screen-dpi image */
    public synchronized BufferedImage renderPage(int pageIndex, float zoom) throws IOException {
        if (document == null) throw new IOException("No document loaded");
        return renderer.renderImageWithDPI(pageIndex, renderDpi(zoom), ImageType.RGB);
    }

    /** The resolution renderPage uses for a zoom level */
    public static int renderDpi(float zoom) {
        // Zoom 1 is 96 dpi, clamped to 36–600: zoom 0.25 gives 24 and is raised to 36, zoom 8
        // gives 768 and is lowered to 600.
        int dpi = Math.round(96 * zoom);
        return Math.max(36, Math.min(dpi, 600));
    }

    /** Render a small thumbnail for sidebar */
    public synchronized BufferedImage renderThumbnail(int pageIndex, int maxHeight) throws IOException {
        if (document == null) throw new IOException("No document loaded");
        PDPage page = pageList.get(pageIndex);
        PDRectangle rect = page.getMediaBox();
        if (rect == null) rect = DEFAULT_PAGE_SIZE;
        // The scale maps the page height in points to maxHeight pixels and 72 × scale is the
        // matching dpi; an A4 page (841.89 points) with maxHeight 200 gives about 17, raised to
        // 20, so the image comes out about 234 pixels tall.
        float scale = maxHeight / rect.getHeight();
        int dpi = Math.round(72 * scale);
        dpi = Math.max(20, Math.min(dpi, 150));
        return renderer.renderImageWithDPI(pageIndex, dpi, ImageType.RGB);
    }

    /** Return the page size in points for a page */
    public PDRectangle getPageSize(int pageIndex) {
        // Unloaded or past-the-end requests answer with A4 rather than failing.
        if (pageList == null || pageIndex >= pageList.size()) return DEFAULT_PAGE_SIZE;
        PDPage page = pageList.get(pageIndex);
        PDRectangle rect = page.getMediaBox();
        return rect != null ? rect : DEFAULT_PAGE_SIZE;
    }

    /** Return bookmarks as a flat list of {title, depth, pageIndex} */
    public List<BookmarkEntry> getBookmarks() {
        List<BookmarkEntry> list = new ArrayList<>();
        if (document == null) return list;
        PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
        if (outline != null) {
            // Starts at depth 0 with the first top-level item; a document without an outline gives
            // an empty list.
            collectOutline(outline.getFirstChild(), 0, list);
        }
        return list;
    }

    private void collectOutline(PDOutlineItem item, int depth, List<BookmarkEntry> list) {
        // Loops over siblings and recurses into children, giving a depth-first pre-order list: A
        // with children A1 and A2, then B, comes out as A(0), A1(1), A2(1), B(0).
        while (item != null) {
            String t = item.getTitle();
            int page = resolveOutlinePage(item);
            // An untitled item gets a fixed placeholder title.
            list.add(new BookmarkEntry(t != null ? t : "(sans titre)", depth, page));
            if (item.getFirstChild() != null)
                collectOutline(item.getFirstChild(), depth + 1, list);
            item = item.getNextSibling();
        }
    }

    private int resolveOutlinePage(PDOutlineItem item) {
        try {
            PDPage dest = item.findDestinationPage(document);
            if (dest == null || pageList == null) return 0;
            PDPageTree pages = document.getPages();
            int idx = pages.indexOf(dest);
            // Missing destinations, pages not found in the tree and read errors all resolve to
            // page 0.
            return idx >= 0 ? idx : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    public PDDocument getPDDocument() { return document; }
    public File       getSourceFile() { return sourceFile; }
    public String     getTitle()      { return title; }
    public String     getAuthor()     { return author; }
    public String     getSubject()    { return subject; }
    public List<PDPage> getPageList() { return pageList; }

    public void close() {
        if (document != null) {
            // A close error is dropped; the fields are cleared either way, so the object reads as
            // unloaded.
            try { document.close(); } catch (IOException ignored) {}
            document = null;
            renderer = null;
            pageList = null;
        }
    }

    // ── Helper class ──────────────────────────────────────────────────────────
    public static class BookmarkEntry {
        /**
         * Depth 0 is a top-level outline item; pageIndex is zero-based.
         */
        public final String title;
        public final int    depth;
        public final int    pageIndex;
        public BookmarkEntry(String title, int depth, int pageIndex) {
            this.title     = title;
            this.depth     = depth;
            this.pageIndex = pageIndex;
        }
    }
}
