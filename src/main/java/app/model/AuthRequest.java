/*
 * Serializable record of public fields, mapped to JSON through fastjson and holding an account's
 * request details and signature.
 */
package app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class AuthRequest implements Serializable {
    public String time;
    public String ip;
    public String country_code;
    public String country_name;
    public String app_id;
    public String from;
    public String token;
    public String username;
    /**
     * Java forbids the field name new, so this annotation maps the JSON key "new" onto new_.
     */
    @JSONField(name = "new")
    public int new_;
    public String signature;
}
