/*
 * Process-wide mutable settings held in static strings, so every class reading them sees the last
 * value written. Defaults are "", "0" or "USD", never null.
 */
package app.model;

public class GlobalConfig {
    public static String content = "";
    public static String href = "";
    public static String force = "";
    public static String moneyCode = "USD";

    public static String csCtrl = "0";
    public static String gamehubShow = "0";
    public static String assessCtrl = "0";

    public static String withMessenger = "0";
    public static String theme = "";
    public static String extraValue = "";

    /**
     * Builds a single comma-separated line of current values, for example "mContent:,mHref:,..."
     * on defaults; extraValue is not included.
     */
    public static String describe() {
        return "mContent:" + content + ",mHref:" + href+ ",mForce:" + force  + ",moneyCode:" + moneyCode + ",cs_ctrl:" + csCtrl + ",gamehub_show:" + gamehubShow + ",assess_ctrl:" + assessCtrl+ ",theme:" + theme+ ",with_messenger:" + withMessenger;
    }
}
