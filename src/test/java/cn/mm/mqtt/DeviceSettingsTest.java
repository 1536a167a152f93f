/*
 * Uses the ContentResolver under Robolectric, as another app would, against the provider with the
 * cn.mm.mqtt.provider authority. Two inserts on the user path must leave one row holding the last
 * values. Any path other than user must make query throw IllegalStateException.
 */
package cn.mm.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app writes and reads the paired device through the exported provider. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri user = Uri.parse("content://cn.mm.mqtt.provider/user");

    /**
     * uid is the same in every call, so the two inserts differ only in deviceId and password.
     */
    private static ContentValues device(String deviceId, String password) {
        ContentValues values = new ContentValues();
        values.put("deviceId", deviceId);
        values.put("password", password);
        values.put("uid", "u-1");
        return values;
    }

    @Test
    public void insertThenQueryKeepsOneRow() {
        resolver.insert(user, device("202F00072710", "pw1"));
        resolver.insert(user, device("202F00099999", "pw2"));
        // Try-with-resources closes the cursor even when an assertion fails.
        try (Cursor cursor = resolver.query(user, new String[] {"deviceId", "password"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // Columns follow the projection order: index 0 is deviceId and index 1 is password.
            assertEquals("202F00099999", cursor.getString(0));
            assertEquals("pw2", cursor.getString(1));
        }
    }

    @Test
    public void unknownPathHasNoTable() {
        assertThrows(IllegalStateException.class,
                () -> resolver.query(Uri.parse("content://cn.mm.mqtt.provider/other"), null, null, null, null));
    }
}
