package cn.robotpen.model;

import cn.robotpen.model.symbol.DeviceType;

/** Stand-in for the pen vendor's SDK: one point reported by a pen. */
public class DevicePoint {
    private final DeviceType deviceType;

    private DevicePoint(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public static DevicePoint obtain(int deviceType, int x, int y, int pressure, byte state) {
        return new DevicePoint(DeviceType.toDeviceType(deviceType));
    }

    /** The writing height of the point's device. */
    public float getHeight() {
        return deviceType.getHeight();
    }
}
