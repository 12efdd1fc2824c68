package com.fenrovan.yuki.util;

/**
 * Result of a pay limit check: status false refuses the payment, with a title and message to show.
 */
public class PayLimitInfo {
    public boolean status;
    public String title;
    public String message;

    public PayLimitInfo(boolean status, String title, String message) {
        this.status = status;
        this.title = title;
        this.message = message;
    }

    @Override
    public String toString() {
        return "PayLimitInfo{" +
                "status=" + status +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
