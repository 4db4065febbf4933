package cn.robotpen.pen.model;

/** Stand-in for the pen vendor's SDK: a pen device as the pen service reports it. */
public class RobotDevice {
    private final String name;
    private final String address;
    private final int deviceVersion;

    public RobotDevice(String name, String address, int deviceVersion) {
        this.name = name;
        this.address = address;
        this.deviceVersion = deviceVersion;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getDeviceVersion() {
        return deviceVersion;
    }
}
