// Stand-in for the Baidu location SDK 7.x (com.baidu.location): request options.
package com.baidu.location;

public class LocationClientOption {

    private boolean isNeedAddress;

    /** Whether results carry an address (city etc.). */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
