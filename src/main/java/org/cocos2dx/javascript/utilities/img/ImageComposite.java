package org.cocos2dx.javascript.utilities.img;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageComposite {

    /**
     * Encodes url as a QR code, draws its dark modules in color on white at width x height and
     * writes the image as a PNG to fileName. Returns false when encoding or writing fails.
     */
    public static boolean createQRImageToFile(String url, int width, int height, int color, String fileName) {
        try {
            // An empty url or a negative size throws in encode, and a zero size throws in
            // createBitmap; both end as false.
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    // Row-major: pixel (x, y) sits at y * width + x, so (3, 2) at width 200 is
                    // 403.
                    pixels[y * width + x] = matrix.get(x, y) ? color : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(fileName)) {
                // A false from compress is returned as is; the stream is closed either way.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (WriterException | IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
