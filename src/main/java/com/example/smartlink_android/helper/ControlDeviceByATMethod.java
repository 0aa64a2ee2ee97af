package com.example.smartlink_android.helper;

/**
 * Created by EditM50Activity, which calls no member of it.
 */
public class ControlDeviceByATMethod {
}
