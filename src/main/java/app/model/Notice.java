/*
 * Serializable public-field record of notice text, link, force value and show flag.
 */
package app.model;

import java.io.Serializable;

public class Notice implements Serializable{
    public String content;
    public String href;
    public String force;
    public int show;
}
