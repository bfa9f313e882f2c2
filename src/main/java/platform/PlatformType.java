package platform;

/**
 * The platform themes the init answer's "theme" names; string() is that name.
 */
public enum PlatformType {
    hms,
    lky,
    emt;

    public String string() {
        return name();
    }
}
