/*
 * Maps numeric font codes to font asset paths, and each constant pairs one path with a unique code
 * from 0 to 7.
 */
package enums;

public enum xFonts {

    //@formatter:off
    SF_BOLD ("fonts/SFProText-Bold.ttf", 0),
    SF_REGULAR ("fonts/SFProText-Regular.ttf", 1),
    MONTSERRAT_BOLD ("fonts/Montserrat-Bold.ttf", 2),
    MONTSERRAT_SEMIBOLD ("fonts/Montserrat-SemiBold.otf", 3),
    MONTSERRAT_REGULAR ("fonts/Montserrat-Regular.otf", 4),
    SF_DISPLAY_MEDIUM ("fonts/SFProDisplay-Medium.ttf", 5),
    SF_DISPLAY_REGULAR ("fonts/SFProDisplay-Regular.ttf", 6),
    SF_DISPLAY_REGULAR_ITALIC ("fonts/SFProDisplay-RegularItalic.ttf", 7);
    //@formatter:on

    public String _path = "";
    public int _value = 0;

    xFonts(String path, int value) {
        this._path = path;
        this._value = value;
    }

    /**
     * Scans the constants in declaration order and returns the first path whose code matches. An
     * unknown code falls back to SF_REGULAR, so getPath(2) gives the Montserrat-Bold path and
     * getPath(99) gives the SFProText-Regular path.
     */
    public static String getPath(int value) {
        xFonts font = SF_REGULAR;
        for (xFonts f : xFonts.values()) {
            if (f._value == value) {
                font = f;
                break;
            }
        }
        return font._path;
    }
}
