// Stand-in for Play Core asset packs (not served on Maven Central; a plain local stand-in):
// the states of a pack, with the library's documented values.
package com.google.android.play.core.assetpacks;

public interface AssetPackStatus {
    int DOWNLOADING = 2;
    int COMPLETED = 4;
    int FAILED = 5;
    int CANCELED = 6;
}
