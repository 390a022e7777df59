/*
 * Checks the translations against the code and the frame. Every literal key passed to t must exist
 * in each language, formatted texts must keep their arguments, and choosing a language in the menu
 * must relabel the shown frame, keep its zoom and use a font that shows the script. The support
 * class resets the shared I18n singleton to English after each test.
 */
package soldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import soldavel.i18n.I18n;

class LanguageTest extends ReaderTestSupport {

    private final I18n i18n = I18n.getInstance();

    @Test void everyLanguageHoldsEveryKeyTheCodeUses() throws Exception {
        Set<String> keys = new TreeSet<>();
        // Only literal keys of lowercase letters and underscores, right after t(", are matched; a
        // key built at run time is not collected.
        Pattern call = Pattern.compile("\\bt\\(\"([a-z_]+)\"");
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher m = call.matcher(Files.readString(f));
                while (m.find()) keys.add(m.group(1));
            }
        }
        // Pins the number of distinct keys found, so adding a key to the code or removing one
        // means changing this count.
        assertEquals(76, keys.size());
        for (String language : I18n.LANGUAGES.keySet()) {
            i18n.setLanguage(language);
            // t falls back to the key itself, so getting the key back means that language's
            // properties file lacks it.
            for (String key : keys) assertTrue(!i18n.t(key).equals(key), language + " lacks " + key);
        }
    }

    @Test void formattedTextsCarryTheirArguments() {
        for (String language : I18n.LANGUAGES.keySet()) {
            i18n.setLanguage(language);
            // Any wording passes, but the numbers must come in the given order with non-digits
            // between them: "Page 3 of 7" matches, "Page 37" does not.
            assertTrue(i18n.t("status_page", 3, 7).matches("\\D*3\\D+7\\D*"), language);
            assertTrue(i18n.t("status_result", 2, 5, 4).matches("\\D*2\\D+5\\D+4\\D*"), language);
            assertTrue(i18n.t("status_loading", "l'été.pdf").contains("l'été.pdf"), language);
            assertTrue(i18n.t("status_ready_pages", 12).contains("12"), language);
            assertTrue(i18n.t("status_error", "bad xref").contains("bad xref"), language);
            assertTrue(i18n.t("dialog_goto_msg", 9).contains("9"), language);
        }
        i18n.setLanguage("Français");
        assertEquals("fr", i18n.getCurrentLanguageCode());
        assertEquals("Erreur d'ouverture", i18n.t("dialog_error_open_title"));
    }

    /**
     * The fifth menu of the bar, index 4, holds the languages; the item whose text equals the
     * language's menu name is clicked.
     */
    private void choose(String language) throws Exception {
        onEdt(() -> {
            JMenu menu = frame.getJMenuBar().getMenu(4);
            for (int i = 0; i < menu.getItemCount(); i++)
                if (menu.getItem(i).getText().equals(language)) menu.getItem(i).doClick();
            return null;
        });
    }

    @Test void choosingALanguageRelabelsTheFrame() throws Exception {
        open(fruitPdf(false));
        onEdt(() -> { frame.toggleSearch(); return null; });
        choose("Français");
        JMenuBar bar = onEdt(frame::getJMenuBar);
        assertEquals("Fichier", bar.getMenu(0).getText());
        assertEquals("Ouvrir...", ((JMenuItem) bar.getMenu(0).getMenuComponent(0)).getText());
        assertEquals("Ouvrir un PDF (Ctrl+O)", ((JButton) get(frame, "btnOpen")).getToolTipText());
        assertEquals("Signets", ((JTabbedPane) get(frame, "sidebarTabs")).getTitleAt(1));
        assertEquals("  Prêt", text("statusLabel"));
        assertTrue(texts((SearchBar) get(frame, "searchBar")).startsWith("Rechercher :\nPrécédent\nSuivant\n"));
        JComboBox<?> zoom = (JComboBox<?>) get(frame, "zoomCombo");
        assertEquals("Pleine largeur", zoom.getItemAt(zoom.getItemCount() - 1));
        assertEquals("Aucun signet dans ce document\n", texts((javax.swing.JPanel) get(get(frame, "bookmarkPanel"), "listPanel")));
        // On the A4 page, full width gives a zoom above 1, which the next language switch must
        // leave unchanged.
        onEdt(() -> { zoom.setSelectedItem("Pleine largeur"); return null; });
        float fitted = onEdt(() -> frame.getPagePanel().getZoom());
        assertTrue(fitted > 1f);

        choose("한국어");
        assertEquals(fitted, onEdt(() -> frame.getPagePanel().getZoom()));
        // The singleton is Korean by now, so the renamed fit-width entry must still be the
        // selected one.
        assertEquals(i18n.t("zoom_fit_width"), onEdt(zoom::getSelectedItem));
        JMenu file = onEdt(() -> frame.getJMenuBar().getMenu(0));
        assertEquals("파일", file.getText());
        // canDisplayUpTo gives -1 when the font can show every character, here the Hangul of the
        // menu and status texts.
        assertEquals(-1, file.getFont().canDisplayUpTo("파일"));
        assertEquals(-1, ((javax.swing.JLabel) get(frame, "statusLabel")).getFont().canDisplayUpTo(text("statusLabel")));
        assertEquals("ko", i18n.getCurrentLanguageCode());
    }
}
