package miscutils;

import java.util.Locale;

/**
 * Text helpers for the HTML snippets the dialogs build.
 */
public class TextUtils {

    /**
     * The RGB part of a color as "#RRGGBB" for a font tag; the alpha is dropped, e.g. 0xFFFF0000
     * gives "#FF0000".
     */
    public static String colorToHEXString(int color) {
        // %06X pads to six digits, so 0xFF gives "#0000FF"; Locale.US keeps the output format
        // fixed.
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }
}
