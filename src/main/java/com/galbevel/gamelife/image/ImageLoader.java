/*
 * Every display call first records the view's latest URL, then sets a memory-cache hit at once or
 * queues a background load that checks the file cache and then the network. The LruCache does not
 * override sizeOf, so its limit of 64 counts bitmaps, not bytes. The cache, the URL map and the
 * pool are static and shared by every loader. Results are posted to the main thread through
 * mHandler, and a result is dropped if its view has since been given another URL.
 */
package com.galbevel.gamelife.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import android.support.v4.util.LruCache;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.environment.Path;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamm.sdk.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片: 先查内存缓存, 再查 SD 卡文件缓存 (Path.CACHE_PATH), 最后从网络下载
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    // 内存缓存与线程池为所有 ImageLoader 共用
    private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(64);
    /**
     * Five worker threads at most; further loads wait in the pool's queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(5);
    // 每个 ImageView 最后一次要显示的图片地址, 避免复用的 view 显示旧图片
    private static final Map<ImageView, String> sImageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is not used, and the loader keeps no per-instance state besides mHandler.
     */
    public ImageLoader(Context context) {
    }

    /**
     * 显示图片, 图片下载完成之前显示默认头像
     */
    public void DisplayImage(String url, ImageView imageView) {
        imageView.setImageResource(R.drawable.default_user);
        display(url, imageView, false);
    }

    /**
     * 显示图片, 不显示默认图片
     * 
     * @param isLoadOnlyFromCache true: 只从内存缓存加载; false: 缓存中没有则下载
     */
    public void DisplayImageWithNodefault(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
        display(url, imageView, isLoadOnlyFromCache);
    }

    private void display(final String url, final ImageView imageView, boolean isLoadOnlyFromCache) {
        // A null or empty URL also removes the view's entry, so a pending download for its
        // previous URL will not overwrite it.
        if (TextUtils.isEmpty(url)) {
            sImageViews.remove(imageView);
            return;
        }
        sImageViews.put(imageView, url);
        Bitmap bitmap = sMemoryCache.get(url);
        // A cache hit is set at once on the calling thread, which has to be the main thread, as
        // for any view call.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (isLoadOnlyFromCache) {
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. A failed load leaves the view as it is, which is the
                // default avatar when called from DisplayImage.
                final Bitmap loaded = loadBitmap(url);
                if (loaded == null) {
                    return;
                }
                sMemoryCache.put(url, loaded);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread when the result arrives. A recycled row first
                        // given URL A and then URL B shows only B's bitmap, even if A finishes
                        // last.
                        if (url.equals(sImageViews.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap loadBitmap(String url) {
        // The file name is String.valueOf(url.hashCode()), so a URL hashing to -12345 is stored as
        // "-12345".
        File file = new File(Path.CACHE_PATH, String.valueOf(url.hashCode()));
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // A file that fails to decode is fetched again and overwritten.
            if (bitmap != null) {
                return bitmap;
            }
        }
        byte[] data;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                data = Util.readAll(in);
            } finally {
                in.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            GiantLog.e(TAG, "load image failed: " + url + " " + e);
            return null;
        }
        // A failed cache write is only logged, and the bitmap is still decoded from the bytes in
        // memory.
        try {
            file.getParentFile().mkdirs();
            FileOutputStream fileOut = new FileOutputStream(file);
            try {
                fileOut.write(data);
            } finally {
                fileOut.close();
            }
        } catch (IOException e) {
            GiantLog.e(TAG, "cache image failed: " + file + " " + e);
        }
        // Returns null if the bytes are not a decodable image, and then nothing is put in the
        // memory cache.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
