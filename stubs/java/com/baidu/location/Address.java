// Stand-in for Baidu Location SDK's Address: the reverse-geocoded address of a fix (empty here: no geocoding server).
package com.baidu.location;

public class Address {

    public String adcode;
    public String province;
    public String city;
    public String district;
    public String street;
}
