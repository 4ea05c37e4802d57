/*
 * Plain Serializable bean for a shipping address. JsonParse.parseJsonToAddressInfoList fills it
 * through its setters, and it has no persistence of its own.
 */
package org.minotra.edu.entity;


import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressInfo implements Serializable {
    /**
     * A fixed version id keeps Java-serialized copies readable; if instances are stored through
     * Constants.saveSerializable, changing it makes readSerializable return null for old files.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field, including the id, is held as a String, exactly as received.
     */
    private String AddressId;
    private String ReceName;
    private String Province;
    private String City;
    private String Area;
    private String Address;
    /**
     * Mobile and Telephone are separate fields, so either can be empty while the other is set.
     */
    private String Mobile;
    private String Telephone;
    private String Email;
    private String ZipCode;
    /**
     * IsDefault is a String, not a boolean, so callers have to compare its text rather than test
     * it as a flag.
     */
    private String IsDefault;

    public String getAddressId() {
        return AddressId;
    }

    public void setAddressId(String AddressId) {
        this.AddressId = AddressId;
    }

    public String getReceName() {
        return ReceName;
    }

    public void setReceName(String ReceName) {
        this.ReceName = ReceName;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getArea() {
        return Area;
    }

    public void setArea(String Area) {
        this.Area = Area;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String Mobile) {
        this.Mobile = Mobile;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String Telephone) {
        this.Telephone = Telephone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getZipCode() {
        return ZipCode;
    }

    public void setZipCode(String ZipCode) {
        this.ZipCode = ZipCode;
    }

    public String getIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(String IsDefault) {
        this.IsDefault = IsDefault;
    }
}
