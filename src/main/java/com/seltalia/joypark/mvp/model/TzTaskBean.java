/*
 * Holds one trial task for the list. It is built either for a fresh download or, through the
 * shorter constructor, for an app already installed, whose package then becomes the one checked.
 * Only the state, the current package, the app link, the tracker and the attached ad can change
 * after construction; everything else is fixed.
 */
package com.seltalia.joypark.mvp.model;

import com.tz.sdk.coral.ad.CoralAD;

/**
 * One download-trial task on the CPD screens. state: 0 to download, 1 installed (to try), 2 tried long
 * enough (to claim), 3 done, 4 tried too briefly. Written in Java so that callers may use both the
 * getter and the property forms.
 */
public class TzTaskBean {
    private String icon;
    private String title;
    private String description;
    private boolean isShCpd;
    private int coin;
    private int state;
    /**
     * Package named at construction. currentPkgName stays null until it is set, except in the
     * installed-app constructor, where both fields hold the same package.
     */
    private String downLoadPkgName;
    private String currentPkgName;
    private String aid;
    private String app_url;
    /**
     * Event links for this task; null until setTrackerBean is called.
     */
    private TrackerBean trackerBean;
    /**
     * The ad object tied to this task, if any; null until setCoralAd is called.
     */
    private CoralAD coralAd;

    public TzTaskBean(String icon, String title, String description, boolean isShCpd, int coin, int state,
                      String downLoadPkgName) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.isShCpd = isShCpd;
        this.coin = coin;
        this.state = state;
        this.downLoadPkgName = downLoadPkgName;
    }

    /** A trial app already installed: its package is the one checked for usage. */
    public TzTaskBean(String icon, String title, int coin, int state, String pkg, String aid) {
        // Delegates with no description and isShCpd false, so isShCpd is always false for this
        // form.
        this(icon, title, null, false, coin, state, pkg);
        this.currentPkgName = pkg;
        this.aid = aid;
    }

    public String getIcon() { return icon; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public boolean isShCpd() { return isShCpd; }
    public int getCoin() { return coin; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getDownLoadPkgName() { return downLoadPkgName; }
    public String getCurrentPkgName() { return currentPkgName; }
    public void setCurrentPkgName(String currentPkgName) { this.currentPkgName = currentPkgName; }
    public String getAid() { return aid; }
    public String getApp_url() { return app_url; }
    public void setApp_url(String app_url) { this.app_url = app_url; }
    public TrackerBean getTrackerBean() { return trackerBean; }
    public void setTrackerBean(TrackerBean trackerBean) { this.trackerBean = trackerBean; }
    public CoralAD getCoralAd() { return coralAd; }
    public void setCoralAd(CoralAD coralAd) { this.coralAd = coralAd; }

    @Override
    public String toString() {
        // Prints only the title, state and current package, for example TzTaskBean{Demo, state=1,
        // pkg=com.example.app}.
        return "TzTaskBean{" + title + ", state=" + state + ", pkg=" + currentPkgName + "}";
    }
}
