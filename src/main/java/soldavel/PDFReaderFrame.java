/*
 * Builds and runs the main viewer window: a toolbar, a hidden search bar, a split pane holding a
 * tabbed sidebar and a scrolled page panel, a status bar and the menus. Files arrive from the open
 * dialog or by drag-and-drop and go through openFile, which loads a PDFDocument on a background
 * worker and then hands it to the page, thumbnail and bookmark panels on the event thread. The
 * pdfDocument field is the shared state: navigation, print and fit actions check it and do
 * nothing, or show a message, while it is null. Page changes flow back through onPageChanged and
 * updatePageField to keep the page field and status text in step. Zoom changes go to the page
 * panel and are mirrored in the combo with its listeners detached. A language change runs
 * refreshUI, which re-reads every translated string and rebuilds the menu bar.
 */
package soldavel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import soldavel.i18n.I18n;

/**
 * Main SoldaVel application window.
 */
public class PDFReaderFrame extends JFrame {

    // ── Color Palette ─────────────────────────────────────────────────────────
    static final Color TOOLBAR_BG    = new Color(242, 242, 242);
    static final Color TOOLBAR_BTN_BG= new Color(224, 224, 224);
    /**
     * Hover background that makeToolBtn's mouse listener swaps in on enter and swaps back to
     * TOOLBAR_BG on exit.
     */
    static final Color TOOLBAR_BTN_HOV=new Color(200, 200, 200);
    static final Color TOOLBAR_FG    = new Color(34,  34,  34);
    static final Color SIDEBAR_BG    = new Color(235, 235, 235);
    static final Color CONTENT_BG    = new Color(250, 250, 250);
    /**
     * Shared accent for the app icon, the toolbar logo text, the background of a selected sidebar
     * toggle and the about dialog's icon and name.
     */
    static final Color ACCENT_RED    = new Color(228,  42,  47);
    static final Color STATUS_BG     = new Color(230, 230, 230);
    static final Color STATUS_FG     = new Color(68,  68,  68);

    // ── I18n ──────────────────────────────────────────────────────────────────
    private final I18n i18n = I18n.getInstance();

    // ── Core Components ───────────────────────────────────────────────────────
    private PDFDocument pdfDocument;
    /**
     * Draws the current page inside mainScrollPane; the frame reads its current page and zoom back
     * rather than keeping copies of them.
     */
    private PDFPagePanel pagePanel;
    private ThumbnailPanel thumbnailPanel;
    private BookmarkPanel bookmarkPanel;
    private JScrollPane mainScrollPane;
    private JSplitPane mainSplit;
    /**
     * Tab 0 holds thumbnails and tab 1 holds bookmarks; refreshUI and toggleSidebar address the
     * tabs by these indices, so the order set in buildSidebarTabs must not change.
     */
    private JTabbedPane sidebarTabs;

    // ── Toolbar widgets ───────────────────────────────────────────────────────
    private JLabel statusLabel, pageCountLabel, fileNameLabel, helpLabel, logoLabel;
    /**
     * Shows a 1-based page number, while the page panel works with 0-based indices; it reads "0"
     * while no document is open.
     */
    private JTextField pageField;
    /**
     * Holds nine percentage entries followed by the two translated fit entries, which refreshUI
     * expects to stay the final two items.
     */
    private JComboBox<String> zoomCombo;
    /**
     * toggleSidebar keeps these two mutually exclusive: selecting one clears the other.
     */
    private JToggleButton thumbnailBtn, bookmarkBtn;

    // Store button refs for retranslation
    private JButton btnOpen, btnPrint, btnFirst, btnPrev, btnNext, btnLast,
                    btnZoomOut, btnZoomIn, btnFullscreen, btnRotLeft, btnRotRight, btnSearch;

    /**
     * Replaced by a newly built bar on each language change, since menu labels are read only when
     * buildMenuBar runs.
     */
    private JMenuBar menuBar;
    private SearchBar searchBar;
    /**
     * Flipped by toggleSearch and copied to the search bar's visibility; nothing else changes it.
     */
    private boolean searchVisible = false;

    /**
     * Widgets are created in buildUI before buildMenuBar because the menu actions and refreshUI
     * use the fields that buildUI fills in.
     */
    public PDFReaderFrame() {
        super("SoldaVel");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Opens at 1100 by 780 and cannot be shrunk below 700 by 500; a null argument to
        // setLocationRelativeTo centres the frame on the screen.
        setSize(1100, 780);
        setMinimumSize(new Dimension(700, 500));
        setLocationRelativeTo(null);
        setIconImage(createAppIcon());

        buildUI();
        buildMenuBar();
        setupDragAndDrop();
    }

    // ── App Icon ──────────────────────────────────────────────────────────────
    private Image createAppIcon() {
        // An ARGB image starts fully transparent, so the pixels outside the rounded corners stay
        // see-through.
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(ACCENT_RED);
        g.fillRoundRect(0, 0, 32, 32, 6, 6);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        // Antialiasing is set before drawString, because hints only affect drawing done after they
        // are set.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The "P" is placed by a fixed offset inside the 32-pixel square: x 9, baseline y 23, for
        // a 16-point bold font.
        g.drawString("P", 9, 23);
        // Releases the graphics context; the finished image stays usable.
        g.dispose();
        return img;
    }

    // ── Build UI ──────────────────────────────────────────────────────────────
    private void buildUI() {
        setLayout(new BorderLayout());
        getContentPane().setBackground(CONTENT_BG);

        JPanel topSection = new JPanel(new BorderLayout());
        topSection.add(buildToolbar(), BorderLayout.NORTH);

        // The search bar sits under the toolbar inside the NORTH section and starts hidden;
        // toggleSearch shows it and the section grows to fit.
        searchBar = new SearchBar(this);
        searchBar.setVisible(false);
        topSection.add(searchBar, BorderLayout.SOUTH);
        add(topSection, BorderLayout.NORTH);

        // Built before the split pane, which takes it as its left side; this call also creates
        // thumbnailPanel and bookmarkPanel, which openFile feeds later.
        sidebarTabs = buildSidebarTabs();
        pagePanel = new PDFPagePanel();
        mainScrollPane = new JScrollPane(pagePanel);
        mainScrollPane.setBackground(CONTENT_BG);
        mainScrollPane.getViewport().setBackground(CONTENT_BG);
        mainScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Each unit step of the scroll bars moves 16 pixels in either direction.
        mainScrollPane.getVerticalScrollBar().setUnitIncrement(16);
        mainScrollPane.getHorizontalScrollBar().setUnitIncrement(16);

        mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sidebarTabs, mainScrollPane);
        // A divider at position 0 with width 0 hides the sidebar at start; toggleSidebar opens it
        // to 220 with a 4-pixel divider.
        mainSplit.setDividerLocation(0);
        mainSplit.setDividerSize(0);
        mainSplit.setBorder(null);
        mainSplit.setBackground(CONTENT_BG);
        add(mainSplit, BorderLayout.CENTER);
        add(buildStatusBar(), BorderLayout.SOUTH);

