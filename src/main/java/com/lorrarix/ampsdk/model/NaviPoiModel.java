/*
 * Subclass of NaviPoi that makes the parent's accessors public and adds conversion between the
 * LatLng coordinate stored by the parent and NaviLatLng. Every getter, setter and the Parcel
 * methods delegate to super, so all state and the parceled form belong to NaviPoi. getNaviLatLng
 * and setNaviLatLng read and write that same coordinate, converting between the two types.
 */
package com.lorrarix.ampsdk.model;

import android.os.Parcel;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

public class NaviPoiModel extends NaviPoi {
    /**
     * 构造函数
     */
    public NaviPoiModel() {
        // Name, coordinate and id all start as null, so getNaviLatLng returns null until a
        // coordinate is set.
        this(null, null, null);
    }

    /**
     * 构造函数
     */
    public NaviPoiModel(String name, LatLng coordinate, String poiId) {
        super(name, coordinate, poiId);
    }

    /**
     * 构造函数
     *
     * @param poi poi对象
     */
    public NaviPoiModel(Poi poi) {
        super(poi);
    }

    /**
     * 构造函数
     */
    protected NaviPoiModel(Parcel parcel) {
        super(parcel);
    }

    public String getName() {
        return super.getName();
    }


    public void setName(String name) {
        super.setName(name);
    }


    public String getPoiId() {
        return super.getPoiId();
    }

    public void setPoiId(String poiid) {
        super.setPoiId(poiid);
    }


    public LatLng getCoordinate() {
        return super.getCoordinate();
    }

    /**
     * A new NaviLatLng is built from the stored LatLng on every call, so changing the returned
     * object does not change this model. For example, a coordinate of (39.9, 116.4) yields
     * latitude 39.9 and longitude 116.4.
     */
    public NaviLatLng getNaviLatLng() {
        if (getCoordinate() == null)
            return null;
        NaviLatLng naviLatLng = new NaviLatLng();
        naviLatLng.setLatitude(getCoordinate().latitude);
        naviLatLng.setLongitude(getCoordinate().longitude);
        return naviLatLng;
    }

    public void setCoordinate(LatLng coordinate) {
        super.setCoordinate(coordinate);
    }

    public void setNaviLatLng(NaviLatLng naviLatLng) {
        // A null argument clears the coordinate instead of throwing.
        if (naviLatLng == null) {
            setCoordinate(null);
        } else {
            // The values are copied into a new LatLng, so later changes to the NaviLatLng argument
            // are not reflected here.
            setCoordinate(new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude()));
        }
    }


    public float getDirection() {
        return super.getDirection();
    }

    public void setDirection(float direction) {
        super.setDirection(direction);
    }

    public int describeContents() {
        return super.describeContents();
    }

    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }
}
