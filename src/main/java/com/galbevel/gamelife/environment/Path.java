package com.galbevel.gamelife.environment;

import android.os.Environment;

/**
 * 统一存放本地SD卡路径等
 */
public class Path {
    /**
     * 图片存储路径
     */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory() + "/LazyList";
}
