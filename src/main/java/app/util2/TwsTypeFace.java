/*
 * Returns typefaces at a requested weight and width. They are built from a variable system font
 * when its file exists; otherwise the stock default or bold typeface is returned. getTypeface
 * turns weight and width into a font variation string, and getFontByVariation picks the font file.
 * loadTypeface then builds the typeface and caches it, keyed by path plus variation string. The
 * cache is a plain HashMap shared by all callers without locking.
 */
package app.util2;

import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 使用可变字体字重的方法
 */
public class TwsTypeFace {
    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * 调用字重的方法
     *
     * @param weight 字重
     */
    public static Typeface getTypeface(int weight, int width) {
        if (!isFontFileAvailable()) {
            // Without the variable font only the weight matters: for example 70 gives bold, and 60
            // or 0 gives the default typeface; width is ignored.
            if (weight > 60) {
                return Typeface.DEFAULT_BOLD;
            } else {
                return Typeface.DEFAULT;
            }
        } else {
            if (weight == 0 && width == 0) {
                // Both zero selects a separate font file with no variation settings.
                return getFontByVariation("");
            } else if (width == 0) {
                // Weight is multiplied by 10 and width by 100: for example getTypeface(70, 0)
                // gives 'wght' 700, and getTypeface(0, 1) gives 'wdth' 100.
                return getFontByVariation("'wght' " + weight * 10);
            } else if (weight == 0) {
                return getFontByVariation("'wdth' " + width * 100);
            }
            return getFontByVariation("'wght' " + weight * 10 + ",'wdth' " + width * 100);
        }
    }

    /**
     * @param weight 可变字体设置，为空时使用默认字体
     */
    private static Typeface getFontByVariation(String weight) {
        if (TextUtils.isEmpty(weight)) {
            return loadTypeface("system/fonts/HYLiLiangHeiJ.ttf", "");
        }
        return loadTypeface("system/fonts/DroidSansFallbackMonster.ttf", weight);
    }

    /**
     * 系统字体
     */
    private static Typeface loadTypeface(String fontPath, String weight) {
        Typeface typeface;
        String key = fontPath + weight;
        if (typefaceCache.containsKey(key)) {
            return typefaceCache.get(key);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!TextUtils.isEmpty(weight)) {
                    typeface = new Typeface.Builder(fontPath)
                            .setFontVariationSettings(weight).build();
                } else {
                    typeface = new Typeface.Builder(fontPath).build();
                }
            } else {
                // Before API 26 the variation string is not applied, so every weight builds the
                // same plain font, yet each variation still gets its own cache entry.
                typeface = Typeface.createFromFile(fontPath);
            }
            typefaceCache.put(key, typeface);
        } catch (Exception e) {
            // A failure returns null and is not cached, so the next call with the same key tries
            // again.
            typeface = null;
            TwsLog.error("TwsTypeFace", "getTypeface exception: " + e);
        }
        return typeface;
    }

    private static boolean isFontFileAvailable() {
        String fontVariationFile = "system/fonts/DroidSansFallbackMonster.ttf";
        File file = new File(fontVariationFile);
        return file.exists();
    }
}
