package com.belmenia.model;

public class ExtraCharge {
    private String extraChargeName;
    private String extraChargePrice;

    public String getExtraChargeName() {
        return extraChargeName;
    }

    public String getExtraChargePrice() {
        return extraChargePrice;
    }
}
