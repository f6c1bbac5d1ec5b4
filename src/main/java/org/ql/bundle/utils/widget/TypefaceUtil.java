/*
 * Resolves a typeface by name. Names prefixed "asset:" are loaded once from the app assets and
 * cached under the full name, and the style argument is not used for them. Any other name,
 * including null, goes straight to Typeface.create with the given style.
 */
package org.ql.bundle.utils.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceUtil {
    private static final String PREFIX_ASSET = "asset:";

    /**
     * Keyed by the full name including the "asset:" prefix; every access is guarded by
     * synchronizing on the map itself.
     */
    private static final HashMap<String, Typeface> sCachedFonts = new HashMap<>();

    private TypefaceUtil() {
    }

    public static Typeface load(Context context, String name, int style) {
        if (name != null && name.startsWith(PREFIX_ASSET)) {
            // The lock covers both the lookup and the load, so two threads asking for the same new
            // font create it only once.
            synchronized (sCachedFonts) {
                try {
                    if (!sCachedFonts.containsKey(name)) {
                        String assetPath = name.substring(PREFIX_ASSET.length());
                        Typeface fontTypeface = Typeface.createFromAsset(
                                context.getAssets(),
                                assetPath
                        );
                        sCachedFonts.put(name, fontTypeface);
                        return fontTypeface;
                    } else {
                        return sCachedFonts.get(name);
                    }
                } catch (Exception e) {
                    return Typeface.DEFAULT;
                }
            }
        } else {
            Typeface typeface = Typeface.create(name, style);
            return typeface;
        }
    }
}
