// Stand-in for Play Core asset packs (not served on Maven Central; a plain local stand-in):
// the packs the app has installed. There is no store to download from: fetching a pack copies
// the app's assets under "NAME/" (none gives an empty pack) into
// filesDir/assetpacks/NAME/assets, reporting DOWNLOADING then COMPLETED (or FAILED) to the
// listeners on the main looper. A pack has a location only once fetched; removePack deletes it.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AssetPackManager {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();

    AssetPackManager(Context context) {
        this.context = context;
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    /** The installed pack's location, or null when it is not installed. */
    public AssetPackLocation getPackLocation(String packName) {
        File assets = assetsDir(packName);
        return assets.isDirectory() ? new AssetPackLocation(assets.getAbsolutePath()) : null;
    }

    public Task<Void> fetch(List<String> packNames) {
        for (String packName : packNames) {
            AssetPackState state;
            File assets = assetsDir(packName);
            try {
                long total = size(context.getAssets(), packName);
                notifyState(new AssetPackState(packName, AssetPackStatus.DOWNLOADING, 0, total));
                deleteAll(assets);
                if (!assets.mkdirs()) {
                    throw new IOException("Cannot create " + assets);
                }
                copy(context.getAssets(), packName, assets);
                state = new AssetPackState(packName, AssetPackStatus.COMPLETED, total, total);
            } catch (IOException e) {
                deleteAll(assets);
                System.out.println("Asset pack stand-in: " + packName + " failed: " + e.getMessage());
                state = new AssetPackState(packName, AssetPackStatus.FAILED, 0, 0);
            }
            notifyState(state);
        }
        return Task.forResult(null);
    }

    public Task<Void> removePack(String packName) {
        deleteAll(assetsDir(packName).getParentFile());
        return Task.forResult(null);
    }

    /** The device is never on a metered network here, so the user has nothing to refuse. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        return Task.forResult(Activity.RESULT_OK);
    }

    private File assetsDir(String packName) {
        return new File(new File(new File(context.getFilesDir(), "assetpacks"), packName), "assets");
    }

    private void notifyState(final AssetPackState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AssetPackStateUpdateListener listener : listeners) {
                    listener.onStateUpdate(state);
                }
            }
        });
    }

    /** The bytes of the asset file or folder at path. */
    private static long size(AssetManager assets, String path) throws IOException {
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            long total = 0;
            for (String child : children) {
                total += size(assets, path + "/" + child);
            }
            return total;
        }
        try (InputStream in = assets.open(path)) {
            long total = 0;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                total += n;
            }
            return total;
        } catch (IOException e) {
            return 0;
        }
    }

    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children == null) {
            return;
        }
        for (String child : children) {
            String childPath = path + "/" + child;
            String[] grandChildren = assets.list(childPath);
            if (grandChildren != null && grandChildren.length > 0) {
                File folder = new File(target, child);
                if (!folder.mkdirs()) {
                    throw new IOException("Cannot create " + folder);
                }
                copy(assets, childPath, folder);
            } else {
                try (InputStream in = assets.open(childPath); OutputStream out = new FileOutputStream(new File(target, child))) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
