/*
 * Models a user record that is built through the full constructor, the chained setters, or
 * fromJSON from a JSON object. Numeric and boolean fields are boxed and start null, while their
 * getters return primitives, so a getter may be called only after its field has been set. fromJSON
 * reads every key with strict JSONObject getters, trims the mobile number and turns the CreateDate
 * text into a Date through Utility. NewPassword is filled only by its own setter.
 */
package com.valdelix.models;

import com.valdelix.helpers.LogHelper;
import com.valdelix.utilities.Utility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public static final String TAG = User.class.getSimpleName();

    private Long ID;
    private String UserName;
    private String Password;
    private String MobileNo;
    private String NewPassword;
    private Long ClientID;
    private Date CreateDate;
    private Integer CreateUser;
    private Boolean Active = null;

    public User() {
    }

    /**
     * Takes primitives that are boxed into the fields; NewPassword is left null.
     */
    public User(long ID, String userName, String password, String mobileNo, long clientID, Date createDate, int createUser, boolean active) {
        this.ID = ID;
        UserName = userName;
        Password = password;
        MobileNo = mobileNo;
        ClientID = clientID;
        CreateDate = createDate;
        CreateUser = createUser;
        Active = active;
    }

    /**
     * Returns null if any key is missing or has the wrong type, CreateDate included. A JSON null
     * CreateDate leaves the date unset.
     */
    public static User fromJSON(JSONObject jsonObject) {
        User user = null;
        try {
            user = new User();
            user
                    .setId(jsonObject.getLong("ID"))
                    .setActive(jsonObject.getBoolean("Active"))
                    .setClientId(jsonObject.getLong("ClientID"))
                    .setUserName(jsonObject.getString("UserName"))
                    .setPassword(jsonObject.getString("Password"))
                    .setCreateUser(jsonObject.getInt("CreateUser"))
                    .setMobileNo(jsonObject.getString("MobileNo").trim());
            String dateStr = jsonObject.getString("CreateDate");
            if (!dateStr.equals("null"))
                user.setCreateDate(Utility.getDateFromMilis(Utility.extractNumber(dateStr, 0)));
        } catch (JSONException e) {
            // Only the exception message is logged under TAG, and the partly filled user is
            // dropped.
            LogHelper.e(TAG, "error in parsing User from JSON: " + e.getMessage());
            return null;
        }

        return user;
    }

    /**
     * getId and the other primitive getters unbox their field, so each needs that field set first.
     */
    public long getId() {
        return ID;
    }

    public String getUserName() {
        return UserName;
    }

    public String getPassword() {
        return Password;
    }

    public long getClientId() {
        return ClientID;
    }

    public Date getCreateDate() {
        return CreateDate;
    }

    public int getCreateUser() {
        return CreateUser;
    }

    /**
     * Unboxes Active, which stays null until setActive or the constructor sets it.
     */
    public boolean isActive() {
        return Active;
    }

    public User setId(long id) {
        ID = id;
        return this;
    }

    public User setUserName(String userName) {
        UserName = userName;
        return this;
    }

    public User setPassword(String password) {
        Password = password;
        return this;
    }

    public User setClientId(long clientId) {
        ClientID = clientId;
        return this;
    }

    public User setCreateDate(Date createDate) {
        CreateDate = createDate;
        return this;
    }

    public User setCreateUser(int createUser) {
        CreateUser = createUser;
        return this;
    }

    public User setActive(boolean active) {
        Active = active;
        return this;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public User setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
        return this;
    }

    public String getNewPassword() {
        return NewPassword;
    }

    public User setNewPassword(String newPassword) {
        NewPassword = newPassword;
        return this;
    }
}
