/*
 * Device-admin receiver that takes all its behavior from the Android base class.
 */
package cn.mm.mqtt;

public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
}
