package com.ixvorio.register.base;

import android.app.Application;

import com.ixvorio.register.service.LocationService;

import org.xutils.x;

/**
 * 应用入口：初始化xUtils与定位服务
 */
public class BaseApplication extends Application {

    /**
     * One location service for the whole app; screens register their listeners on it.
     */
    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        locationService = new LocationService(getApplicationContext());
    }
}
