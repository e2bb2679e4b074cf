/*
 * Carries one content entry as plain bean fields filled through setters, plus a few derived
 * checks. hasLocation and isAround test that both coordinates are set, and getDistanceFormatted
 * turns the stored distance into text through LocationHelper. Being Serializable, an item can
 * travel between screens as an Intent extra, as the tests do under "tlc.travelitem". clone gives a
 * shallow copy.
 */
package com.wellatix.android.guide.ao.tlc;

import com.wellatix.android.guide.ao.helper.LocationHelper;

import java.io.Serializable;

/**
 * One entry of the travel content: a place, a menu entry or a hotel, as TravelContentRepository
 * reads it from its "key=value" lines.
 */
public class TravelItem implements Serializable, Cloneable {
    /**
     * Fixing serialVersionUID at 1L stops Java from deriving one from the class shape, so adding a
     * field does not by itself make earlier serialized items unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String cat;
    private String headline;
    private String description;
    private String content;
    /**
     * contents and the other array fields hold the caller's arrays as given; neither the setters
     * nor clone copy them.
     */
    private String[] contents;
    private String price;
    private String slideshow;
    private String businessHours;
    private String contactData;
    private String author;
    private String[] telblock;
    private String image;
    private String phone;
    private String email;
    private String website;
    private String file;
    private String filename;
    /**
     * A boxed Double lets null mean "no coordinate". hasLocation depends on that, whereas 0.0
     * would count as a real position.
     */
    private Double latitude;
    private Double longitude;
    private String screentype;
    private String videolink;
    private String[] codes;
    private String[] contentcodes;
    private String[] types;
    private String icon;
    /**
     * In the tests this holds the resource an item was listed from, such as "all_place", while
     * icon holds its pin, such as "pinn_place".
     */
    private String fromForPinn;
    /**
     * Stays 0 until setDistanceInMetre is called; nothing here computes it from the coordinates.
     */
    private int distanceInMetre;

    /** A new empty item whose icon is pIcon (null for none). */
    public static TravelItem create(String pIcon) {
        // Uses the no-argument constructor, so every field except icon keeps its default: null, or
        // 0 for distanceInMetre.
        TravelItem aTravelItem = new TravelItem();
        aTravelItem.setIcon(pIcon);
        return aTravelItem;
    }

    /** True when both latitude and longitude are known. */
    public boolean hasLocation() {
        // Both must be set: an item with only a latitude counts as having no location.
        return latitude != null && longitude != null;
    }

    /** An item can be listed around the user only when its location is known. */
    public boolean isAround() {
        return hasLocation();
    }

    /** The distance to the user, e.g. "800 m" or "1.2 km". */
    public String getDistanceFormatted() {
        // Formats the stored distanceInMetre as it is, without recomputing it from the
        // coordinates.
        return LocationHelper.formatMeters(distanceInMetre);
    }

    @Override
    public TravelItem clone() {
        try {
            // Object.clone copies the fields one by one, so arrays and strings are shared with the
            // original rather than duplicated.
            return (TravelItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot occur, because the class implements Cloneable. The AssertionError only
            // turns the checked exception into an unchecked one.
            throw new AssertionError(e);
        }
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String pCat) {
        this.cat = pCat;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String pHeadline) {
        this.headline = pHeadline;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String pDescription) {
        this.description = pDescription;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String pContent) {
        this.content = pContent;
    }

    public String[] getContents() {
        return contents;
    }

    public void setContents(String[] pContents) {
        this.contents = pContents;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String pPrice) {
        this.price = pPrice;
    }

    public String getSlideshow() {
        return slideshow;
    }

    public void setSlideshow(String pSlideshow) {
        this.slideshow = pSlideshow;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(String pBusinessHours) {
        this.businessHours = pBusinessHours;
    }

    public String getContactData() {
        return contactData;
    }

    public void setContactData(String pContactData) {
        this.contactData = pContactData;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String pAuthor) {
        this.author = pAuthor;
    }

    public String[] getTelblock() {
        return telblock;
    }

    public void setTelblock(String[] pTelblock) {
        this.telblock = pTelblock;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String pImage) {
        this.image = pImage;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String pPhone) {
        this.phone = pPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String pEmail) {
        this.email = pEmail;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String pWebsite) {
        this.website = pWebsite;
    }

    public void setFile(String pFile) {
        this.file = pFile;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String pFilename) {
        this.filename = pFilename;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double pLatitude) {
        this.latitude = pLatitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double pLongitude) {
        this.longitude = pLongitude;
    }

    public String getScreentype() {
        return screentype;
    }

    public void setScreentype(String pScreentype) {
        this.screentype = pScreentype;
    }

    public String getVideolink() {
        return videolink;
    }

    public void setVideolink(String pVideolink) {
        this.videolink = pVideolink;
    }

    public String[] getCodes() {
        return codes;
    }

    public void setCodes(String[] pCodes) {
        this.codes = pCodes;
    }

    public String[] getContentcodes() {
        return contentcodes;
    }

    public void setContentcodes(String[] pContentcodes) {
        this.contentcodes = pContentcodes;
    }

    public String[] getTypes() {
        return types;
    }

    public void setTypes(String[] pTypes) {
        this.types = pTypes;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String pIcon) {
        this.icon = pIcon;
    }

    public String getFromForPinn() {
        return fromForPinn;
    }

    public void setFromForPinn(String pFromForPinn) {
        this.fromForPinn = pFromForPinn;
    }

    public int getDistanceInMetre() {
        return distanceInMetre;
    }

    public void setDistanceInMetre(int pDistanceInMetre) {
        this.distanceInMetre = pDistanceInMetre;
    }
}
