/*
 * Decodes run-length coded pixel rows into a flat ARGB int array, each run's 2-bit index picking
 * one of the four palette colors. decodeRows fills every second row of a rect, so a call starting
 * at row 0 and one starting at row 1 together cover it. withAlpha builds a color from a 4-bit
 * alpha and safeGet reads an array with a fallback for bad indices.
 */
package image.decode;

import V0.BitReader;

import android.graphics.Rect;

import androidx.core.view.ViewCompat;

import java.util.Arrays;

public final class PixelRowDecoder {
    public int[] pixels;
    public final int[] palette = new int[4];
    public Rect bounds;
    public int prevIndex = -1;
    public int currentIndex = -1;
    public int frameIndex;
    public int frameCount;
    public boolean hasAlpha;
    public boolean interlaced;

    // Run-length decodes every second row of the rect into argbPixels, beginning at row 0 or row 1.
    public final void decodeRows(BitReader bitReader, boolean startsWithZero, Rect rect, int[] argbPixels) {
        int width = rect.width();
        int height = rect.height();
        int row = !startsWithZero ? 1 : 0;
        // pos is the flat index row times width, so argbPixels must hold at least width times
        // height entries.
        int pos = row * width;
        while (true) {
            // bp counts the pixels filled in the current row and goes back to 0 when the row-end
            // break drops to the outer loop.
            int bp = 0;
            while (true) {
                int code = 0;
                int limit = 1;
                int runLength;
                int colorIndex;
                // Reads nibbles until the code is longer than its leading zeros require.
                while (true) {
                    // limit grows fourfold per nibble, so one to four nibbles are read: nibble 5
                    // gives code 5, color 1, run 1; nibbles 0,0,0,2 stop with limit 256 and code
                    // 2, and since code is below 4 the run fills the rest of the row with color 2.
                    if (code >= limit || limit > 64) {
                        colorIndex = code & 3;
                        runLength = code < 4 ? width : code >> 2;
                        break;
                    }
                    // Fewer than four bits means no whole nibble is left, and -1 marks the end of
                    // data.
                    if (bitReader.bitsLeft() < 4) {
                        runLength = 0;
                        colorIndex = -1;
                        break;
                    }
                    code = code << 4 | bitReader.readBits(4);
                    limit <<= 2;
                }
                // The data ran out before the rect was filled; the rows left stay as they are.
                if (colorIndex == -1) {
                    return;
                }
                // A run longer than what is left of the row is cut to fit, so it never spills into
                // the next row.
                int actualLen = Math.min(runLength, width - bp);
                if (actualLen > 0) {
                    int blockEnd = pos + actualLen;
                    Arrays.fill(argbPixels, pos, blockEnd, palette[colorIndex]);
                    bp += actualLen;
                    pos = blockEnd;
                }
                if (bp >= width) {
                    row += 2;
                    if (row >= height) {
                        return;
                    }
                    pos = row * width;
                    // Each row's codes start on a byte boundary, so the unused bits of the last
                    // byte are dropped.
                    bitReader.byteAlign();
                    break;
                }
            }
        }
    }

    public static int withAlpha(int color, int alpha) {
        // Alpha is a 4-bit value scaled by 17, so 15 becomes 255 and 8 becomes 136, placed in the
        // top byte above the color's low 24 bits.
        return (color & ViewCompat.MEASURED_SIZE_MASK) | ((alpha * 17) << 24);
    }

    public static int safeGet(int[] values, int index) {
        // An index out of range, negative included, reads element 0 instead; an empty array still
        // throws.
        return (index < 0 || index >= values.length) ? values[0] : values[index];
    }


}
