// Stand-in for Play Core asset packs (not served on Maven Central; a plain local stand-in):
// the states of a pack.
package com.google.android.play.core.assetpacks;

public interface AssetPackStatus {
    int DOWNLOADING = 1;
    int COMPLETED = 2;
    int FAILED = 3;
    int CANCELED = 4;
}
