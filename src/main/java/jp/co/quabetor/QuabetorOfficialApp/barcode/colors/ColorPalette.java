/*
 * Collects colour constants as packed ARGB ints, where the top byte is alpha: 0xFF is opaque and
 * 0x00 is fully transparent.
 */
package jp.co.quabetor.QuabetorOfficialApp.barcode.colors;

public final class ColorPalette {

    public static final int colorBlack           = 0xFF000000;
    public static final int colorWhite           = 0xFFFFFFFF;

    /**
     * An alpha byte of 0xC0 makes amber and lime about three quarters opaque, so whatever lies
     * beneath still shows through.
     */
    public static final int colorAmber           = 0xC0FFBD21;
    public static final int colorSilver          = 0xFFC0C0C0;
    public static final int colorLime            = 0xC099CC00;
    public static final int colorWhiteText       = 0xFFFFFFFF;
    public static final int colorScrim           = 0xB0000000;
    public static final int colorWhiteHighlight  = 0xFFFFFFFF;
    public static final int colorTransparent     = 0x00000000;
    public static final int colorRed             = 0xFFCC0000;
    public static final int colorShade           = 0x60000000;
}
