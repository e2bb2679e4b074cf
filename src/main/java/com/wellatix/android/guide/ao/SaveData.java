/*
 * Keeps state shared across the app's screens in the process's single Application object. Screens
 * read and write the guest's booking-form fields, the int land, the saved and backDialog flags and
 * the pending dialog text through plain getters and setters. Nothing here writes the values to
 * storage, so they last only as long as the process, and each setter replaces the old value
 * without checks.
 */
package com.wellatix.android.guide.ao;

import android.app.Application;

/**
 * The application: keeps the guest data of the last booking form for the next visit, and the
 * text of the booking dialog that is still to be shown (empty when there is none).
 */
public class SaveData extends Application {
    /**
     * Until a setter runs, the String fields are null, land is 0 and both flags are false, so
     * readers must allow for null form fields.
     */
    private String vorname;
    private String name;
    private String strasse;
    private String plz;
    private String ort;
    private String email;
    private String tel;
    private String fax;
    private int land;
    private boolean saved;
    private boolean backDialog;
    /**
     * Starts as the empty string, so getTextforDialog returns "" rather than null when no dialog
     * is pending, unless a caller stores null.
     */
    private String textforDialog = "";

    public String getVorname() {
        return vorname;
    }

    public void setVorname(String pVorname) {
        this.vorname = pVorname;
    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    public String getStrasse() {
        return strasse;
    }

    public void setStrasse(String pStrasse) {
        this.strasse = pStrasse;
    }

    public String getPlz() {
        return plz;
    }

    public void setPlz(String pPlz) {
        this.plz = pPlz;
    }

    public String getOrt() {
        return ort;
    }

    public void setOrt(String pOrt) {
        this.ort = pOrt;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String pEmail) {
        this.email = pEmail;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String pTel) {
        this.tel = pTel;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String pFax) {
        this.fax = pFax;
    }

    public int getLand() {
        return land;
    }

    public void setLand(int pLand) {
        this.land = pLand;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean pSaved) {
        this.saved = pSaved;
    }

    public boolean isBackDialog() {
        return backDialog;
    }

    public void setBackDialog(boolean pBackDialog) {
        this.backDialog = pBackDialog;
    }

    public String getTextforDialog() {
        return textforDialog;
    }

    public void setTextforDialog(String pTextforDialog) {
        this.textforDialog = pTextforDialog;
    }
}
