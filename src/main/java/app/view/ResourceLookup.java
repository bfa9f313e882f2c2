/*
 * Resolves drawable, view-ID and layout resource IDs by name in the context's own package; each
 * returns 0 when no resource of that name and type exists, as getIdentifier does.
 */
package app.view;

import android.content.Context;

public class ResourceLookup {

    public static int getDrawableId(Context context, String name)  {
        return context.getResources().getIdentifier(name,  "drawable",  context.getPackageName());
    }

    public static int getViewId(Context context, String name)  {
        return context.getResources().getIdentifier(name,  "id",  context.getPackageName());
    }

    public static int getLayoutId(Context context, String name)  {
        return context.getResources().getIdentifier(name,  "layout",  context.getPackageName());
    }
}
