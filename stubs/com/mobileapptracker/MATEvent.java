/*
 * Stand-in for MobileAppTracker's event (TUNE's MATEvent): its name, revenue, currency and five
 * attributes, which toString lists for MobileAppTracker's record.
 */
package com.mobileapptracker;

import java.util.Arrays;

public class MATEvent {
    private final String name;
    private double revenue;
    private String currencyCode;
    private final String[] attributes = new String[5];

    public MATEvent(String name) {
        this.name = name;
    }

    public MATEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public MATEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public MATEvent withAttribute1(String value) {
        attributes[0] = value;
        return this;
    }

    public MATEvent withAttribute2(String value) {
        attributes[1] = value;
        return this;
    }

    public MATEvent withAttribute3(String value) {
        attributes[2] = value;
        return this;
    }

    public MATEvent withAttribute4(String value) {
        attributes[3] = value;
        return this;
    }

    public MATEvent withAttribute5(String value) {
        attributes[4] = value;
        return this;
    }

    @Override
    public String toString() {
        return name + " revenue=" + revenue + " currency=" + currencyCode + " attributes=" + Arrays.toString(attributes);
    }
}
