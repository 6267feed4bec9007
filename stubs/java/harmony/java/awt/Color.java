/*
 * Stand-in for harmony.java.awt.Color, the colour class of an Android port of iText (the port
 * carries its own java.awt classes). Why: that port is not served by any package registry; the
 * build uses com.lowagie:itext:2.1.7 instead, whose barcodes take java.awt.Color, so this class
 * extends it. Written from the app's calls only (Color.BLACK for barcode bars and text).
 */
package harmony.java.awt;

public class Color extends java.awt.Color {

	private static final long serialVersionUID = 1L;

	public static final Color BLACK = new Color(0, 0, 0);

	public Color(int r, int g, int b) {
		super(r, g, b);
	}
}
