/*
 * Mutable, serializable record of one order's ids, channel, price, extra info, times and two
 * flags. Its setters return this so updates chain, and the nested builder fills a fresh instance
 * through those same setters. Objects from the builder start with "" strings, except price, and
 * false flags, while a bare new OrderChase() leaves every string null. Two instances with equal
 * fields stay distinct, since equals is not overridden.
 */
package app.model;

import java.io.Serializable;

public class OrderChase implements Serializable {
    private String orderId;
    private String uuid;
    private String channel;
    private String price;
    private String extInfo;
    private String createTime;
    private String orderTime;
    private boolean notified;
    private boolean lock;

    public OrderChase() {
    }

    public String getChannel() {
        return channel;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public boolean getLock() {
        return lock;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getPrice() {
        return price;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isNotified() {
        return notified;
    }

    /**
     * Returning this lets calls chain, for example new OrderChase().setOrderId("a").setLock(true)
     * yields one object with both values set.
     */
    public OrderChase setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public OrderChase setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    public OrderChase setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        return this;
    }

    public OrderChase setLock(boolean lock) {
        this.lock = lock;
        return this;
    }

    public OrderChase setNotified(boolean notified) {
        this.notified = notified;
        return this;
    }

    public OrderChase setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public OrderChase setOrderTime(String orderTime) {
        this.orderTime = orderTime;
        return this;
    }

    public OrderChase setPrice(String price) {
        this.price = price;
        return this;
    }

    public OrderChase setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as the word null, and the boolean fields also
        // appear inside quotes, as in lock='false'.
        return "OrderChase{" +
                "orderId='" + orderId + '\'' +
                ", extInfo='" + extInfo + '\'' +
                ", createTime='" + createTime + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", uuid='" + uuid + '\'' +
                ", channel='" + channel + '\'' +
                ", price='" + price + '\'' +
                ", notified='" + notified + '\'' +
                ", lock='" + lock + '\'' +
                '}';
    }

    /**
     * Gathers values before building, starting from non-null defaults so a built order has ""
     * rather than null in each string field it was not given, price excepted.
     */
    public static class OrderChaseBuilder {
        private String orderId = "";
        private String uuid = "";
        private String channel = "";
        /**
         * Has no initializer, so it stays null unless price() is called.
         */
        private String price;
        private String extInfo = "";
        private String createTime = "";
        /**
         * No builder method sets this field, so built orders always get "" here.
         */
        private String orderTime = "";
        /**
         * No builder method sets this either, so every built order starts with notified false.
         */
        private boolean notified = false;
        private boolean lock = false;

        public OrderChaseBuilder() {
            super();
        }

        public OrderChaseBuilder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public OrderChaseBuilder createTime(String create_time) {
            this.createTime = create_time;
            return this;
        }

        public OrderChaseBuilder extInfo(String ext_info) {
            this.extInfo = ext_info;
            return this;
        }

        public OrderChaseBuilder orderId(String order_id) {
            this.orderId = order_id;
            return this;
        }

        public OrderChaseBuilder price(String price) {
            this.price = price;
            return this;
        }

        public OrderChaseBuilder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public OrderChaseBuilder lock(boolean lock) {
            this.lock = lock;
            return this;
        }

        /**
         * Each call makes a new, separate OrderChase, so one builder can produce several orders;
         * later builder calls do not change orders already built.
         */
        public OrderChase build() {
            OrderChase order = new OrderChase();
            order.setExtInfo(extInfo);
            order.setCreateTime(createTime);
            order.setOrderId(orderId);
            order.setOrderTime(orderTime);
            order.setUuid(uuid);
            order.setNotified(notified);
            order.setChannel(channel);
            order.setPrice(price);
            order.setLock(lock);
            return order;
        }
    }
}