        pagePanel.setOwner(this);
        // Runs last in buildUI, once the page panel, fields and scroll pane it may reach through
        // the frame's getters already exist.
        KeyboardShortcutManager.register(this);
    }

    // ── Toolbar ───────────────────────────────────────────────────────────────
    private JToolBar buildToolbar() {
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setBackground(TOOLBAR_BG);
        // Only the bottom edge gets a 1-pixel dark line, separating the toolbar from the search
        // bar or content below it.
        toolbar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(26, 26, 26)));

        // Logo
        logoLabel = new JLabel(i18n.t("app_logo"));
        logoLabel.setForeground(ACCENT_RED);
        logoLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 13));
        logoLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 16));
        toolbar.add(logoLabel);

        addToolSeparator(toolbar);

        // Open / Print
        btnOpen  = makeToolBtn("📂", i18n.t("tooltip_open"),  e -> openFileDialog());
        btnPrint = makeToolBtn("🖨", i18n.t("tooltip_print"), e -> printDocument());
        toolbar.add(btnOpen);
        toolbar.add(btnPrint);

        addToolSeparator(toolbar);

        // Navigation
        btnFirst = makeToolBtn("◀◀", i18n.t("tooltip_first_page"), e -> goToFirstPage());
        btnPrev  = makeToolBtn("◀",  i18n.t("tooltip_prev_page"),  e -> goToPrevPage());
        toolbar.add(btnFirst);
        toolbar.add(btnPrev);

        // The field starts at "0" to match the " / 0 " count label while no document is open;
        // pressing Enter in it fires navigateToPage.
        pageField = new JTextField("0", 4);
        // The maximum size stops the toolbar's box layout from stretching the field across the
        // free space.
        pageField.setMaximumSize(new Dimension(50, 26));
        pageField.setBackground(Color.WHITE);
        pageField.setForeground(TOOLBAR_FG);
        pageField.setCaretColor(TOOLBAR_FG);
        pageField.setHorizontalAlignment(JTextField.CENTER);
        pageField.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 12));
        pageField.setBorder(BorderFactory.createLineBorder(new Color(0x60, 0x60, 0x60)));
        pageField.addActionListener(e -> navigateToPage());
        toolbar.add(pageField);

        pageCountLabel = new JLabel(" / 0 ");
        pageCountLabel.setForeground(new Color(0x99, 0x99, 0x99));
        pageCountLabel.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 12));
        toolbar.add(pageCountLabel);

        btnNext = makeToolBtn("▶",  i18n.t("tooltip_next_page"), e -> goToNextPage());
        btnLast  = makeToolBtn("▶▶",i18n.t("tooltip_last_page"), e -> goToLastPage());
        toolbar.add(btnNext);
        toolbar.add(btnLast);

        addToolSeparator(toolbar);

        // Zoom
        btnZoomOut = makeToolBtn("🔍−", i18n.t("tooltip_zoom_out"), e -> zoomOut());
        toolbar.add(btnZoomOut);

        // The percentage strings are parsed by applyZoomSelection after the "%" is stripped, so
        // any entry added here must keep that form.
        String[] zoomLevels = {"50%","75%","100%","125%","150%","175%","200%","300%","400%",
                i18n.t("zoom_fit_page"), i18n.t("zoom_fit_width")};
        zoomCombo = new JComboBox<>(zoomLevels);
        // Selecting 100% before the listener is attached applies no zoom while the toolbar is
        // still being built.
        zoomCombo.setSelectedItem("100%");
        zoomCombo.setMaximumSize(new Dimension(130, 26));
        zoomCombo.setBackground(new Color(80, 80, 80));
        zoomCombo.setForeground(TOOLBAR_FG);
        zoomCombo.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 12));
        // Fires on every selection the user makes; syncZoomCombo and refreshUI detach this
        // listener so that their own selection changes do not re-apply a zoom.
        zoomCombo.addActionListener(e -> applyZoomSelection());
        toolbar.add(zoomCombo);

        btnZoomIn = makeToolBtn("🔍+", i18n.t("tooltip_zoom_in"), e -> zoomIn());
        toolbar.add(btnZoomIn);

        addToolSeparator(toolbar);

        // Fullscreen / Rotate
        btnFullscreen = makeToolBtn("🔲", i18n.t("tooltip_fullscreen"),  e -> toggleFullScreen());
        btnRotLeft    = makeToolBtn("↺",  i18n.t("tooltip_rotate_left"),  e -> rotateLeft());
        btnRotRight   = makeToolBtn("↻",  i18n.t("tooltip_rotate_right"), e -> rotateRight());
        toolbar.add(btnFullscreen);
        toolbar.add(btnRotLeft);
        toolbar.add(btnRotRight);

        addToolSeparator(toolbar);

        // Search
        btnSearch = makeToolBtn("🔍", i18n.t("tooltip_search"), e -> toggleSearch());
        toolbar.add(btnSearch);

        addToolSeparator(toolbar);

        // Sidebar toggles
        thumbnailBtn = makeToggleToolBtn("⊞",  i18n.t("tooltip_thumbnails"));
        thumbnailBtn.addActionListener(e -> toggleSidebar("thumbs"));
        toolbar.add(thumbnailBtn);

        bookmarkBtn = makeToggleToolBtn("🔖", i18n.t("tooltip_bookmarks"));
        bookmarkBtn.addActionListener(e -> toggleSidebar("bookmarks"));
        toolbar.add(bookmarkBtn);

        // Glue + filename
        toolbar.add(Box.createHorizontalGlue());
        fileNameLabel = new JLabel(i18n.t("no_document"));
        fileNameLabel.setForeground(new Color(0x88, 0x88, 0x88));
        fileNameLabel.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.ITALIC, 11));
        toolbar.add(fileNameLabel);

        return toolbar;
    }

    /**
     * Every plain toolbar button comes from here, so style, hover behaviour and focus handling
     * match across them; the caller's action is the only behaviour it adds.
     */
    private JButton makeToolBtn(String icon, String tooltip, ActionListener action) {
        JButton btn = new JButton(icon);
        btn.setToolTipText(tooltip);
        btn.setBackground(TOOLBAR_BG);
        btn.setForeground(TOOLBAR_FG);
        btn.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 13));
        btn.setBorderPainted(false);
        btn.setFocusPainted(false);
        // A click leaves the focus where it was, so the keys keep turning pages.
        btn.setFocusable(false);
        // Opaque so the background colour set here and by the hover listener is actually painted,
        // since the border is turned off.
        btn.setOpaque(true);
        btn.setMargin(new Insets(4, 8, 4, 8));
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btn.addActionListener(action);
        btn.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) { btn.setBackground(TOOLBAR_BTN_HOV); }
            public void mouseExited(MouseEvent e)  { btn.setBackground(TOOLBAR_BG); }
        });
        return btn;
    }

    /**
     * Unlike makeToolBtn, no action is attached here; callers add their own listener. The
     * background follows the selected state instead of hover.
     */
    private JToggleButton makeToggleToolBtn(String icon, String tooltip) {
        JToggleButton btn = new JToggleButton(icon);
        btn.setToolTipText(tooltip);
        btn.setBackground(TOOLBAR_BG);
        btn.setForeground(TOOLBAR_FG);
        btn.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 13));
        btn.setBorderPainted(false);
        btn.setFocusPainted(false);
        // A click leaves the focus where it was, so the keys keep turning pages.
        btn.setFocusable(false);
        btn.setOpaque(true);
        btn.setMargin(new Insets(4, 8, 4, 8));
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // The change listener runs on every model change, including rollover, and recomputes the
        // colour from isSelected each time, so the red stays for as long as the button is
        // selected.
        btn.addChangeListener(e -> btn.setBackground(btn.isSelected() ? ACCENT_RED : TOOLBAR_BG));
        return btn;
    }

    /**
     * Adds a 1 by 24 vertical line with a 4-pixel gap on each side; the maximum size stops the
     * toolbar from stretching it.
     */
    private void addToolSeparator(JToolBar tb) {
        JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
        sep.setMaximumSize(new Dimension(1, 24));
        sep.setForeground(new Color(0x55, 0x55, 0x55));
        tb.add(Box.createHorizontalStrut(4));
        tb.add(sep);
        tb.add(Box.createHorizontalStrut(4));
    }

    // ── Sidebar ───────────────────────────────────────────────────────────────
    private JTabbedPane buildSidebarTabs() {
        thumbnailPanel = new ThumbnailPanel(this);
        bookmarkPanel = new BookmarkPanel(this);

        JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
        tabs.setBackground(SIDEBAR_BG);
        tabs.setForeground(TOOLBAR_FG);
        tabs.addTab(i18n.t("tab_thumbnails"), thumbnailPanel);
        tabs.addTab(i18n.t("tab_bookmarks"),  bookmarkPanel);
        tabs.setPreferredSize(new Dimension(220, 600));
        return tabs;
    }

    // ── Status Bar ────────────────────────────────────────────────────────────
    private JPanel buildStatusBar() {
        JPanel status = new JPanel(new BorderLayout());
        status.setBackground(STATUS_BG);
        status.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(16, 16, 16)));

        // The two leading spaces match the prefix that setStatus adds, so the text stays in the
        // same place after each update.
        statusLabel = new JLabel("  " + i18n.t("status_ready"));
        statusLabel.setForeground(STATUS_FG);
        statusLabel.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 11));
        status.add(statusLabel, BorderLayout.WEST);

        JPanel rightStatus = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12, 2));
        rightStatus.setBackground(STATUS_BG);
        helpLabel = new JLabel(i18n.t("statusbar_help"));
        helpLabel.setForeground(new Color(0x66, 0x66, 0x66));
        helpLabel.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 10));
        rightStatus.add(helpLabel);
        status.add(rightStatus, BorderLayout.EAST);
        return status;
    }

    // ── Menu Bar ──────────────────────────────────────────────────────────────
    private void buildMenuBar() {
        menuBar = new JMenuBar();
        menuBar.setBackground(TOOLBAR_BG);
        menuBar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(26, 26, 26)));

        // File menu
        JMenu fileMenu = makeMenu(i18n.t("menu_file"));
        fileMenu.add(makeMenuItem(i18n.t("menu_open"), "ctrl O", e -> openFileDialog()));
        fileMenu.addSeparator();
        fileMenu.add(makeMenuItem(i18n.t("menu_print"), "ctrl P", e -> printDocument()));
        fileMenu.addSeparator();
        // Exits the JVM directly instead of going through the frame's close operation.
        fileMenu.add(makeMenuItem(i18n.t("menu_quit"), "alt F4", e -> System.exit(0)));

        // View menu
        JMenu viewMenu = makeMenu(i18n.t("menu_view"));
        viewMenu.add(makeMenuItem(i18n.t("menu_zoom_in"),    "ctrl EQUALS", e -> zoomIn()));
        viewMenu.add(makeMenuItem(i18n.t("menu_zoom_out"),   "ctrl MINUS",  e -> zoomOut()));
        // A factor of 1 means 100 percent, the page's natural size.
        viewMenu.add(makeMenuItem(i18n.t("menu_actual_size"),"ctrl 0",      e -> setZoom(1f)));
        viewMenu.add(makeMenuItem(i18n.t("menu_fit_page"),   "ctrl shift H",e -> fitPage()));
        viewMenu.add(makeMenuItem(i18n.t("menu_fit_width"),  "ctrl shift W",e -> fitWidth()));
        viewMenu.addSeparator();
        viewMenu.add(makeMenuItem(i18n.t("menu_rotate_left"),  null, e -> rotateLeft()));
        viewMenu.add(makeMenuItem(i18n.t("menu_rotate_right"), null, e -> rotateRight()));
        viewMenu.addSeparator();
        viewMenu.add(makeMenuItem(i18n.t("menu_fullscreen"), "F11", e -> toggleFullScreen()));

        // Navigate menu
        JMenu navMenu = makeMenu(i18n.t("menu_navigate"));
        navMenu.add(makeMenuItem(i18n.t("menu_first_page"), "ctrl HOME",  e -> goToFirstPage()));
        navMenu.add(makeMenuItem(i18n.t("menu_prev_page"),  "ctrl LEFT",  e -> goToPrevPage()));
        navMenu.add(makeMenuItem(i18n.t("menu_next_page"),  "ctrl RIGHT", e -> goToNextPage()));
        navMenu.add(makeMenuItem(i18n.t("menu_last_page"),  "ctrl END",   e -> goToLastPage()));
        navMenu.addSeparator();
        navMenu.add(makeMenuItem(i18n.t("menu_goto_page"), "ctrl G", e -> gotoPageDialog()));

        // Tools menu
        JMenu toolsMenu = makeMenu(i18n.t("menu_tools"));
        toolsMenu.add(makeMenuItem(i18n.t("menu_search"), "ctrl F", e -> toggleSearch()));

        // Language menu
        JMenu langMenu = makeMenu(i18n.t("menu_language"));
        // Language names are shown as they are stored in the map, so they do not change when
        // another language is picked; each one gets a font chosen for its own name.
        for (String lang : I18n.LANGUAGES.keySet()) {
            JMenuItem item = new JMenuItem(lang);
            item.setFont(I18n.getKoreanAwareFont(lang, new Font(Font.SANS_SERIF, Font.PLAIN, 12)));
            item.setBackground(TOOLBAR_BG);
            item.setForeground(TOOLBAR_FG);
            // Each item captures its own lang value; the language is switched before refreshUI so
            // that every i18n.t call in the refresh returns the new text.
            item.addActionListener(e -> { i18n.setLanguage(lang); refreshUI(); });
            langMenu.add(item);
        }

        // Help menu
        JMenu helpMenu = makeMenu(i18n.t("menu_help"));
        helpMenu.add(makeMenuItem(i18n.t("menu_online_help"), null, e -> openOnlineHelp()));
        helpMenu.add(makeMenuItem(i18n.t("menu_forum"),       null, e -> openForum()));
        helpMenu.add(makeMenuItem(i18n.t("menu_tutorials"),   null, e -> openTutorials()));
        helpMenu.addSeparator();
        helpMenu.add(makeMenuItem(i18n.t("menu_about"), null, e -> showAbout()));

        menuBar.add(fileMenu);
        menuBar.add(viewMenu);
        menuBar.add(navMenu);
        menuBar.add(toolsMenu);
        menuBar.add(langMenu);
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);
    }

    // ── UI Refresh after language change ──────────────────────────────────────
    private void refreshUI() {
        // Toolbar tooltips
        btnOpen.setToolTipText(i18n.t("tooltip_open"));
        btnPrint.setToolTipText(i18n.t("tooltip_print"));
        btnFirst.setToolTipText(i18n.t("tooltip_first_page"));
        btnPrev.setToolTipText(i18n.t("tooltip_prev_page"));
        btnNext.setToolTipText(i18n.t("tooltip_next_page"));
        btnLast.setToolTipText(i18n.t("tooltip_last_page"));
        btnZoomOut.setToolTipText(i18n.t("tooltip_zoom_out"));
        btnZoomIn.setToolTipText(i18n.t("tooltip_zoom_in"));
        btnFullscreen.setToolTipText(i18n.t("tooltip_fullscreen"));
        btnRotLeft.setToolTipText(i18n.t("tooltip_rotate_left"));
        btnRotRight.setToolTipText(i18n.t("tooltip_rotate_right"));
        btnSearch.setToolTipText(i18n.t("tooltip_search"));
        thumbnailBtn.setToolTipText(i18n.t("tooltip_thumbnails"));
        bookmarkBtn.setToolTipText(i18n.t("tooltip_bookmarks"));

        // Zoom combo special items
        int count = zoomCombo.getItemCount();
        String fitPage  = i18n.t("zoom_fit_page");
        String fitWidth = i18n.t("zoom_fit_width");
        // Replace last two items
        if (count >= 2) {
            // The last entry is removed first so that index count - 2 still points at the fit-page
            // entry; the reverse order would remove a percentage instead. This relies on the two
            // fit entries being the final items, as built in buildToolbar. Listeners are detached
            // while removing a selected fit entry moves the selection, as in syncZoomCombo, and
            // the selection is then put back, so the swap applies no zoom.
            ActionListener[] saved = zoomCombo.getActionListeners();
            for (ActionListener l : saved) zoomCombo.removeActionListener(l);
            int selected = zoomCombo.getSelectedIndex();
            // With 11 items, index 10 goes first and then index 9, and the two new labels are
            // appended at 9 and 10; if the fit-page entry was selected at 9, index 9 is selected
            // again and now shows its new text.
            zoomCombo.removeItemAt(count - 1);
            zoomCombo.removeItemAt(count - 2);
            zoomCombo.addItem(fitPage);
            zoomCombo.addItem(fitWidth);
            zoomCombo.setSelectedIndex(selected);
            for (ActionListener l : saved) zoomCombo.addActionListener(l);
        }

        // Tabs
        sidebarTabs.setTitleAt(0, i18n.t("tab_thumbnails"));
        sidebarTabs.setTitleAt(1, i18n.t("tab_bookmarks"));

        // Status bar
        statusLabel.setText("  " + i18n.t("status_ready"));
        helpLabel.setText(i18n.t("statusbar_help"));

        // Menu bar — rebuild it
        buildMenuBar();

        // Bookmark panel empty label
        bookmarkPanel.refreshEmptyLabel();

        // Re-apply language-aware fonts
        applyFonts();

        // The search bar re-reads its own strings; revalidate and repaint then lay out the frame
        // again, since translated labels can change widths.
        searchBar.refresh();
        revalidate();
        repaint();
    }

    /** Apply language-aware UI fonts to the main toolbar and status bar components */
    private void applyFonts() {
        pageField.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 12));
        pageCountLabel.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 12));
        zoomCombo.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 12));
        fileNameLabel.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.ITALIC, 11));
        statusLabel.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 11));
        helpLabel.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 10));
    }

    // ── Menu helpers ──────────────────────────────────────────────────────────
    private JMenu makeMenu(String text) {
        JMenu m = new JMenu(text);
        m.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 12));
        m.setForeground(TOOLBAR_FG);
        m.setBackground(TOOLBAR_BG);
        return m;
    }

    /**
     * The accel string uses the KeyStroke.getKeyStroke text form, such as "ctrl O"; a null accel
     * leaves the item without a shortcut.
     */
    private JMenuItem makeMenuItem(String text, String accel, ActionListener al) {
        JMenuItem mi = new JMenuItem(text);
        mi.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 12));
        mi.setBackground(TOOLBAR_BG);
        mi.setForeground(TOOLBAR_FG);
        if (accel != null) mi.setAccelerator(KeyStroke.getKeyStroke(accel));
        mi.addActionListener(al);
        return mi;
    }

    // ── Drag & Drop ───────────────────────────────────────────────────────────
    private void setupDragAndDrop() {
        setTransferHandler(new TransferHandler() {
            public boolean canImport(TransferSupport s) {
                // Accepts any file list at this point; the PDF check happens only when the data is
                // imported.
                return s.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
            }
            @SuppressWarnings("unchecked")
            public boolean importData(TransferSupport s) {
                try {
                    List<File> files = (List<File>) s.getTransferable()
                            .getTransferData(DataFlavor.javaFileListFlavor);
                    // Only the first dropped file is used; an empty list, a name without a ".pdf"
                    // ending in any letter case, or any exception while reading the transfer makes
                    // the drop return false.
                    if (files.isEmpty()) return false;
                    File f = files.get(0);
                    if (!f.getName().toLowerCase().endsWith(".pdf")) return false;
                    openFile(f);
                    return true;
                } catch (Exception e) { return false; }
            }
        });
    }

    // ── File operations ───────────────────────────────────────────────────────
    public void openFileDialog() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(i18n.t("dialog_open_title"));
        chooser.setFileFilter(new FileNameExtensionFilter(i18n.t("dialog_open_filter"), "pdf"));
        chooser.setAcceptAllFileFilterUsed(false);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            openFile(chooser.getSelectedFile());
    }

    /**
     * Checks that the file exists and has a .pdf name before anything else; on failure an error
     * dialog shows the full path and the current document stays open.
     */
    public void openFile(File file) {
        if (!file.exists() || !file.getName().toLowerCase().endsWith(".pdf")) {
            JOptionPane.showMessageDialog(this,
                    i18n.t("dialog_error_invalid_pdf") + "\n" + file.getPath(),
                    i18n.t("dialog_error_title"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Loading can take a while, so the status shows the file name first and the work itself
        // moves to a SwingWorker.
        setStatus(i18n.t("status_loading", file.getName()));

        // Opening another file while a load is still running starts a second worker; each done()
        // closes whatever document is current, so the one that finishes last stays open.
        SwingWorker<PDFDocument, Void> worker = new SwingWorker<PDFDocument, Void>() {
            @Override protected PDFDocument doInBackground() throws Exception {
                // Runs off the event thread; the new document is held only by the worker until
                // done() assigns it.
                PDFDocument doc = new PDFDocument();
                doc.load(file);
                return doc;
            }
            @Override protected void done() {
                try {
                    // done() runs on the event dispatch thread, so fields and widgets are updated
                    // here. get() rethrows a failure from load() wrapped in an ExecutionException,
                    // which the catch below reports, and the document shown before stays open.
                    PDFDocument loaded = get();
                    // The old document is closed only after the new one loaded, so a failed open
                    // leaves the previous one usable.
                    if (pdfDocument != null) pdfDocument.close();
                    pdfDocument = loaded;
                    // The three panels get the new document before page info and focus are
                    // updated, so that later navigation finds them ready.
                    pagePanel.setDocument(pdfDocument);
                    thumbnailPanel.loadThumbnails(pdfDocument);
                    bookmarkPanel.loadBookmarks(pdfDocument);
                    updatePageInfo();
                    fileNameLabel.setText(file.getName() + "  ");
                    // The window title gets the file name appended.
                    setTitle("Acmesoft SoldaVel – " + file.getName());
                    setStatus(i18n.t("status_ready_pages", pdfDocument.getPageCount()));
                    pagePanel.goToPage(0);
                    pageField.setText("1");
                    // Focus moves to the page panel so keyboard page turning works at once; the
                    // toolbar buttons never take focus themselves.
                    pagePanel.requestFocusInWindow();
                } catch (Exception ex) {
                    // get() wraps failures in an ExecutionException whose message is the cause's
                    // toString, so the text shown includes the exception class name.
                    setStatus(i18n.t("status_error", ex.getMessage()));
                    JOptionPane.showMessageDialog(PDFReaderFrame.this,
                            i18n.t("dialog_error_open") + "\n" + ex.getMessage(),
                            i18n.t("dialog_error_open_title"), JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        worker.execute();
    }

    /**
     * Without a document it shows the no-document message instead of printing; otherwise printing
     * is left to the page panel.
     */
    private void printDocument() {
        if (pdfDocument == null) { noDocMsg(); return; }
        pagePanel.print();
    }

    // ── Navigation ────────────────────────────────────────────────────────────
    public void goToFirstPage() { if (pdfDocument == null) return; pagePanel.goToPage(0); updatePageField(); }
    public void goToLastPage()  { if (pdfDocument == null) return; pagePanel.goToPage(pdfDocument.getPageCount()-1); updatePageField(); }
    public void goToPrevPage()  { if (pdfDocument == null) return; int c = pagePanel.getCurrentPage(); if (c>0){pagePanel.goToPage(c-1);updatePageField();} }
    public void goToNextPage()  { if (pdfDocument == null) return; int c = pagePanel.getCurrentPage(); if (c<pdfDocument.getPageCount()-1){pagePanel.goToPage(c+1);updatePageField();} }

    /**
     * Takes a 0-based index and clamps it to the page range: with 10 pages, 15 becomes 9 and -3
     * becomes 0.
     */
    public void goToPage(int pageIndex) {
        if (pdfDocument == null) return;
        int idx = Math.max(0, Math.min(pageIndex, pdfDocument.getPageCount() - 1));
        pagePanel.goToPage(idx);
        updatePageField();
    }

    /**
     * The field holds a 1-based number, so "7" goes to index 6 and "0" becomes -1, which goToPage
     * clamps to 0. Text that is not a number puts the current page number back in the field.
     */
    private void navigateToPage() {
        try { goToPage(Integer.parseInt(pageField.getText().trim()) - 1); }
        catch (NumberFormatException ignored) { updatePageField(); }
    }

    /**
     * Cancelling returns null and does nothing; input that is not a number is dropped silently,
     * and numbers out of range are clamped by goToPage.
     */
    private void gotoPageDialog() {
        if (pdfDocument == null) { noDocMsg(); return; }
        String input = JOptionPane.showInputDialog(this,
                i18n.t("dialog_goto_msg", pdfDocument.getPageCount()),
                i18n.t("dialog_goto_title"), JOptionPane.QUESTION_MESSAGE);
        if (input != null) try { goToPage(Integer.parseInt(input.trim()) - 1); }
        catch (NumberFormatException ignored) {}
    }

    // ── Zoom ──────────────────────────────────────────────────────────────────
    public void zoomIn()  { setZoom(pagePanel.getZoom() + 0.10f); syncZoomCombo(); }
    public void zoomOut() { float z = pagePanel.getZoom() - 0.10f; if (z >= 0.10f) { setZoom(z); syncZoomCombo(); } }
    /**
     * setZoom already syncs the combo, so zoomIn and zoomOut sync it a second time with the same
     * result.
     */
    public void setZoom(float zoom) { pagePanel.setZoom(zoom); syncZoomCombo(); }

    /**
     * The fit is computed from the scroll pane's visible height, or its width for fitWidth, and
     * the combo is then synced to the resulting percentage.
     */
    private void fitPage() {
        if (pdfDocument == null) return;
        pagePanel.fitPage(mainScrollPane.getViewport().getHeight());
        syncZoomCombo();
    }

    private void fitWidth() {
        if (pdfDocument == null) return;
        pagePanel.fitWidth(mainScrollPane.getViewport().getWidth());
        syncZoomCombo();
    }

    /**
     * The fit entries are matched against the current language's text, which refreshUI keeps in
     * step by replacing the combo's last two items.
     */
    private void applyZoomSelection() {
        if (zoomCombo == null) return;
        String sel = (String) zoomCombo.getSelectedItem();
        if (sel == null) return;
        if (sel.equals(i18n.t("zoom_fit_page")))  { fitPage();  return; }
        if (sel.equals(i18n.t("zoom_fit_width"))) { fitWidth(); return; }
        try {
            // "150%" becomes 150 and then 1.5; anything that does not parse is ignored and the
            // zoom is left as it was.
            float zoom = Float.parseFloat(sel.replace("%", "").trim()) / 100f;
            pagePanel.setZoom(zoom);
        } catch (NumberFormatException ignored) {}
    }

    private void syncZoomCombo() {
        if (zoomCombo == null) return;
        // A zoom of 1.1 gives "110%". A non-editable combo rejects a value that is not in its
        // list, so such a zoom leaves the previous entry shown.
        String label = Math.round(pagePanel.getZoom() * 100) + "%";
        ActionListener[] saved = zoomCombo.getActionListeners();
        // Listeners are detached so that the selection change does not call applyZoomSelection,
        // which would apply the zoom again or re-run a fit.
        for (ActionListener l : saved) zoomCombo.removeActionListener(l);
        zoomCombo.setSelectedItem(label);
        for (ActionListener l : saved) zoomCombo.addActionListener(l);
    }

    // ── Rotation ──────────────────────────────────────────────────────────────
    public void rotateLeft()  { pagePanel.rotate(-90); }
    public void rotateRight() { pagePanel.rotate(90);  }

    // ── Fullscreen ────────────────────────────────────────────────────────────
    void toggleFullScreen() {
        GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        if (gd.getFullScreenWindow() == null) {
            // A frame's decoration can only change while it is not displayable, so dispose must
            // come before setUndecorated on the way in and on the way out.
            dispose(); setUndecorated(true); gd.setFullScreenWindow(this);
        } else {
            // setVisible is needed after leaving full-screen, since dispose hid the frame.
            gd.setFullScreenWindow(null); dispose(); setUndecorated(false); setVisible(true);
        }
    }

    // ── Search ────────────────────────────────────────────────────────────────
    public void toggleSearch() {
        searchVisible = !searchVisible;
        searchBar.setVisible(searchVisible);
        if (searchVisible) searchBar.focusSearchField();
        revalidate(); repaint();
    }

    // ── Sidebar ───────────────────────────────────────────────────────────────
    private void toggleSidebar(String which) {
        boolean showThumbs    = "thumbs".equals(which)    && thumbnailBtn.isSelected();
        boolean showBookmarks = "bookmarks".equals(which) && bookmarkBtn.isSelected();
        if ("thumbs".equals(which))    bookmarkBtn.setSelected(false);
        if ("bookmarks".equals(which)) thumbnailBtn.setSelected(false);

        // Example: with thumbnails open, clicking bookmarks selects tab 1 and keeps the sidebar
        // open; clicking bookmarks again leaves both flags false and collapses the sidebar.
        if (!showThumbs && !showBookmarks) {
            mainSplit.setDividerLocation(0);
            mainSplit.setDividerSize(0);
        } else {
            mainSplit.setDividerLocation(220);
            mainSplit.setDividerSize(4);
            sidebarTabs.setSelectedIndex("thumbs".equals(which) ? 0 : 1);
        }
    }

    // ── About Dialog ──────────────────────────────────────────────────────────

    private void showAbout() {
        JDialog dlg = new JDialog(this, i18n.t("about_title"), true);
        dlg.setResizable(false);

        final Color BG_MAIN      = new Color(0x1E, 0x1E, 0x1E);
        final Color BG_HEADER    = new Color(0x28, 0x28, 0x28);
        final Color BG_BODY      = new Color(0x23, 0x23, 0x23);
        final Color SEPARATOR    = new Color(0x44, 0x44, 0x44);
        final Color TEXT_MAIN    = new Color(0xEE, 0xEE, 0xEE);
        final Color TEXT_DIM     = new Color(0x99, 0x99, 0x99);
        final Color TEXT_LINK    = new Color(0xAA, 0xAA, 0xAA);
        final Color TEXT_LINK_H  = Color.WHITE;
        final Color BTN_BG       = new Color(0x3A, 0x3A, 0x3A);
        final Color BTN_HOVER    = new Color(0x50, 0x50, 0x50);
        final Color BTN_BORDER   = new Color(0x60, 0x60, 0x60);

        JPanel root = new JPanel(new BorderLayout(0, 0));
        root.setBackground(BG_MAIN);
        dlg.setContentPane(root);

        // ── Header ────────────────────────────────────────────────────────────
        JPanel header = new JPanel(new BorderLayout(12, 0));
        header.setBackground(BG_HEADER);
        header.setBorder(new EmptyBorder(16, 20, 14, 20));

        JPanel iconPanel = new JPanel() {
            @Override protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(ACCENT_RED);
                g2.fillRoundRect(2, 2, 52, 56, 8, 8);
                g2.setColor(Color.WHITE);
                g2.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 13));
                FontMetrics fm = g2.getFontMetrics();
                String t = "PDF";
                // The text is centred on the 56-pixel width: (56 - text width) / 2.
                g2.drawString(t, (56 - fm.stringWidth(t)) / 2, 36);
            }
        };
        iconPanel.setOpaque(false);
        iconPanel.setPreferredSize(new Dimension(56, 60));

        JPanel titleBlock = new JPanel();
        titleBlock.setLayout(new BoxLayout(titleBlock, BoxLayout.Y_AXIS));
        titleBlock.setBackground(BG_HEADER);
        titleBlock.setBorder(new EmptyBorder(4, 0, 0, 0));

        JLabel appName = new JLabel("SoldaVel");
        appName.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        appName.setForeground(ACCENT_RED);

        JLabel version = new JLabel("v1.0  —  Java PDF Viewer");
        version.setFont(new Font(Font.SANS_SERIF, Font.ITALIC, 11));
        version.setForeground(TEXT_DIM);

        titleBlock.add(appName);
        titleBlock.add(Box.createVerticalStrut(3));
        titleBlock.add(version);

        header.add(iconPanel, BorderLayout.WEST);
        header.add(titleBlock, BorderLayout.CENTER);
        root.add(header, BorderLayout.NORTH);

        // ── Body ──────────────────────────────────────────────────────────────
        JPanel body = new JPanel();
        body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
        body.setBackground(BG_BODY);
        body.setBorder(new EmptyBorder(14, 20, 8, 20));

        // The pipe is escaped because split takes a regex. Example: "A||  x" gives a normal label,
        // a 5-pixel gap and a monospaced dim label. Trailing empty segments are dropped by split,
        // so a final "|" adds no gap.
        for (String line : i18n.t("about_text").split("\\|")) {
            if (line.trim().isEmpty()) {
                body.add(Box.createVerticalStrut(5));
            } else if (line.startsWith("  ")) {
                JLabel lbl = new JLabel(line);
                lbl.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
                lbl.setForeground(TEXT_DIM);
                lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
                body.add(lbl);
                body.add(Box.createVerticalStrut(1));
            } else {
                JLabel lbl = new JLabel(line);
                lbl.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
                lbl.setForeground(TEXT_MAIN);
                lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
                body.add(lbl);
                body.add(Box.createVerticalStrut(3));
            }
        }

        body.add(Box.createVerticalStrut(12));
        JSeparator sep1 = new JSeparator();
        sep1.setForeground(SEPARATOR); sep1.setBackground(BG_BODY);
        // A maximum width of 9999 lets the box layout stretch the separator across the body while
        // holding it to 1 pixel tall.
        sep1.setMaximumSize(new Dimension(9999, 1));
        body.add(sep1);
        body.add(Box.createVerticalStrut(3));

        // ── Logo + company link ───────────────────────────────────────────────
        JPanel brandPanel = new JPanel(new BorderLayout(10, 0));
        brandPanel.setBackground(BG_BODY);
        brandPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // The image is optional: when the resource is missing, the panel shows only the text
        // block.
        java.net.URL logoUrl = getClass().getResource("/Images/LOGOEuropeSoftwares.gif");
        if (logoUrl != null) {
            ImageIcon logoIcon = new ImageIcon(logoUrl);
            JLabel logoLabel = new JLabel(logoIcon);
            logoLabel.setVerticalAlignment(SwingConstants.CENTER);
            brandPanel.add(logoLabel, BorderLayout.WEST);
        }

        JPanel textBlock = new JPanel();
        textBlock.setLayout(new BoxLayout(textBlock, BoxLayout.Y_AXIS));
        textBlock.setBackground(BG_BODY);

        JLabel companyTitle = new JLabel("Free Softwares, Sharewares & Web");
        companyTitle.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.BOLD, 12));
        companyTitle.setForeground(TEXT_MAIN);
        companyTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
        textBlock.add(companyTitle);
        textBlock.add(Box.createVerticalStrut(3));

        final Color LINK_NORMAL = new Color(0xB4, 0xB4, 0xB4);
        final Color LINK_HOVER  = Color.WHITE;

        JLabel linkLabel = new JLabel("https://www.acmesoft.example/");
        linkLabel.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 12));
        linkLabel.setForeground(LINK_NORMAL);
        linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        linkLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The click opens the address written in the listener, which differs from the label's
        // text; when the desktop is unsupported nothing happens, and failures are printed to
        // standard error.
        linkLabel.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent e) {
                try {
                    if (Desktop.isDesktopSupported())
                        Desktop.getDesktop().browse(new java.net.URI("https://redirections.acmesoft.example/redirections.aspx?SOFTWARE=JP0"));
                } catch (Exception ex) { ex.printStackTrace(); }
            }
            @Override public void mouseEntered(MouseEvent e) { linkLabel.setForeground(LINK_HOVER); }
            @Override public void mouseExited(MouseEvent e)  { linkLabel.setForeground(LINK_NORMAL); }
        });
        textBlock.add(linkLabel);

        brandPanel.add(textBlock, BorderLayout.CENTER);
        body.add(brandPanel);

        body.add(Box.createVerticalStrut(14));

        // ── Séparateur ────────────────────────────────────────────────────────
        JSeparator sep2 = new JSeparator();
        sep2.setForeground(SEPARATOR); sep2.setBackground(BG_BODY);
        sep2.setMaximumSize(new Dimension(9999, 1));
        body.add(sep2);

        body.add(Box.createVerticalStrut(14));

        // ── Section Claude AI ─────────────────────────────────────────────────
        JPanel claudePanel = new JPanel(new BorderLayout(10, 0));
        claudePanel.setBackground(BG_BODY);
        claudePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        java.net.URL claudeLogoUrl = getClass().getResource("/Images/LOGOClaudeAI.gif");
        if (claudeLogoUrl != null) {
            ImageIcon claudeLogoIcon = new ImageIcon(claudeLogoUrl);
            JLabel claudeLogoLabel = new JLabel(claudeLogoIcon);
            claudeLogoLabel.setVerticalAlignment(SwingConstants.CENTER);
            claudePanel.add(claudeLogoLabel, BorderLayout.WEST);
        }

        JPanel claudeTextBlock = new JPanel();
        claudeTextBlock.setLayout(new BoxLayout(claudeTextBlock, BoxLayout.Y_AXIS));
        claudeTextBlock.setBackground(BG_BODY);

        JLabel claudeTitle = new JLabel(i18n.t("about_generated_with_claude"));
        claudeTitle.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.BOLD, 12));
        claudeTitle.setForeground(TEXT_MAIN);
        claudeTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
        claudeTextBlock.add(claudeTitle);
        claudeTextBlock.add(Box.createVerticalStrut(3));

        final Color CLAUDE_LINK_NORMAL = new Color(0xB4, 0xB4, 0xB4);
        final Color CLAUDE_LINK_HOVER  = Color.WHITE;

        JLabel claudeLinkLabel = new JLabel("https://claude.ai/");
        claudeLinkLabel.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 12));
        claudeLinkLabel.setForeground(CLAUDE_LINK_NORMAL);
        claudeLinkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        claudeLinkLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        claudeLinkLabel.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent e) {
                try {
                    if (Desktop.isDesktopSupported())
                        Desktop.getDesktop().browse(new java.net.URI("https://claude.ai/"));
                } catch (Exception ex) { ex.printStackTrace(); }
            }
            @Override public void mouseEntered(MouseEvent e) { claudeLinkLabel.setForeground(CLAUDE_LINK_HOVER); }
            @Override public void mouseExited(MouseEvent e)  { claudeLinkLabel.setForeground(CLAUDE_LINK_NORMAL); }
        });
        claudeTextBlock.add(claudeLinkLabel);

        claudePanel.add(claudeTextBlock, BorderLayout.CENTER);
        body.add(claudePanel);

        body.add(Box.createVerticalStrut(14));

        // ── Séparateur ────────────────────────────────────────────────────────
        JSeparator sep3 = new JSeparator();
        sep3.setForeground(SEPARATOR); sep3.setBackground(BG_BODY);
        sep3.setMaximumSize(new Dimension(9999, 1));
        body.add(sep3);

        body.add(Box.createVerticalStrut(16));
        root.add(body, BorderLayout.CENTER);

        // ── Footer ────────────────────────────────────────────────────────────
        JPanel footer = new JPanel(new BorderLayout());
        footer.setBackground(BG_MAIN);
        footer.setBorder(new EmptyBorder(0, 20, 14, 20));

        JButton closeBtn = new JButton(i18n.t("about_close"));
        closeBtn.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
        closeBtn.setForeground(Color.BLACK);
        closeBtn.setBackground(BTN_BG);
        closeBtn.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(BTN_BORDER, 1),
                new EmptyBorder(6, 24, 6, 24)
        ));
        closeBtn.setFocusPainted(false);
        closeBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Disposing the dialog ends the modal wait in showAbout.
        closeBtn.addActionListener(ev -> dlg.dispose());
        closeBtn.addMouseListener(new MouseAdapter() {
            @Override public void mouseEntered(MouseEvent e) { closeBtn.setBackground(BTN_HOVER); }
            @Override public void mouseExited(MouseEvent e)  { closeBtn.setBackground(BTN_BG); }
        });
        footer.add(closeBtn, BorderLayout.EAST);
        root.add(footer, BorderLayout.SOUTH);

        // pack uses this preferred size, and the dialog is then centred on the frame.
        dlg.setPreferredSize(new Dimension(440, 520));
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
    }

    // ── Online Help / Forum / Tutorials ────────────────────────────────────────
    private void openOnlineHelp() {
        // Each help link appends the current language code as a query parameter and uses the menu
        // label as the dialog title if it falls back.
        openExternalLink("https://help.acmesoft.example/?SOFTWARE=JP0&LANGUAGE=" + i18n.getCurrentLanguageCode(), i18n.t("menu_online_help"));
    }
    private void openForum() {
        openExternalLink("https://forum.acmesoft.example/?SOFTWARE=JP0&LANGUAGE=" + i18n.getCurrentLanguageCode(), i18n.t("menu_forum"));
    }
    private void openTutorials() {
        openExternalLink("https://tutorials.acmesoft.example/?SOFTWARE=JP0&LANGUAGE=" + i18n.getCurrentLanguageCode(), i18n.t("menu_tutorials"));
    }
    /**
     * Opens the browser when the desktop supports BROWSE; otherwise the URL is shown in a message
     * so it can still be read. A malformed URI or a browse failure shows the exception message.
     */
    private void openExternalLink(String url, String title) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                Desktop.getDesktop().browse(new java.net.URI(url));
            else
                JOptionPane.showMessageDialog(this, url, title, JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────
    public void setStatus(String msg) { statusLabel.setText("  " + msg); }

    /**
     * Called after a load to set the count label and reset the field to page 1; without a document
     * both go back to 0.
     */
    private void updatePageInfo() {
        if (pdfDocument != null) {
            pageCountLabel.setText(" / " + pdfDocument.getPageCount() + " ");
            pageField.setText("1");
        } else {
            pageCountLabel.setText(" / 0 ");
            pageField.setText("0");
        }
    }

    /**
     * Reads the panel's 0-based current page and shows it plus one; does nothing without a
     * document.
     */
    public void updatePageField() {
        if (pdfDocument != null)
            pageField.setText(String.valueOf(pagePanel.getCurrentPage() + 1));
    }

    /**
     * Public entry for page changes made outside the toolbar: updates the field, moves the
     * thumbnail highlight and, with a document open, shows "page n of total" in the status bar.
     */
    public void onPageChanged(int pageIndex) {
        pageField.setText(String.valueOf(pageIndex + 1));
        thumbnailPanel.highlightPage(pageIndex);
        if (pdfDocument != null)
            setStatus(i18n.t("status_page", pageIndex + 1, pdfDocument.getPageCount()));
    }

    /**
     * Used by print and by the go-to-page dialog.
     */
    private void noDocMsg() {
        JOptionPane.showMessageDialog(this,
                i18n.t("dialog_no_doc_msg"), i18n.t("dialog_no_doc_title"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    // ── Getters ───────────────────────────────────────────────────────────────
    public I18n getI18n()                   { return i18n; }
    /**
     * Returns null until the first file has loaded successfully.
     */
    public PDFDocument getPdfDocument()     { return pdfDocument; }
    public PDFPagePanel getPagePanel()      { return pagePanel; }
    public JScrollPane getScrollPane()      { return mainScrollPane; }
}
