package cn.mm.mqtt.entity;

/**
 * The speaker's answer to AirKiss pairing, e.g.
 * {"deviceInfo":{"deviceId":"202F00072710"},"password":"..."}.
 */
public class MtDevice {
    private DeviceInfo deviceInfo;
    private String password;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public static class DeviceInfo {
        private String deviceId;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
