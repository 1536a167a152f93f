/*
 * Drives the file picker in Robolectric as a screen started for a result would. The first test
 * builds a small folder tree on the first external storage directory and starts the picker with
 * the music invoke type. It then walks into folders only through the open helper, which presses
 * Enter on a named row, and checks the spoken empty-folder message, the filtered listing and the
 * returned path. The second test starts the picker with no extras and expects it to cancel and
 * finish at once.
 */
package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.elvator.common2.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.ScreenReader;

/** The file picker, started for a result on a folder tree made on the storage card. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

	/**
	 * Finds the first row whose item text equals name and selects it, then sends a full Enter
	 * down/up pair. It drains the main looper so any posted reload or speech completes before the
	 * caller asserts. If no row matches, the loop runs past the list end and get throws, failing
	 * the test.
	 */
	private static void open(FileExplorer explorer, String name) {
		int position = 0;
		while (!explorer.mItemList.get(position).getItem().equals(name)) {
			position++;
		}
		explorer.mListView.setSelectedPosition(position);
		explorer.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		explorer.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void returnsTheChosenMusicFile() throws Exception {
		ScreenReader reader = ScreenReader.bind();
		// The picker lists storage roots, so the tree is made under the first directory the device
		// utility reports.
		File root = new File(DeviceUtil.getAllExternalStorageDirectories(RuntimeEnvironment.getApplication(), false)[0]);
		File music = new File(root, "Music");
		music.mkdirs();
		// Empty gives a folder with no files for the spoken empty-folder message; .hidden is a
		// dot-named folder beside Music in the root listing.
		new File(root, "Empty").mkdirs();
		new File(root, ".hidden").mkdirs();
		new File(music, "song.mp3").createNewFile();
		// notes.txt sits beside song.mp3, and Music is expected to list one item, so the music
		// invoke type leaves only song.mp3 in that listing.
		new File(music, "notes.txt").createNewFile();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorer.class)
				.putExtra("InvokeType", FileExplorer.INVOKE_TYPE_FOR_MUSIC);
		FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, intent).setup().get();
		// The storage root is entered by its displayed label before any folder on the card can be
		// opened.
		open(explorer, "存储卡1");
		assertEquals("Music", explorer.mItemList.get(explorer.mItemList.size() - 1).getItem());
		open(explorer, "Empty");
		assertEquals("[dm5]此目录下没有文件", reader.lastText());
		open(explorer, "Music");
		assertEquals(1, explorer.mItemList.size());
		// Choosing a file ends the picker with RESULT_OK and the file's absolute path in the
		// FilePathName extra.
		open(explorer, "song.mp3");

		assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
		assertEquals(new File(music, "song.mp3").getAbsolutePath(), shadowOf(explorer).getResultIntent().getStringExtra("FilePathName"));
	}

	@Test
	public void aMissingInvokeTypeCancels() {
		FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(explorer).getResultCode());
		assertTrue(explorer.isFinishing());
	}
}
