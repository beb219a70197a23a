/*
 * Renders text as a QR code bitmap with ZXing. The content is encoded in UTF-8 at error correction
 * level H into a BitMatrix of the requested width and height. Each cell is then copied to a black
 * or white ARGB_8888 pixel. Null or empty content, or a WriterException during encoding, returns
 * null.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码相关的工具方法
 */
public class QrCodeUtils {

    /**
     * @param content 二维码内容
     */
    public static Bitmap createQrCode(String content, int imgWidth, int imgHeight) {
        try {
            if (content == null || "".equals(content)) {
                return null;
            }
            // 配置参数
            Map<EncodeHintType, Object> hashMap = new HashMap<>();
            hashMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //容错级别
            hashMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, imgWidth, imgHeight, hashMap);
            // Pixels are stored row by row. For example, x=3, y=2 in a 100-wide image lands at
            // 2*100+3 = 203, matching the stride imgWidth passed to setPixels.
            int[] pixels = new int[imgWidth * imgHeight];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < imgHeight; y++) {
                for (int x = 0; x < imgWidth; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * imgWidth + x] = Color.BLACK;
                    } else {
                        pixels[y * imgWidth + x] = Color.WHITE;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
            // Offset 0 and stride imgWidth copy the whole array onto the bitmap starting at its
            // top-left corner.
            bitmap.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

}
