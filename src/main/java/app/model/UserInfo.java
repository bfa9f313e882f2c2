/*
 * Serializable public-field account record whose String fields default to "", so they read as
 * non-null unless explicitly assigned null.
 */
package app.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String platform = "";
    public String account_status = "";
    public String username = "";
    public String signature = "";
    /**
     * Int field with no initializer, so it is 0 until assigned.
     */
    public int phone_bind;
    public String wallet = "";
    public String uuid = "";
    public String from = "";
    public String nickname = "";
}
