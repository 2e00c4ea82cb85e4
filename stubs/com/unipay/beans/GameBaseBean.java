// Stand-in for China Unicom's WO store UniPay SDK (com.unipay), which can't be had here: the game's
// registration with the store.
package com.unipay.beans;

public class GameBaseBean {
    public final String appKey;
    public final String appId;
    public final String cpId;
    public final String company;
    public final String servicePhone;
    public final String gameName;
    public final String uid;
    public final String cpCode;

    public GameBaseBean(String appKey, String appId, String cpId, String company, String servicePhone, String gameName,
            String uid, String cpCode) {
        this.appKey = appKey;
        this.appId = appId;
        this.cpId = cpId;
        this.company = company;
        this.servicePhone = servicePhone;
        this.gameName = gameName;
        this.uid = uid;
        this.cpCode = cpCode;
    }
}
