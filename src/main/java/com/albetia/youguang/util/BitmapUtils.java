/*
 * Static helpers that render views into bitmaps, decode image files at full or reduced resolution,
 * compress and write bitmaps to external storage, and copy a remote image into the gallery.
 * captureView feeds saveViewAsPng. compressAndSave hands its input to recycleAll after writing, so
 * it consumes the bitmap it is given. The decode helpers share one pattern: a bounds-only pass
 * fills outWidth and outHeight, a sample size is chosen from the longer side, and a second pass
 * decodes at that size. saveImageToGallery and saveViewAsPng both register their result with
 * MediaScannerConnection so it appears in the gallery.
 */
package com.albetia.youguang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *图片相关的工具方法类
 */

public class BitmapUtils {
    public static Bitmap captureView(View content) {
        // Sized from the view's current width and height, so the view must already be laid out,
        // because Bitmap.createBitmap rejects a zero size. The background, or white when there is
        // none, is painted before the view draws over it.
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Drawable bgDrawable = content.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        content.draw(canvas);
        return bitmap;
    }

    /**
     * 解码文件
     *
     * @param pathName 文件路径
     * @return bitmap
     */
    public static Bitmap decodeFile(String pathName) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // Decodes at full resolution with default options; the result is null when the file cannot
        // be decoded.
        return BitmapFactory.decodeFile(pathName, op);
    }

    /**
     * 按照一定比例压缩图片
     *
     * @param pathName         文件路径
     * @param maxSideLength width 与 height最长边不超过的长度
     * @return bitmap
     */
    public static Bitmap decodeSampledBitmap(String pathName, float maxSideLength) {
        Bitmap resultBitmap;
        BitmapFactory.Options op = new BitmapFactory.Options();
        //只解析图片的尺寸大小
        op.inJustDecodeBounds = true;
        // Bounds-only pass: no pixels are allocated, and only outWidth and outHeight are filled
        // in.
        BitmapFactory.decodeFile(pathName, op);
        // 上面开启了inJustDecodeBounds 就可以不占内存，当压缩后可以关闭inJustDecodeBounds
        op.inJustDecodeBounds = false;
        int sampleSize = 1;
        // The sample size is the longer side divided by the limit, truncated, so a 4000 by 3000
        // image with limit 1000 gives 4. A square image matches neither branch and keeps 1
        // whatever its size. The guard below keeps the value at least 1, e.g. for a non-positive
        // limit.
        if (op.outWidth > op.outHeight && op.outWidth > maxSideLength) {// 按照一定比例压缩图片
            sampleSize = (int) (op.outWidth / maxSideLength);
        } else if (op.outWidth < op.outHeight && op.outHeight > maxSideLength) {
            sampleSize = (int) (op.outHeight / maxSideLength);
        }
        //设置好缩放比例后，加载图片进内容；但实际上此时仍然没有完全将图片加载到内存中
        if (sampleSize<=0){
            sampleSize = 1;
        }
        op.inSampleSize = sampleSize;
        //设置下面两个参数后，Android系统可以及时地回收内存块。这在小内存移动设备上尤其明显，大大降低发生OOM异常的几率。
        op.inPurgeable = true;
        op.inInputShareable = true;
        resultBitmap = BitmapFactory.decodeFile(pathName, op);
        return resultBitmap;
    }

    public static Bitmap decodeScreenSized(String pathName) {
        Bitmap resultBitmap = null;
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, op);
        op.inJustDecodeBounds = false;
        int sampleSize = 1;
        // Same scheme with fixed limits: 1080 on the width for landscape and 1920 on the height
        // for portrait. For example, 4000 by 3000 gives 4000 / 1080 = 3, and 1080 by 4000 gives
        // 4000 / 1920 = 2.
        if (op.outWidth > op.outHeight && op.outWidth > 1080) {
            sampleSize = (int) (op.outWidth / 1080f);
        } else if (op.outWidth < op.outHeight && op.outHeight > 1920) {
            sampleSize = (int) (op.outHeight / 1920f);
        }
        if (sampleSize <=0){
            sampleSize = 1;
        }
        op.inSampleSize = sampleSize;
        op.inPreferredConfig = Bitmap.Config.ARGB_8888;
        op.inPurgeable = true;
        op.inInputShareable = true;
        resultBitmap = BitmapFactory.decodeFile(pathName, op);
        return resultBitmap;
    }

    /**
     * 压缩bitmap并保存到文件
     *
     * @param image bitmap
     * @return file
     */
    public static File compressAndSave(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Re-encodes at quality 100, 90, 80 and so on until the JPEG is at most 500 KB by integer
        // division, i.e. under 513024 bytes. Each pass resets the buffer, so only the latest
        // encoding remains.
        while (baos.toByteArray().length / 1024 > 500) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            int length = baos.toByteArray().length;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "temp");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The file name is the current time in milliseconds under temp on external storage, so two
        // calls in the same millisecond write the same file.
        String filePath = "/temp/" + System.currentTimeMillis();
        File f = new File(Environment.getExternalStorageDirectory(), filePath + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The input bitmap is recycled here, so callers must not draw or reuse it after this
        // returns; f is returned even when writing failed.
        BitmapUtils.recycleAll(image);
        return f;
    }

    /**
     * 回收bitmap
     */
    public static void recycleAll(Bitmap... bitmap) {
        // Skips null entries and bitmaps already recycled, so passing the same bitmap twice does
        // no harm.
        if (bitmap == null) {
            return;
        }
        for (Bitmap b : bitmap) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
    }

    public static String saveBitmap(String bitName,Bitmap mBitmap) throws IOException {
        File f = new File(bitName);

        FileOutputStream fOut = null;
        fOut = new FileOutputStream(f);
        // Writes a quality-100 JPEG to the given path and returns that same path; any I/O failure
        // propagates to the caller.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        fOut.flush();
        fOut.close();
        return bitName;
    }

    public static void saveImageToGallery(final Context context, final String url) {
        if(TextUtils.isEmpty(url))
        {
            return;
        }
        new AsyncTask<Void, Integer, File>() {

            @Override
            protected File doInBackground(Void... voids) {

                File downLoadFile = null;
                try {
                    //获取download保存文件
                    downLoadFile = Glide.with(context)
                            .load(url)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    String path = AppCommonUtil.createPicturePath();
                    File destFile = new File(path);
                    FileUtils.moveFile(downLoadFile, destFile);
                    LogUtils.Logger.info("tag", "-----下载完成 file path=" + destFile.getAbsolutePath());
                    return destFile;
                } catch (Exception e) {
                    LogUtils.Logger.error("BitmapUtil",e.getMessage());
                    // If the move fails after the download, the downloaded file is returned
                    // instead, so it is still scanned; if the download itself fails this is null.
                    return downLoadFile;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                if(file != null){
                    MediaScannerConnection.scanFile(context, new String[] {file.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {

                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    LogUtils.Logger.error("tag","-----------------onScanCompleted path = " + path);
                                }
                            });
                }
                // The toast is shown whether or not a file came back.
                ToastUtils.showShortToast(context,"已保存到图库");
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        }.execute();
    }

    public static String saveViewAsPng(Context context,View content,String fileName,boolean haveToast){

        String filePath = null;
        Bitmap bitmap = BitmapUtils.captureView(content);
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Log.e("ssh",Environment.getExternalStorageDirectory().toString());
                String fileNameDef;
                if(TextUtils.isEmpty(fileName))
                {
                    fileNameDef = String.valueOf(System.currentTimeMillis());
                }else{
                    fileNameDef = fileName;
                }
                // Saves under the public Pictures directory in youguan; an empty fileName becomes
                // the current time in milliseconds.
                String sdCardDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/youguan/";
                FileUtils2.createDirs(sdCardDir);
                File file = new File(sdCardDir, fileNameDef
                        + ".png");
                // An existing file with that name is not overwritten: its path is returned at once
                // and the media scan is skipped.
                if(file.exists()){
                    if(haveToast){
                        ToastUtils.showShortToast(context,"图片已存在");
                    }
                    filePath = file.toString();
                    return filePath;
                }
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 90 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
                content.destroyDrawingCache();
                if(haveToast){
                    ToastUtils.showShortToast(context,"图片保存成功");
                }
                filePath = file.toString();
            } else {
                if(haveToast){
                    ToastUtils.showShortToast(context,"图片保存失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when storage is not mounted or any step throws; exceptions are printed, not
        // rethrown.
        return filePath;
    }
}
