package app.view;

import android.content.Context;

public class ResourceLookup {

    public static int getDrawableId(Context context, String name)  {
        int id = context.getResources().getIdentifier(name,  "drawable",  context.getPackageName());
        return id;
    }

    public static int getViewId(Context context, String name)  {
        int id = context.getResources().getIdentifier(name,  "id",  context.getPackageName());
        return id;
    }

    public static int getLayoutId(Context context, String name)  {
        int id = context.getResources().getIdentifier(name,  "layout",  context.getPackageName());
        return id;
    }
}
