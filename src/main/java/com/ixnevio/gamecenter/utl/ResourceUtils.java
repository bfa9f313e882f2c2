/*
 * Maps a resource name and type to its integer id through the runtime Resources lookup. Each
 * public method fixes the type, such as "layout" or "style", and delegates to one private helper.
 */
package com.ixnevio.gamecenter.utl;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so the code needs no R class.
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    /**
     * Searches only the given context's package. Resources.getIdentifier returns 0 when nothing
     * matches, so getLayoutId(ctx, "missing") gives 0, while getStyleId(ctx,
     * "Ixnevio_CommProgressDialog") finds the style of that name.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
