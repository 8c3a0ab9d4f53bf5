// Stand-in for the Coral task ad SDK's ad model (the vendor AAR is not available): the offer's text and icon.
package com.tz.sdk.coral.ad;

public class CoralAD {
    private final String title;
    private final String icon;
    private final String description;

    public CoralAD(String title, String icon, String description) {
        this.title = title;
        this.icon = icon;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }
}
