/*
 * Serializable bag of public fields describing one app's settings, including a server list and a
 * nested Notice. The two auth flags start at 0, and every other field stays null or 0 until
 * filled, so readers must allow for absent values.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GameConfig implements Serializable {
    public String app_id;
    /**
     * Explicit zero matches the int default; a payload that omits this key leaves it at 0.
     */
    public int facebook_auth = 0;
    public int google_auth = 0;
    public String game_name;
    public String app_logo;
    public String customer;
    public String theme;
    public String min_level;
    public String with_messenger;
    public String facebook_page;
    public long cache_time;
    public String facebook_soical_login;
    public String dr_limit;
    public String verify_version;
    public String cs_ctrl;
    public String login_portal;
    public String assess_ctrl;
    public String user_center;
    public ArrayList<String> servers;
    public Notice notice;
    public String gamehub_show;
    public String gamehub_url;
    public String verify_mode;
    public String sandbox_version;
}
