// Stand-in for Play Core asset packs (not served on Maven Central; a plain local stand-in):
// told each state a fetched pack goes through.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {

    void onStateUpdate(AssetPackState state);
}
