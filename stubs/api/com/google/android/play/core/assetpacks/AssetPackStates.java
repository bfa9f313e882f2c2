// Stand-in for Play Core asset packs (not served on Maven Central; a plain local stand-in):
// the states of the packs of one fetch.
package com.google.android.play.core.assetpacks;

import java.util.Collections;
import java.util.Map;

public class AssetPackStates {

    private final Map<String, AssetPackState> packStates;

    AssetPackStates(Map<String, AssetPackState> packStates) {
        this.packStates = Collections.unmodifiableMap(packStates);
    }

    /** Each pack's state by pack name. */
    public Map<String, AssetPackState> packStates() {
        return packStates;
    }
}
