package com.syrezo.com.model;

import app.json.JsonField;

public class TechnicalWork {

    @JsonField("msg")
    private String msg;

    @JsonField("time")
    private String time;

    @JsonField("button")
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
