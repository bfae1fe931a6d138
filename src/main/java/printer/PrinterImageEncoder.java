/*
 * Turns a bitmap into printer bytes in one of two ESC/POS image forms. The column form is built
 * here band by band, after the bitmap is made grayscale and thresholded through BitmapEncoder.
 */
package printer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * ESC/POS image commands for the printer models PrinterConnection names: raster (GS v 0) through
 * BitmapEncoder, or column mode (ESC * m nL nH, 24-dot bands for mode 1, 8-dot for mode 2).
 */
public final class PrinterImageEncoder {

    public byte[] encodeRaster(int mode, Bitmap bitmap) {
        return new BitmapEncoder().encodeImage(mode, bitmap);
    }

    public byte[] encodeColumn(int mode, Bitmap bitmap) {
        Bitmap mono = BitmapEncoder.thresholdBitmap(BitmapEncoder.toGrayscale(bitmap));
        // Wider images are cut at 576 dots, and the rest of each row is dropped.
        int width = Math.min(mono.getWidth(), 576);
        int height = mono.getHeight();
        boolean dots24 = mode == 1;
        int band = dots24 ? 24 : 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write(0x33);
        out.write(dots24 ? 24 : 8); // line spacing equal to the band
        for (int top = 0; top < height; top += band) {
            out.write(0x1B);
            out.write(0x2A);
            // This is the ESC * density: 33 for 24-dot double density and 1 for 8-dot double
            // density. Any mode other than 1 takes the 8-dot path.
            out.write(dots24 ? 33 : 1);
            // The width goes as nL, nH in little-endian order, so 384 dots gives 0x80, 0x01.
            out.write(width & 0xFF);
            out.write((width >> 8) & 0xFF);
            for (int x = 0; x < width; x++) {
                // Each column of a band takes band/8 bytes, with the top dot in the high bit, so
                // 24-dot mode writes 3 bytes per column.
                for (int k = 0; k < band / 8; k++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int y = top + k * 8 + bit;
                        // A low pixel byte (the blue channel) under 128 prints a dot. Rows past
                        // the image's height stay blank, which pads the last band.
                        if (y < height && (mono.getPixel(x, y) & 0xFF) < 128) b |= 0x80 >> bit;
                    }
                    out.write(b);
                }
            }
            // The line feed moves the paper one band, using the spacing set above.
            out.write(0x0A);
        }
        out.write(0x1B);
        out.write(0x32); // default line spacing
        return out.toByteArray();
    }
}
