/*
 * Decodes image bytes into a bitmap of a requested size, and stores or reads back one PNG in the
 * app's private files directory. calculateInSampleSize picks a power-of-two shrink factor from the
 * dimensions read in a bounds-only first pass. decodeSampledBitmapFromBytes uses that factor for
 * the real decode and then scales the result exactly. saveBitmapToLocal writes the image under a
 * fixed name, and getSavedImageFile and getSavedImageBitmap return null until a save has
 * succeeded.
 */
package com.fenletix.supremesdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Save and load both use this one name, so each save overwrites the previous image.
     */
    private static final String FILE_NAME = "sdk_logo.png";

    /**
     * 计算合适的采样率，避免压缩后图片仍然模糊
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        // The options must already hold outWidth and outHeight from a bounds-only decode; an image
        // that fits the request gets factor 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 1000x800 image with a 200x200 request has halves 500x400; the factor doubles
        // to 2 (250x200 still fits), then to 4, where 125 < 200 stops the loop. The decoded
        // 250x200 stays at least as large as the request.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 不断计算采样值直到结果小于目标宽高的
            while ((halfWidth / inSampleSize) >= reqWidth
                    && (halfHeight / inSampleSize) >= reqHeight) {
                inSampleSize *= 2;

            }

        }

        return inSampleSize;

    }


    /**
     * Unlike the other helpers, this is an instance method.
     */
    public Bitmap decodeSampledBitmapFromBytes(byte[] data, int reqWidth, int reqHeight) {
        // 创建BitmapFactory.Options对象
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 先设置inJustDecodeBounds为true以获取图片尺寸而不加载整个图片
        options.inJustDecodeBounds = true;
        // 解码图片尺寸
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // 计算合适的采样率
        int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 重新设置inJustDecodeBounds为false以加载整个图片
        options.inJustDecodeBounds = false;
        // 设置采样率
        options.inSampleSize = inSampleSize;

        // 从byte[]解码图片
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Null means the bytes could not be decoded as an image.
        if (bitmap == null) {
            return null;
        }

        // Stretches to exactly reqWidth x reqHeight, whatever the source's aspect ratio.
        return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
    }


    /**
     * 将指定的 Bitmap 对象保存到本地文件
     */
    public static void saveBitmapToLocal(Context context, Bitmap bitmap) {
        // 获取应用的私有文件目录
        File directory = context.getFilesDir();

        // 创建文件夹
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // 创建文件
        File imageFile = new File(directory, FILE_NAME);

        // 将 Bitmap 对象保存到文件
        try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            Logger.showLogD("图片已保存至: " + imageFile.getAbsolutePath());
        } catch (IOException e) {
            // Failures are only logged, so the caller cannot tell whether the save worked.
            Logger.showLogD("保存图片失败: " + e.getMessage());
        }
    }


    /**
     * 获取保存的图片文件
     */
    public static File getSavedImageFile(Context context) {
        // 获取应用的私有文件目录
        File directory = context.getFilesDir();

        // 文件路径
        File imageFile = new File(directory, FILE_NAME);

        if (!imageFile.exists()) {
            return null;
        }

        return imageFile;
    }


    /**
     * 获取保存的图片的Bitmap对象
     */
    public static Bitmap getSavedImageBitmap(Context context) {
        File savedImageFile = getSavedImageFile(context);

        // Even when the file exists, decodeFile can still return null if its contents do not
        // decode.
        if (savedImageFile != null && savedImageFile.exists()) {
            // 读取文件并转换为Bitmap对象
            return BitmapFactory.decodeFile(savedImageFile.getAbsolutePath());
        } else {

            return null;
        }
    }


}
