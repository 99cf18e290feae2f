// Stand-in for Baidu location BDLocation: a reported location's type code and its province, city and district.
package com.baidu.location;

public class BDLocation {
    /** A GPS fix. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had (no provider enabled, or no permission). */
    public static final int TypeCriteriaException = 62;
    /** A network (cell/Wi-Fi) fix. */
    public static final int TypeNetWorkLocation = 161;
    /** The address lookup failed; the address fields are null. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final String province, city, district;

    BDLocation(int locType, String province, String city, String district) {
        this.locType = locType;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getLocType() {
        return locType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
