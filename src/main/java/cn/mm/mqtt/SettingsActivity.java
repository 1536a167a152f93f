/*
 * Hosts the settings screen, picking one of two preference layouts by App.standalone, and keeps a
 * generated UUID in preferences across launches. Outside standalone mode it pushes that UUID to
 * SessionManager and binds to an external speak service named by SessionManager constants. It
 * hands the binder to SessionManager on each connect and disconnect and unbinds in onDestroy. The
 * nested fragment routes preference clicks by key to system settings pages, to MainActivity, or to
 * MqttHelper sends that run on new threads; in standalone mode it also syncs the notification and
 * accessibility switches with system state on every resume.
 */
package cn.mm.mqtt;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.PreferenceFragmentCompat;

import cn.mm.mqtt.util.HexUtils;
import cn.mm.mqtt.util.MqttUtil;
import cn.mm.mqtt.util.PrefUtils;

import com.elvator.common.SessionManager;
import com.elvator.phoneapp.ISpeakService;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this activity; it holds the latest binder
     * interface and is null after a disconnect.
     */
    public static ISpeakService mService;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            // SessionManager is given null here so it sees the service as gone.
            SessionManager.getInstance().setSpeakService(mService, SettingsActivity.this, mConnection);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ISpeakService.Stub.asInterface(service);
            SessionManager.getInstance().setSpeakService(mService, SettingsActivity.this, mConnection);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings, new SettingsFragment());
        transaction.commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // A missing or empty UUID is generated once and saved, so later launches reuse the same
        // value.
        String UUID = PrefUtils.getString("UUID", "");
        if (UUID.length() == 0) {
            UUID = HexUtils.getUniquePsuedoID();
            PrefUtils.setString("UUID", UUID);
        }

        if (!App.standalone) {
            // The UUID is pushed to SessionManager on every create, before the service bind is
            // attempted.
            SessionManager.getInstance().PString("uuid", UUID);
            setTitle(getString(R.string.app_name) + "-需要配合点明安卓使用");


            Intent intent = new Intent();
            intent.setAction(SessionManager.DMSPEAK_SERVICE_ACTION);
            intent.setPackage(SessionManager.DMSPEAK_SERVICE_PKG_NAME);
            // When bindService returns false the user gets a toast asking to install the service's
            // app, and the activity stays open.
            if (!bindService(intent, mConnection, BIND_AUTO_CREATE)) {
                Toast.makeText(this, "您需要安装点明安卓", Toast.LENGTH_LONG).show();
            }
        } else {
            setTitle(R.string.app_name );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate: the connection is only bound outside standalone mode.
        if (!App.standalone) {
            unbindService(mConnection);
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        private void openApplicationSettings() {
            // Opens the system list of all installed applications.
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getActivity().startActivity(intent);
        }

        private void openNotificationSettings() {

            // Opens the page where notification listener access is granted;
            // isNotificationServiceEnable reads the result when the fragment resumes.
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getActivity().startActivity(intent);
        }

        //打开本应用的详情设置页
        private void openBackgroundSettings() {

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The two branches cover every API level because Froyo (8) and Gingerbread (9) are
            // adjacent: 9 and above open this app's details page through a package URI, while 8
            // and below target the settings app's details class with the package name as an extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", this.getActivity().getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", this.getActivity().getPackageName());
            }
            this.getActivity().startActivity(intent);
        }

        private void openAccessibilitySettings() {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getActivity().startActivity(intent);
        }

        /**
         * True when this app's package is in the list of packages that hold notification listener
         * access.
         */
        private boolean isNotificationServiceEnable() {
            return androidx.core.app.NotificationManagerCompat.getEnabledListenerPackages(this.getActivity()).contains(this.getActivity().getPackageName());
        }

        public boolean hasServicePermission() {
            // Stays 0 when the setting is missing, so such a device reports no permission.
            int accessibilityEnabled = 0;
            try {
                accessibilityEnabled = Settings.Secure.getInt(this.getActivity().getContentResolver(),
                        Settings.Secure.ACCESSIBILITY_ENABLED);
            } catch (Settings.SettingNotFoundException e) {
            }

            final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

            if (accessibilityEnabled == 1) {
                final String settingValue = Settings.Secure.getString(this.getActivity().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue != null) {
                    splitter.setString(settingValue);
                    // The enabled-services value is a colon-separated list of component names; any
                    // name containing AccessService's simple name counts, e.g.
                    // pkg/.AccessService:other/.X returns true at the first entry.
                    while (splitter.hasNext()) {
                        final String componentName = splitter.next();
                        if (componentName.contains(AccessService.class.getSimpleName())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Only in standalone mode, where root_preferences is loaded, so both keys must exist
            // in that layout; the switches show the live system state each time the user returns,
            // not the stored preference value.
            if (App.standalone) {
                SwitchPreferenceCompat notify = findPreference("notify");
                notify.setChecked(isNotificationServiceEnable());
                SwitchPreferenceCompat access = findPreference("access");
                access.setChecked(hasServicePermission());
            }
        }

        /**
         * Requires a paired deviceId; the entered text goes to MqttUtil.postDataWithParam, and
         * only a non-null Adv from its callback is published, on a new thread.
         */
        private void setAdv() {
            String deviceId = PrefUtils.getString("deviceId");
            if (deviceId.length() == 0) {
                Toast.makeText(getActivity(), "请先将对设备进行配网", Toast.LENGTH_SHORT).show();
            } else {
                EditText inputServer = new EditText(getActivity());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("请输入需要在音箱上展示的广告语").setIcon(
                        android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton(
                        android.R.string.cancel, null);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String content = inputServer.getText().toString();
                    MqttUtil.postDataWithParam(content, adv -> {
                        // A null result gets a toast asking the user to pair, register and check
                        // the network.
                        if (adv == null) {
                            Toast.makeText(getActivity(), "请先将对设备进行配网和注册并确保网络连接", Toast.LENGTH_SHORT).show();
                        } else {
                            // The broker connect blocks, so it runs off the UI thread.
                            new Thread(() -> MqttHelper.getInstance().publishAdv(adv)).start();
                        }
                    });
                });
                builder.show();
            }
        }

        private void setSnd() {
            // Runs on a new thread because publishMessage connects before sending; the outcome is
            // only logged.
            new Thread(() -> MqttHelper.getInstance().publishMessage("13", "not money info")).start();
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Standalone mode loads root_preferences, otherwise root_preferences2; the switch
            // lookups in onResume depend on this choice.
            if (App.standalone) {
                setPreferencesFromResource(R.xml.root_preferences, rootKey);
            } else {
                setPreferencesFromResource(R.xml.root_preferences2, rootKey);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {

            Log.d("TAG", preference.getTitle().toString());
            // Keys are compared ignoring case; a key that matches no branch is left to the default
            // handling.
            if ("wifi".equalsIgnoreCase(preference.getKey())) {
                Intent intent = new Intent();
                intent.setClass(getContext(), MainActivity.class);
                startActivity(intent);
            } else if ("notify".equalsIgnoreCase(preference.getKey())) {
                openNotificationSettings();
            } else if ("access".equalsIgnoreCase(preference.getKey())) {
                openAccessibilitySettings();
            } else if ("back".equalsIgnoreCase(preference.getKey())) {
                openBackgroundSettings();
            } else if ("app".equalsIgnoreCase(preference.getKey())) {
                openApplicationSettings();
            } else if ("adv".equalsIgnoreCase(preference.getKey())) {
                setAdv();
            } else if ("snd".equalsIgnoreCase(preference.getKey())) {
                setSnd();
            } else if ("test".equalsIgnoreCase(preference.getKey())) {
                // Pushes the stored credentials to SessionManager as a successful registration
                // does in FirstFragment, then publishes a fixed type and amount on a new thread.
                String deviceId = PrefUtils.getString("deviceId");
                String password = PrefUtils.getString("password");
                String uuid = PrefUtils.getString("UUID", "");

                if (!App.standalone) {

                    try {
                        SessionManager.getInstance().PString("deviceId", deviceId);
                        SessionManager.getInstance().PString("password", password);
                        SessionManager.getInstance().PString("uuid", uuid);
                        SessionManager.getInstance().speakNow("设置成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                new Thread(() -> MqttHelper.getInstance().publishMessage("1", "6.66")).start();
            }

            // The super result is returned for every key, including the ones handled above.
            return super.onPreferenceTreeClick(preference);
        }
    }
}
