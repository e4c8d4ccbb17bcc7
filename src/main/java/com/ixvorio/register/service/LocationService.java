/*
 * Wraps one location client. The constructor creates it with default options: GPS on, address
 * wanted, and a scan span of 3000 ms. Listeners are added to and removed from it, and start and
 * stop change it only when its started state differs. The client sits in a static field, so
 * constructing a second service replaces the client that every instance and the static
 * setLocationOption act on.
 */
package com.ixvorio.register.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：封装定位客户端
 */
public class LocationService {

    /**
     * The location client of the app's one LocationService (BaseApplication creates it), static
     * so that setLocationOption reaches the client that start() starts.
     */
    private static LocationClient client = null;

    public LocationService(Context locationContext) {
        synchronized (LocationService.class) {
            client = new LocationClient(locationContext);
            client.setLocOption(getDefaultLocationClientOption());
        }
    }

    /**
     * 注册定位监听
     */
    public void registerListener(BDAbstractLocationListener listener) {
        // client stays null until a LocationService is constructed, so calling this earlier throws
        // NullPointerException.
        client.registerLocationListener(listener);
    }

    /**
     * 注销定位监听
     */
    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /**
     * 设置定位参数；定位中则先停止，新参数在下次start时生效
     */
    public static void setLocationOption(LocationClientOption option) {
        if (client.isStarted()) {
            client.stop();
        }
        client.setLocOption(option);
    }

    /**
     * 默认定位参数：使用GPS，需要地址，每3秒定位一次
     */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setScanSpan(3000);
        return option;
    }

    public void start() {
        synchronized (LocationService.class) {
            if (!client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (LocationService.class) {
            if (client.isStarted()) {
                client.stop();
            }
        }
    }
}
