package soldavel.i18n;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/** Texts of the user interface in the chosen language, read from {code}.properties beside this class. */
public class I18n {

    /** Menu name of each language, in its own language, mapped to its code. */
    public static final Map<String, String> LANGUAGES = new LinkedHashMap<>();
    static {
        LANGUAGES.put("English",  "en");
        LANGUAGES.put("Français", "fr");
        LANGUAGES.put("한국어",    "ko");
    }

    private static final String HANGUL_SAMPLE = "한국어";
    private static final I18n INSTANCE = new I18n();

    private String     language;
    private Properties texts;

    private I18n() { setLanguage("English"); }

    public static I18n getInstance() { return INSTANCE; }

    public void setLanguage(String name) {
        Properties p = new Properties();
        try (InputStream in = I18n.class.getResourceAsStream(LANGUAGES.get(name) + ".properties")) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        texts = p;
        language = name;
    }

    public String getCurrentLanguageCode() { return LANGUAGES.get(language); }

    /**
     * A missing key gives the key itself. Arguments fill the text's %s / %d places; without
     * arguments the text is returned as written.
     */
    public String t(String key, Object... args) {
        String text = texts.getProperty(key, key);
        return args.length == 0 ? text : String.format(text, args);
    }

    /**
     * For Korean, a base font that cannot show Hangul is replaced by the first installed family
     * that can, keeping style and size.
     */
    public static Font getKoreanAwareFont(String name, Font base) {
        if (!"ko".equals(LANGUAGES.get(name)) || base.canDisplayUpTo(HANGUL_SAMPLE) == -1) return base;
        for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            Font f = new Font(family, base.getStyle(), base.getSize());
            if (f.canDisplayUpTo(HANGUL_SAMPLE) == -1) return f;
        }
        return base;
    }

    public Font getUIFont(String family, int style, int size) {
        return getKoreanAwareFont(language, new Font(family, style, size));
    }
}
