package cn.mm.mqtt;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The Wi-Fi pairing screen: it shows FirstFragment.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FirstFragment()).commit();
        }
    }
}
