package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in one lcdui Font and colour. Unlike Graphics.drawString it also takes VCENTER,
 * which centres the line on y.
 */
public final class PixelFont {
	private final Font font;
	private final int color;
	public final int lineHeight;
	// Gap left between a number drawn right-anchored at x and a label drawn left-anchored there.
	public final int offsetX = 1;

	public PixelFont(Font font, int color) {
		this.font = font;
		this.color = color;
		// Fixed when the font is made; every line step uses it.
		lineHeight = font.getHeight();
	}

	public final void drawText(Graphics g, String s, int x, int y, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0) {
			// drawString rejects VCENTER for text, so it becomes TOP half a line higher: with
			// lineHeight 13, y moves up 6.
			y -= lineHeight >> 1;
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
		}
		g.setFont(font);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	public final void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
		// Builds a new String on every call.
		drawText(g, new String(chars, offset, length), x, y, anchor);
	}

	public final int charWidth(char c) {
		return font.charWidth(c);
	}

	public final int stringWidth(String s) {
		return font.stringWidth(s);
	}
}
