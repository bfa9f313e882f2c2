/*
 * Result of a country lookup: the CountryInfo, or a failure message.
 */
package com.dropbox.mfsdk.myinterface;

import com.dropbox.mfsdk.entry.CountryInfo;

public interface OnLocalCountryListener {
    void onSuccess(CountryInfo countryInfo);

    void onFailure(String message);
}
