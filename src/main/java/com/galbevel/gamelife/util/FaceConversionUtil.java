/*
 * Keeps one shared table from bracketed face text to drawable resource ids and shows face text as
 * inline images. getFileText reads the table from an asset, resolving each drawable name to an id
 * at runtime, and swaps the finished map in whole. getFaceMap serves that map to the face picker,
 * and getExpressionString puts an ImageSpan over each known token. Before getFileText runs the map
 * is empty, so no token is converted.
 */
package com.galbevel.gamelife.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换: 表情文字(如[微笑])与表情图片之间的对应
 */
public class FaceConversionUtil {

    private static final String TAG = "FaceConversionUtil";
    /** assets 下的表情表, 每行: 图片资源名,表情文字 */
    private static final String EMOJI_FILE = "emoji.txt";
    /** 表情图片的边长(dp) */
    private static final int FACE_SIZE_DP = 22;
    /**
     * Matches "[" plus one or more non-bracket characters plus "]": in "a[[x]]" only "[x]"
     * matches, and "[]" never does.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static FaceConversionUtil mFaceConversionUtil;

    /** 表情文字 -> 表情图片资源id, 按表情表中的顺序; 在后台线程读入 */
    private volatile Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

    private FaceConversionUtil() {
    }

    public static synchronized FaceConversionUtil getInstace() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * 读取表情表
     */
    public void getFileText(Context context) {
        Map<String, Integer> faceMap = new LinkedHashMap<String, Integer>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(EMOJI_FILE),
                    "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] item = line.split(",");
                int resId = context.getResources().getIdentifier(item[0], "drawable", context.getPackageName());
                // A repeated face text takes the later id but keeps the position of its first line
                // in the map's order.
                faceMap.put(item[1], resId);
            }
            reader.close();
        } catch (IOException e) {
            GiantLog.e(TAG, new Throwable().getStackTrace()[0].toString() + " Exception ", e);
        }
        GiantLog.d(TAG, " face size:" + faceMap.size());
        // The field is replaced only once the map is built, so other threads see the old map or
        // the full new one. This line also runs after an IOException, so the lines read before the
        // failure are still published.
        mFaceMap = faceMap;
    }

    /**
     * 表情文字 -> 表情图片资源id
     */
    public Map<String, Integer> getFaceMap() {
        return mFaceMap;
    }

    /**
     * 把文字中的表情文字显示为表情图片
     */
    public SpannableString getExpressionString(Context context, String str) {
        SpannableString spannableString = new SpannableString(str);
        Map<String, Integer> faceMap = mFaceMap;
        // Rounds dp to pixels: 22 dp at density 1.5 gives (int) 33.5 = 33 px.
        int size = (int) (FACE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        Matcher matcher = FACE_PATTERN.matcher(str);
        while (matcher.find()) {
            Integer resId = faceMap.get(matcher.group());
            if (resId != null) {
                Drawable drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, size, size);
                spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }
}
