package cn.robotpen.model;

import cn.robotpen.model.symbol.DeviceType;

/** Stand-in for the pen vendor's SDK: the device whose writing area a board's frame follows. */
public class FrameSizeObject {
    private final DeviceType deviceType;

    public FrameSizeObject(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }
}
