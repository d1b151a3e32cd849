/*
 * Holds a branch's contact details, coordinates, working and support hours, SMS panel, version and
 * update URL, filled from JSON by fromJSON with every string trimmed. Hours are stored as minute
 * counts. getTimeString and isActive turn them into Dates by subtracting a fixed 210-minute offset
 * and scaling the result to milliseconds from the epoch. The public helpers choose the weekday
 * pair, the Thursday pair or the support pair, then either format that range or test whether the
 * current moment lies inside it.
 */
package com.valdelix.models;

import com.valdelix.utilities.Utility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DTO for BranchInfo
 */
public class BranchInfo {
    /**
     * The product with a minute count is computed in int, which stays in range for counts up to
     * about 35,000 minutes.
     */
    private static final int MINUTE_TO_MILI = 60000;
    /**
     * Subtracted before conversion, so a minute count of 210 maps to the epoch instant itself.
     */
    private static final int TIME_OFFSET = 210; // 3H and 30M
    private int id;
    private String title;
    private String subtitle;
    private String address;
    private String tel;
    private String fax;
    private String website;
    private String email;
    private double longitude;
    private double latitude;
    private int mainWorkStart;
    private int mainWorkEnd;
    private int thursdayWorkStart;
    private int thursdayWorkEnd;
    private int supportTimeStart;
    private int supportTimeEnd;
    private String smsPanel;
    private String currentVersion;
    private String updateUrl;

    public BranchInfo() {

    }

