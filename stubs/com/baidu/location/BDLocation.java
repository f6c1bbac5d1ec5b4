// Stand-in for the Baidu location SDK 7.x (com.baidu.location): a location result. There is no
// positioning service here, so the only results made are "no fix" ones: no coordinates, no city.
package com.baidu.location;

public class BDLocation {

    public static final int TypeNone = 0;
    public static final int TypeCriteriaException = 62;

    private int locType = TypeNone;
    private String city;

    public BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    /** The city name, or null when there is no fix. */
    public String getCity() {
        return city;
    }
}
