package com.dropbox.mfsdk.entry;

import java.io.Serializable;

/**
 * The country the platform server places the device in (localCountry).
 */
public class CountryInfo implements Serializable {
    public String ip;
    public String country_code;
    public String country_name;
}
