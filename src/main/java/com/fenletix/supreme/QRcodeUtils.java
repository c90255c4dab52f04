/*
 * Renders text as a black-and-white QR code bitmap with ZXing and can overlay a centred logo.
 * createQRCode encodes with UTF-8, the highest error-correction level and a one-module margin,
 * then copies the bit matrix into an ARGB pixel array. createQRCodeWithLogo draws that bitmap onto
 * a fresh canvas, recycles it, and scales the logo onto the centre.
 */
package com.fenletix.supreme;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;

public class QRcodeUtils {

    /**
     * 生成二维码
     *
     * @param content  内容
     * @param QRWidth  图像宽度
     * @param QRHeight 图像高度
     * @return 二维码图像，生成失败时为null
     */
    public static Bitmap createQRCode(String content, int QRWidth, int QRHeight) {
        try {

            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Level H, the highest QR error-correction level, keeps the code readable with part of
            // it covered, which the centred logo relies on.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QRWidth, QRHeight, hints);
            int[] pixels = new int[QRWidth * QRHeight];

            for (int y = 0; y < QRHeight; y++) {
                for (int x = 0; x < QRWidth; x++) {
                    if (bitMatrix.get(x, y)) {
                        // The pixel array is row-major: with width 200, x 3 and y 2 land in slot
                        // 403. Set bits become opaque black and all others opaque white.
                        pixels[y * QRWidth + x] = 0xff000000;
                    } else {
                        pixels[y * QRWidth + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QRWidth, QRHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QRWidth, 0, 0, QRWidth, QRHeight);
            return bitmap;
        } catch (WriterException e) {
            // Only WriterException is caught and turned into null; runtime exceptions from encode
            // reach the caller.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成二维码 Bitmap
     *
     * @param content     内容
     * @param logoBitmap  logo
     * @param QR_WIDTH    图像宽度
     * @param QR_HEIGHT   图像高度
     * @return 合成后的图像
     */
    public static Bitmap createQRCodeWithLogo(String content, Bitmap logoBitmap, int QR_WIDTH, int QR_HEIGHT) {
        Bitmap qrCodeBitmap = createQRCode(content, QR_WIDTH, QR_HEIGHT);

        // 合成二维码和logo
        Bitmap mutableQRCodeBitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableQRCodeBitmap);
        // If encoding failed, the canvas stays fully transparent and a logo is still drawn on it.
        if (qrCodeBitmap != null) {
            canvas.drawBitmap(qrCodeBitmap, 0, 0, null);
        }

        //释放二维码bitmap
        if (qrCodeBitmap != null && !qrCodeBitmap.isRecycled()) {
            qrCodeBitmap.recycle();
        }

        if (logoBitmap == null) {
            return mutableQRCodeBitmap;
        }

        // Both sides are derived from the width, so the logo is square. Example: 600 x 400 gives a
        // 100 x 100 logo drawn at (250, 150).
        int logoWidth = QR_WIDTH / 6;
        int logoHeight = QR_WIDTH / 6;
        int startX = (QR_WIDTH - logoWidth) / 2;
        int startY = (QR_HEIGHT - logoHeight) / 2;

        Bitmap scaledLogoBitmap = Bitmap.createScaledBitmap(logoBitmap, logoWidth, logoHeight, false);

        //释放logo bitmap
        if (logoBitmap != null && logoBitmap != scaledLogoBitmap && !logoBitmap.isRecycled()) {
            // Whenever scaling produced a new copy, the caller's logo bitmap is recycled here, so
            // callers must not reuse it afterwards.
            logoBitmap.recycle();
        }

        canvas.drawBitmap(scaledLogoBitmap, startX, startY, null);
        //释放scaledLogoBitmap bitmap
        if (scaledLogoBitmap != null && !scaledLogoBitmap.isRecycled()) {
            scaledLogoBitmap.recycle();
        }

        return mutableQRCodeBitmap;
    }
}
