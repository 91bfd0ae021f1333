/*
 * Turns text into a QR code bitmap with zxing, through one shared producer that the static getter
 * returns. The producer encodes with UTF-8 and a margin of 1, then copies zxing's bit matrix pixel
 * by pixel into an ARGB bitmap of the requested size; an encoding failure of either caught kind
 * returns null instead of throwing.
 */
package com.lantalio.pay.outer.comm;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/** Shared pieces of the payment module; here, its QR code maker (zxing). */
public class PayCommFactory {

    /**
     * The producer has no fields, so one instance serves every caller.
     */
    private static final QrCodeProducer QR_CODE_PRODUCER = new QrCodeProducer();

    public static QrCodeProducer getQrCodeProducer() {
        return QR_CODE_PRODUCER;
    }

    public static class QrCodeProducer {

        /** A black-on-white QR code of the text, of the given size; null if it can't be made. */
        public Bitmap createQRImageWithContent(String content, int width, int height) {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // UTF-8 lets text beyond ASCII, such as Chinese, be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix;
            try {
                // zxing rejects empty text or bad sizes with IllegalArgumentException, and both
                // caught kinds end in null here.
                matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            } catch (WriterException | IllegalArgumentException e) {
                return null;
            }
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rows are stored one after another, so pixel x=3, y=2 of a 100-wide image
                    // goes to index 2*100+3 = 203.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
