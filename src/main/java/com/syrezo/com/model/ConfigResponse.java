/*
 * Plain Gson-mapped holder for a configuration reply. Each private field is filled from the JSON
 * key named in its SerializedName annotation, and that string is what binds the wire format:
 * renaming a Java field is harmless, but changing an annotation value breaks parsing. The nested
 * technical_work object maps to TechnicalWork. Keys absent from the JSON leave their fields null,
 * and the setters only overwrite stored values.
 */
package com.syrezo.com.model;

import com.google.gson.annotations.SerializedName;

public class ConfigResponse {
    @SerializedName("status")
    private String status;

    /**
     * The three alternative hosts arrive as separate keys rather than an array. Nothing here
     * chooses between them, and each one is null when its key is missing.
     */
    @SerializedName("api_host1")
    private String apiHost1;

    @SerializedName("api_host2")
    private String apiHost2;

    @SerializedName("api_host3")
    private String apiHost3;

    @SerializedName("tracking_url")
    private String trackingUrl;

    @SerializedName("default_link")
    private String defaultLink;

    /**
     * Proxy details come as four separate strings with no parsing or validation here, so any port,
     * credential format or auth value must be interpreted by the caller.
     */
    @SerializedName("proxy")
    private String proxy;

    @SerializedName("proxy_user")
    private String proxyUser;

    @SerializedName("proxy_password")
    private String proxyPassword;

    @SerializedName("proxy_auth")
    private String proxyAuth;

    @SerializedName("country")
    private String country;

    /**
     * Parsed as a nested object: JSON null gives null here, but a string or array under this key
     * makes Gson fail the whole parse.
     */
    @SerializedName("technical_work")
    private TechnicalWork technicalWork;

    public String getStatus() { return status; }

    public String getApiHost1() { return this.apiHost1; }

    public String getApiHost2() { return this.apiHost2; }

    public String getApiHost3() { return this.apiHost3; }

    public String getTrackingUrl() { return this.trackingUrl; }

    public String getDefaultLink() { return this.defaultLink; }

    public String getProxy() { return proxy; }

    public String getProxyUser() { return proxyUser; }

    public String getProxyPassword() { return proxyPassword; }

    public String getProxyAuth() { return proxyAuth; }

    public String getCountry() { return country; }

    public TechnicalWork getTechnicalWork() { return technicalWork; }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setApiHost1(String apiHost1) {
        this.apiHost1 = apiHost1;
    }

    public void setApiHost2(String apiHost2) {
        this.apiHost2 = apiHost2;
    }

    public void setApiHost3(String apiHost3) { this.apiHost3 = apiHost3; }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public void setDefaultLink(String defaultLink) {
        this.defaultLink = defaultLink;
    }

    public void setProxy(String proxy) { this.proxy = proxy; }

    public void setProxyUser(String proxyUser) { this.proxyUser = proxyUser; }

    public void setProxyPassword(String proxyPassword) { this.proxyPassword = proxyPassword; }

    public void setProxyAuth(String proxyAuth) { this.proxyAuth = proxyAuth; }

    public void setCountry(String country) { this.country = country; }

    public void setTechnicalWork(TechnicalWork technicalWork) {this.technicalWork = technicalWork; }
}
