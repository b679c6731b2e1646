/*
 * Gson-mapped nested object with three string fields read from the keys msg, time and button. The
 * time value stays a raw string, so any parsing of it is left to the reader.
 */
package com.syrezo.com.model;

import com.google.gson.annotations.SerializedName;

public class TechnicalWork {

    @SerializedName("msg")
    private String msg;

    @SerializedName("time")
    private String time;

    @SerializedName("button")
    private String button;

    public String getMsg() {
        return msg;
    }

    public String getButton() {
        return button;
    }

    public String getTime() { return time; }

    public void setMsg(String msg) { this.msg = msg; }

    public void setButton(String button) { this.button = button; }

    public void setTime(String time) { this.time = time; }
}
