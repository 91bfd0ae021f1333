/*
 * Round-trips a URL containing non-ASCII text through the QR producer and decodes the 300 by 300
 * bitmap's pixels with ZXing, expecting the same string back. Empty text is expected to give null
 * instead of a bitmap.
 */
package com.lantalio.pay.outer.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayCommFactoryTest {

    @Test
    public void qrImageReadsBackAsItsContent() throws Exception {
        String url = "http://m.travel.example/s/Ab3?from=截图";
        Bitmap qr = PayCommFactory.getQrCodeProducer().createQRImageWithContent(url, 300, 300);
        int[] pixels = new int[300 * 300];
        // A stride of 300 equals the width, so pixels holds the rows back to back, which is the
        // layout RGBLuminanceSource reads.
        qr.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        assertEquals(url, new QRCodeReader().decode(image).getText());
    }

    @Test
    public void emptyTextGivesNoQrImage() {
        assertNull(PayCommFactory.getQrCodeProducer().createQRImageWithContent("", 300, 300));
    }
}
