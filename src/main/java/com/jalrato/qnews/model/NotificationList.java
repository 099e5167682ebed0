/*
 * Plain serializable holder for one notification's fields, all public and null until set. toString
 * prints them for logging but leaves out languageCode, newsId and page_code.
 */
package com.jalrato.qnews.model;

import java.io.Serializable;

/**
 * Being Serializable, a whole instance can be put into an Intent or a Bundle.
 */
public class NotificationList implements Serializable {


    public String title, notification, timestamp, image, notificationid, page_name, order_id, weblink;
    public String ticketid, transactionid, notificationsource;
    /**
     * Integer rather than int, so a value that was never set stays null instead of turning into 0.
     */
    public Integer urltype, noticancelid, type_id;
    public String basepackcode, languageCode, newsId, page_code;

    public NotificationList() {
    }

    @Override
    public String toString() {
        return "NotificationList{" +
                "title='" + title + '\'' +
                ", notification='" + notification + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", image='" + image + '\'' +
                ", notificationid='" + notificationid + '\'' +
                ", urltype=" + urltype +
                ", noticancelid=" + noticancelid +
                ", type_id=" + type_id +
                ", basepackcode='" + basepackcode + '\'' +
                ", ticketid='" + ticketid + '\'' +
                ", page_name='" + page_name + '\'' +
                ", order_id='" + order_id + '\'' +
                ", transactionid='" + transactionid + '\'' +
                ", notificationsource='" + notificationsource + '\'' +
                ", weblink='" + weblink + '\'' +
                '}';
    }


}
