/*
 * Encodes text as a QR code with zxing and paints the result into an ARGB_8888 bitmap, one pixel
 * per matrix cell.
 */
package qr.code.image.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/** Draws QR codes with zxing; hints is shared by every call. */
public final class QrCodeUtil {
    /**
     * A public, mutable map handed to every encode call, so a hint put here applies to all later
     * codes.
     */
    public static final Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);

    private QrCodeUtil() {
    }

    /** A size x size black-on-white QR code of content. */
    public static Bitmap createBitmap(String content, int size) {
        BitMatrix matrix;
        try {
            // Width and height are both size, which asks zxing for a square matrix.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            // Content that zxing cannot encode surfaces as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        // One int per pixel, in row-major order: size 300 needs 90,000 ints.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // The pixel at x, y goes at y * size + x; a set cell is painted black and any
                // other cell white.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