    /**
     * Work hours arrive as bytes and are widened to int, which limits them to -128..127 here.
     * Support times, SMS panel, version and update URL are left unset.
     */
    public BranchInfo(int id, String title, String subtitle, String address, String tel, String fax, String website, String email, double longitude, double latitude, byte mainWorkStart, byte mainWorkEnd, byte thursdayWorkStart, byte thursdayWorkEnd) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.address = address;
        this.tel = tel;
        this.fax = fax;
        this.website = website;
        this.email = email;
        this.longitude = longitude;
        this.latitude = latitude;
        this.mainWorkStart = mainWorkStart;
        this.mainWorkEnd = mainWorkEnd;
        this.thursdayWorkStart = thursdayWorkStart;
        this.thursdayWorkEnd = thursdayWorkEnd;
    }

    /**
     * The object exists before the try, yet any JSONException still replaces it with null. Every
     * string is trimmed, so surrounding spaces in the JSON values never reach the fields.
     */
    public static BranchInfo fromJSON(JSONObject jsonObject) {
        BranchInfo branchInfo = new BranchInfo();
        try {
            branchInfo
                    .setId(jsonObject.getInt("ID"))
                    .setTitle(jsonObject.getString("Title").trim())
                    .setSubtitle(jsonObject.getString("Subtitle").trim())
                    .setAddress(jsonObject.getString("Address").trim())
                    .setTel(jsonObject.getString("Tel").trim())
                    .setSmsPanel(jsonObject.getString("SmsPanel").trim())
                    .setFax(jsonObject.getString("Fax").trim())
                    .setWebsite(jsonObject.getString("Website").trim())
                    .setEmail(jsonObject.getString("Email").trim())
                    .setLongitude(jsonObject.getDouble("Longitude"))
                    .setLatitude(jsonObject.getDouble("Latitude"))
                    .setMainWorkStart(jsonObject.getInt("MainWorkStart"))
                    .setMainWorkEnd(jsonObject.getInt("MainWorkEnd"))
                    .setSupportTimeStart(jsonObject.getInt("SupportTimeStart"))
                    .setSupportTimeEnd(jsonObject.getInt("SupportTimeEnd"))
                    .setThursdayWorkStart(jsonObject.getInt("ThursdayWorkStart"))
                    .setThursdayWorkEnd(jsonObject.getInt("ThursdayWorkEnd"))
                    .setCurrentVersion(jsonObject.getString("CurrentVersion").trim())
                    .setUpdateUrl(jsonObject.getString("UpdateUrl").trim());
        } catch (JSONException e) {
            e.printStackTrace();
            branchInfo = null;
        }
        return branchInfo;
    }

    public int getId() {
        return id;
    }

    public BranchInfo setId(int id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public BranchInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public BranchInfo setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public BranchInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getTel() {
        return tel;
    }

    public BranchInfo setTel(String tel) {
        this.tel = tel;
        return this;
    }

    public String getFax() {
        return fax;
    }

    public BranchInfo setFax(String fax) {
        this.fax = fax;
        return this;
    }

    public String getWebsite() {
        return website;
    }

    public BranchInfo setWebsite(String website) {
        this.website = website;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public BranchInfo setEmail(String email) {
        this.email = email;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public BranchInfo setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public BranchInfo setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public int getMainWorkStart() {
        return mainWorkStart;
    }

    public BranchInfo setMainWorkStart(int mainWorkStart) {
        this.mainWorkStart = mainWorkStart;
        return this;
    }

    public int getMainWorkEnd() {
        return mainWorkEnd;
    }

    public BranchInfo setMainWorkEnd(int mainWorkEnd) {
        this.mainWorkEnd = mainWorkEnd;
        return this;
    }

    public int getThursdayWorkStart() {
        return thursdayWorkStart;
    }

    public BranchInfo setThursdayWorkStart(int thursdayWorkStart) {
        this.thursdayWorkStart = thursdayWorkStart;
        return this;
    }

    public int getThursdayWorkEnd() {
        return thursdayWorkEnd;
    }

    public BranchInfo setThursdayWorkEnd(int thursdayWorkEnd) {
        this.thursdayWorkEnd = thursdayWorkEnd;
        return this;
    }

    public String getSmsPanel() {
        return smsPanel;
    }

    public BranchInfo setSmsPanel(String smsPanel) {
        this.smsPanel = smsPanel;
        return this;
    }

    public int getSupportTimeStart() {
        return supportTimeStart;
    }

    public BranchInfo setSupportTimeStart(int supportTimeStart) {
        this.supportTimeStart = supportTimeStart;
        return this;
    }

    public int getSupportTimeEnd() {
        return supportTimeEnd;
    }

    public BranchInfo setSupportTimeEnd(int supportTimeEnd) {
        this.supportTimeEnd = supportTimeEnd;
        return this;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public BranchInfo setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
        return this;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public BranchInfo setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
        return this;
    }

    public String getSupportTimeString() {
        return getTimeString(getSupportTimeStart(), getSupportTimeEnd());
    }

    /**
     * The caller supplies isThursday; nothing here reads the current weekday.
     */
    public String getWorkTimeString(boolean isThursday) {
        if (isThursday)
            return getTimeString(getThursdayWorkStart(), getThursdayWorkEnd());
        else
            return getTimeString(getMainWorkStart(), getMainWorkEnd());
    }

    public boolean isSupportActiveNow() {
        return isActive(getSupportTimeStart(), getSupportTimeEnd());
    }

    public boolean isOpenNow(boolean isThursday) {
        if (isThursday)
            return isActive(getThursdayWorkStart(), getThursdayWorkEnd());
        else
            return isActive(getMainWorkStart(), getMainWorkEnd());
    }

    /**
     * For example, startMins 480 becomes (480 - 210) * 60000 = 16,200,000 ms, which is 04:30 UTC
     * on the epoch day and reads 08:00 in a zone 3h30 ahead of UTC. The two formatted times are
     * joined by fixed separator text.
     */
    private String getTimeString(int startMins, int endMins) {
        Date startTime = new Date(), endTime = new Date();
        startTime.setTime((startMins - TIME_OFFSET) * MINUTE_TO_MILI);
        endTime.setTime((endMins - TIME_OFFSET) * MINUTE_TO_MILI);
        return String.format("%s %s %s", Utility.toTimeFormat(startTime, false), "\u0627\u0644\u06cc", Utility.toTimeFormat(endTime, false));
    }

    /**
     * Both bounds and the current moment go through Utility.setDate, and the test is inclusive at
     * both ends. If the adjusted start falls after the adjusted end, no moment passes and the
     * result is false.
     */
    private boolean isActive(int startMins, int endMins) {
        Date startTime = new Date(), endTime = new Date();
        startTime.setTime((startMins - TIME_OFFSET) * MINUTE_TO_MILI);
        endTime.setTime((endMins - TIME_OFFSET) * MINUTE_TO_MILI);
        // The current moment is taken once, so both setDate calls and both comparisons use the
        // same instant.
        Date date = new Date();
        startTime = Utility.setDate(startTime, date);
        endTime = Utility.setDate(endTime, date);
        return date.compareTo(startTime) >= 0 && date.compareTo(endTime) <= 0;
    }
}
