package standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import cn.mm.mqtt.R;
import cn.mm.mqtt.SettingsActivity;

import com.elvator.common.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;

/**
 * The app's start here, with Robolectric as its Android host: it starts the stand-ins the app
 * talks to (the screen reader's speak service, the shop's server, a speaker waiting to be paired;
 * the MQTT broker is mosquitto, started by ./start.sh), launches SettingsActivity as the launcher
 * would, prints what the screen shows, and writes target/app-start.png where the machine can draw.
 * It asserts nothing and is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		try (ShopServer shop = new ShopServer(); SpeakerDevice speaker = new SpeakerDevice("202F00072710", "devpw")) {
			ScreenReader.install();
			SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("title: " + activity.getTitle());
			System.out.println("screen reader bound: " + (SessionManager.getInstance().getSpeakService() != null));
			PreferenceScreen screen = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
					.findFragmentById(R.id.settings)).getPreferenceScreen();
			for (int i = 0; i < screen.getPreferenceCount(); i++) {
				System.out.println("item: " + screen.getPreference(i).getTitle() + " (" + screen.getPreference(i).getKey() + ")");
			}
			if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
				View decor = activity.getWindow().getDecorView();
				Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
				decor.draw(new Canvas(screenshot));
				try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
					screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("screenshot: target/app-start.png");
			}
		}
	}
}
