/*
 * Turns a node ID into a QR code image. The prefix from APPConfig is joined to the ID, and ZXing
 * encodes that text into an 800 by 800 matrix. Each cell is copied into an ARGB pixel array that
 * fills a new Bitmap. An empty ID or a failed encode gives null.
 */
package com.qiniu.upd.base.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qiniu.upd.base.APPConfig;

import java.util.Hashtable;
import java.util.Map;

// 工具类
public class QRCodeBitmapUtil {
    /**
     * 生成二维码bitmap
     */
    public static Bitmap createQRCodeBitmap(String nodeID) {
        Log.d("app", "    createQRCodeBitmap.  ${nodeID}"+ nodeID);
        String content = APPConfig.INSTANCE.getQR_CODE_PREFIX() + nodeID;
        // A null or empty ID returns null before any encoding or pixel allocation.
        if (TextUtils.isEmpty(nodeID)) return null;

        try {
            Map<EncodeHintType, String> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // "H" is ZXing's highest error-correction level. MARGIN 1 keeps a one-module quiet
            // zone instead of the default four.
            hints.put(EncodeHintType.ERROR_CORRECTION, "H");
            hints.put(EncodeHintType.MARGIN, "1");

            // QRCodeWriter scales the code to the requested size, so matrix indices line up one to
            // one with pixel coordinates.
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 800, 800, hints);

            int[] pixels = new int[800 * 800];

            for (int y = 0; y < 800; y++) {
                for (int x = 0; x < 800; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Row-major index: pixel x=3, y=2 lands at 2*800+3 = 1603, which matches
                        // the stride of 800 given to setPixels.
                        pixels[y * 800 + x] = Color.BLACK;
                    }else {
                        pixels[y * 800 + x] = Color.WHITE;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 800, 0, 0, 800, 800);
            return bitmap;
        } catch (WriterException e) {
            // The exception is only printed, and the caller gets the same null as for an empty ID.
            e.printStackTrace();
        }
        return null;
    }
}
