/*
 * Cuts a horizontal font strip into twelve scaled bitmaps once, at construction, and then draws
 * strings by copying those bitmaps side by side onto a canvas.
 */
package com.belrelia.cyberredtechwatchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws text from a font strip of twelve equal cells: the digits 0–9, ':' and '/', in that order.
 * Each cell is cut once and scaled to the glyph size.
 */
public class Glyphs {
    private static final String CHARACTERS = "0123456789:/";

    private final Bitmap[] glyphs = new Bitmap[CHARACTERS.length()];
    private final int glyphWidth;
    private final int glyphHeight;

    public Glyphs(Bitmap font, int width, int height, int glyphWidth, int glyphHeight) {
        this.glyphWidth = glyphWidth;
        this.glyphHeight = glyphHeight;
        // Integer division: a strip 1210 px wide gives cells of 100 px, and its last 10 px are
        // never used.
        int cellWidth = font.getWidth() / CHARACTERS.length();
        for (int i = 0; i < glyphs.length; i++) {
            Bitmap cell = Bitmap.createBitmap(font, i * cellWidth, 0, cellWidth, font.getHeight());
            glyphs[i] = Bitmap.createScaledBitmap(cell, glyphWidth, glyphHeight, true);
        }
    }

    /**
     * Counts characters, not pixels; the drawn width is length × (glyph width − overlap) +
     * overlap.
     */
    public int getLength(String text) {
        return text.length();
    }

    public int getWidth() {
        return glyphWidth;
    }

    public int getHeight() {
        return glyphHeight;
    }

    /**
     * Draws each character's glyph with its top left at (x, y), each next one glyph width minus
     * overlap further right.
     */
    public void drawString(Canvas canvas, String text, int x, int y, int overlap) {
        for (int i = 0; i < text.length(); i++) {
            // Only characters in CHARACTERS may appear, since any other makes indexOf return -1
            // and the array access throw.
            Bitmap glyph = glyphs[CHARACTERS.indexOf(text.charAt(i))];
            // Example: glyph width 49 and overlap 10 place the glyphs at x, x+39 and x+78.
            canvas.drawBitmap(glyph, x + i * (glyphWidth - overlap), y, null);
        }
    }
}
