package cn.robotpen.model.symbol;

/**
 * Stand-in for the pen vendor's SDK: the kinds of pen board, each with its writing area in the
 * device's own units.
 */
public enum DeviceType {
    P1(1, 16650, 22600),
    T9W(2, 22600, 16650);

    private final int value;
    private final int width;
    private final int height;

    DeviceType(int value, int width, int height) {
        this.value = value;
        this.width = width;
        this.height = height;
    }

    /** The type of a device version; an unknown version is taken as a P1. */
    public static DeviceType toDeviceType(int value) {
        for (DeviceType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return P1;
    }

    public int getValue() {
        return value;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
