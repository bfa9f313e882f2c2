/*
 * Serializable public pair of an order id and its signature.
 */
package app.model;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    public String order_id;
    public String signature;
}
