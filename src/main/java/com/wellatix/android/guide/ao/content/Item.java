/*
 * Holds one bookable extra as plain bean fields, with the guest's choice for it in choosed and
 * choosed_dates. The two logging methods share printToLog, which writes one debug line per date.
 * The price stays a String, and nothing here checks or parses it.
 */
package com.wellatix.android.guide.ao.content;

import android.util.Log;

/**
 * An extra that the booking service offers for a hotel (getItems), with the amount and dates the
 * guest chose for it.
 */
public class Item {
    private String name;
    private int itemcode;
    private int availibility;
    private String valueType;
    private String description;
    private String price;
    /**
     * The setters store the caller's array itself, not a copy, so later changes to that array show
     * through here.
     */
    private String[] dates;
    /**
     * Stays 0 until setChoosed is called.
     */
    private int choosed;
    private String[] choosed_dates;

    public void printDatesToLog() {
        printToLog("Date", dates);
    }

    public void printChoosedDatesToLog() {
        printToLog("Choosed date", choosed_dates);
    }

    /**
     * A null array logs nothing. Otherwise each entry becomes one Log.d line under pTag, made of
     * the name, a space and the date, so name "Sauna" and date d give "Sauna d". A null name
     * prints as "null".
     */
    private void printToLog(String pTag, String[] pDates) {
        if (pDates != null) {
            for (String aDate : pDates) {
                Log.d(pTag, name + " " + aDate);
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    public int getItemcode() {
        return itemcode;
    }

    public void setItemcode(int pItemcode) {
        this.itemcode = pItemcode;
    }

    public int getAvailibility() {
        return availibility;
    }

    public void setAvailibility(int pAvailibility) {
        this.availibility = pAvailibility;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String pValueType) {
        this.valueType = pValueType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String pDescription) {
        this.description = pDescription;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String pPrice) {
        this.price = pPrice;
    }

    public String[] getDates() {
        return dates;
    }

    public void setDates(String[] pDates) {
        this.dates = pDates;
    }

    public int getChoosed() {
        return choosed;
    }

    public void setChoosed(int pChoosed) {
        this.choosed = pChoosed;
    }

    public String[] getChoosed_dates() {
        return choosed_dates;
    }

    public void setChoosed_dates(String[] pChoosed_dates) {
        this.choosed_dates = pChoosed_dates;
    }
}
