/*
 * Walks the user through pairing a device with the phone's current Wi-Fi network and then
 * registering it. The SSID field is filled from WifiUtil once coarse location is granted. The
 * connect button hands the SSID and password to AirKissHelper, whose progress and result both come
 * back through one shared callback that drives the progress dialog in mDialog. When the result
 * leaves a deviceId in preferences, checkDeviceValid asks for a phone number, checks it with
 * PostUtil on a worker thread, then binds through MqttHelper and stores the register flag on
 * success. The register button reruns that check, or only rebinds once the flag is set.
 */
package cn.mm.mqtt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.mm.mqtt.util.PostUtil;
import cn.mm.mqtt.util.PrefUtils;
import cn.mm.mqtt.util.WifiUtil;

import com.elvator.common.SessionManager;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class FirstFragment extends Fragment {
    /**
     * Same value as MqttHelper.TAG, so log lines from both classes share one filter.
     */
    public static final String TAG = "MQTT";

    private EditText mSSIDEditText;
    private EditText mPasswordEditText;
    private Button connectButton;
    private Button registerButton;

    /**
     * Log view; refreshInfo only appends, so each call adds one more status line to what is
     * already shown.
     */
    private AppCompatTextView textView;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_first, container, false);
    }

    /**
     * Assigned only in the 2.4 GHz branch of onConnect, just before pairing starts; both callback
     * methods dereference it, so they rely on that order.
     */
    ProgressDialog mDialog;

    /**
     * Runs on every return to the fragment. refreshSSID is skipped while ACCESS_COARSE_LOCATION
     * is not granted; onViewCreated asks for it in that case and refreshes from onAction.
     */
    @Override
    public void onResume() {
        super.onResume();
        int granted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (granted == PackageManager.PERMISSION_GRANTED) {
            refreshSSID();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSSIDEditText = view.findViewById(R.id.ssidEditText);
        mPasswordEditText = view.findViewById(R.id.passwordEditText);
        textView = view.findViewById(R.id.log);
        connectButton = view.findViewById(R.id.connectButton);
        connectButton.setOnClickListener(onConnect);

        registerButton = view.findViewById(R.id.regiserButton);
        registerButton.setOnClickListener(onRegister);

        // Only a permission not yet granted starts the request chain. Once granted, onResume has
        // already filled the SSID field.
        int granted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (granted != PackageManager.PERMISSION_GRANTED) {
            // The whole location group is requested and only the granted case has an action; after
            // a denial the SSID field stays as it is until a later onResume finds the permission
            // granted.
            AndPermission.with(this)
                    .runtime()
                    .permission(com.yanzhenjie.permission.runtime.Permission.Group.LOCATION)
                    .onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            refreshSSID();
                        }
                    })
                    .start();
        }

        // Runs whether or not the permission is granted, adding the current pairing status to the
        // log each time the view is created.
        refreshInfo();
    }

    /**
     * Chooses the status line by the stored deviceId: a non-empty value such as D1 appends the
     * paired-device line ending in D1, while an empty one appends the prompt to start pairing.
     */
    private void refreshInfo() {
        String deviceId = PrefUtils.getString("deviceId");
        PrefUtils.getString("password");
        if (deviceId.length() > 0) {
            textView.append("已配对音箱设备:" + deviceId + "\n");
        } else {
            textView.append("点击开始配网对音箱进行Wifi网络适配\n");
        }
    }

    /**
     * Overwrites the SSID field with the network WifiUtil reports and clears the password field,
     * so each refresh, including every granted onResume, discards a typed password.
     */
    private void refreshSSID() {
        String SSID = WifiUtil.getSSID(getActivity());
        mSSIDEditText.setText(SSID);
        mPasswordEditText.setText("");
    }

    /**
     * One instance is passed to both recvData and sendBroadcast, so progress updates and the final
     * result reach the same mDialog.
     */
    AirKissHelper.IAirKissCallback callback = new AirKissHelper.IAirKissCallback() {
        @Override
        public void onReceiving() {
            refreshInfo();
            // Pairing counts as successful only if a non-empty deviceId is in preferences when
            // this runs; this method does not write it.
            String deviceId = PrefUtils.getString("deviceId");
            if (deviceId.length() == 0) {
                Toast.makeText(getActivity(), "无法和设备建立连接,请确认设备处于配网状态, 或者您可能需要重启一下路由器"
                        , Toast.LENGTH_SHORT).show();
                mDialog.dismiss();
            } else {
                // The phone-number dialog is shown before the progress dialog is closed; both
                // paths close mDialog so the non-cancelable dialog does not stay on screen.
                checkDeviceValid(deviceId);
                mDialog.dismiss();
            }
        }

        @Override
        public void onSending(int progress) {
            // The value goes both to the bar and into the text, so a progress of 40 shows as 40%
            // in the message.
            mDialog.setProgress(progress);
            mDialog.setMessage("正在设置设备的WIFI:" + progress + "%");
        }
    };

    /**
     * Shows a phone-number prompt whose cancel button does nothing; only OK starts the check and
     * bind, using the deviceId given by the caller.
     */
    private void checkDeviceValid(String deviceId) {
        // Kept for the result, which may come after the user has left this screen.
        final Activity activity = getActivity();
        final EditText inputServer = new EditText(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请输入您在点明商城上购买时所用的手机号码").setIcon(
                android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton(
                android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mobile = inputServer.getText().toString();
                        // PostUtil.checkValid and the bind's broker connect run on their own
                        // thread so the UI thread is not blocked. The result is posted back with
                        // runOnUiThread because the toasts follow from it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean valid = PostUtil.checkValid(mobile, deviceId);
                                // bind runs only after a positive check because && short-circuits,
                                // giving three outcomes: both true, valid but not bound, or not
                                // valid; each maps to one toast below.
                                boolean bound = valid && MqttHelper.getInstance().bind();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example: checkValid true and bind false leave bound
                                        // false and valid true, so the retry-after-network-check
                                        // toast is shown and the register flag is not set.
                                        if (bound) {
                                            PrefUtils.setBoolean("register", true);
                                            // Outside standalone mode the stored deviceId,
                                            // password and UUID (empty when unset) are handed to
                                            // SessionManager; an exception there is printed and
                                            // the success toast still follows.
                                            if (!App.standalone) {
                                                String deviceId = PrefUtils.getString("deviceId");
                                                String password = PrefUtils.getString("password");
                                                String uuid = PrefUtils.getString("UUID", "");

                                                try {
                                                    SessionManager.getInstance().PString("deviceId", deviceId);
                                                    SessionManager.getInstance().PString("password", password);
                                                    SessionManager.getInstance().PString("uuid", uuid);
                                                    SessionManager.getInstance().speakNow("设置成功");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            Toast.makeText(activity,
                                                    "设备注册成功", Toast.LENGTH_SHORT).show();
                                        } else if (valid) {
                                            Toast.makeText(activity,
                                                    "设备注册失败,请检查网络后重试", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(activity,
                                                    "设备注册失败,请从点明商城进行设备购买", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }).start();

                    }
                });
        builder.show();
    }

    /**
     * Pairing starts only when Wi-Fi is connected and not on a 5 GHz band; each other case shows
     * an error dialog whose button just dismisses it.
     */
    View.OnClickListener onConnect = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (WifiUtil.isWifiConnect(getActivity())) {
                if (WifiUtil.isWifi5G(getActivity())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("错误")
                            .setMessage("不支持WIFI的5G频道，请连2.4G频道");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    mDialog = new ProgressDialog(getActivity());
                    mDialog.setMessage("正在连接...");
                    // Not cancelable; it is closed from the callback, paired or not.
                    mDialog.setCancelable(false);
                    mDialog.show();

                    // The fields are read at click time, so an SSID edited by hand is what gets
                    // sent.
                    String ssid = mSSIDEditText.getText().toString();
                    String pwd = mPasswordEditText.getText().toString();

                    Log.d(TAG, "recvData..........");
                    // The receiver is started before the broadcast, and both are given the same
                    // callback.
                    AirKissHelper.getInstance().recvData(callback);

                    Log.d(TAG, "sendBroadcast..........");
                    AirKissHelper.getInstance().sendBroadcast(ssid, pwd, callback);

                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("错误")
                        .setMessage("WIFI还没连接，请先连接WIFI");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    };

    /**
     * Without a stored deviceId registration is refused with a toast; with the register flag set
     * it only rebinds in the background and ignores the result; otherwise it runs the full
     * phone-number check.
     */
    View.OnClickListener onRegister = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String deviceId = PrefUtils.getString("deviceId");
            if (deviceId.length() == 0) {
                Toast.makeText(getActivity(), "请先将对设备进行配网", Toast.LENGTH_SHORT).show();
            } else {
                // Defaults to false when the flag was never written, so a device that is paired
                // but not yet registered takes the checkDeviceValid path.
                Boolean register = PrefUtils.getBoolean("register", false);
                if (register) {
                    Toast.makeText(getActivity(), "设备已成功注册", Toast.LENGTH_SHORT).show();
                    // The broker connect blocks, so it runs off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MqttHelper.getInstance().bind();
                        }
                    }).start();
                } else {
                    checkDeviceValid(deviceId);
                }

            }
        }
    };
}
