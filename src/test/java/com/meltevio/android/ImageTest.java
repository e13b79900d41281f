/*
 * Covers the image commands. pickImage answers the gallery file's path, or a copy in savePath when
 * 'crop' is '1'. pickNativeCropImage passes through the camera crop action and saves the bitmap it
 * returns. cropImage cuts a fractional region. Results meant for started activities are fed back
 * by hand through answer().
 */
package com.meltevio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
	/** The gallery's part: answers the _data column of any picked image with path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider; a test sets the path before a pick is
		 * answered.
		 */
		static String path;

		public boolean onCreate() { return true; }
		/**
		 * Ignores the query and returns one row, whatever was asked.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
			cursor.addRow(new Object[] {path});
			return cursor;
		}
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	final App app = new App();
	final Uri picked = Uri.parse("content://gallery/images/1");

	String answer(Intent result) {
		// Takes the request the activity last started, so the preceding open must have started
		// one.
		Intent request = shadowOf(app.activity).getNextStartedActivity();
		shadowOf(app.activity).receiveResult(request, Activity.RESULT_OK, result);
		App.idle();
		return app.loaded();
	}

	static String path(String answer) {
		assertTrue(answer, answer.startsWith("javascript:cb('"));
		// Strips "javascript:cb('" (15 characters) and "');" (3), leaving the path.
		return answer.substring(15, answer.length() - 3);
	}

	static File image(int width, int height) throws Exception {
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void pickImageAnswersPathOrCopy() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		File photo = image(4, 3);
		Gallery.path = photo.getPath();
		app.open("native://pickImage?callback=cb");
		assertEquals("javascript:cb('" + photo.getPath() + "');", answer(new Intent().setData(picked)));
		// With 'crop' '1', a byte-identical copy in savePath is answered instead of the original
		// path.
		app.open("native://pickImage?callback=cb&json=[{'crop':'1'}]");
		File copy = new File(path(answer(new Intent().setData(picked))));
		assertEquals(app.activity.savePath, copy.getParent());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void pickNativeCropImageSavesCrop() {
		app.open("native://pickNativeCropImage?callback=cb");
		answer(new Intent().setData(picked));
		// The first answer completes the pick, and the activity then starts the CROP action; peek
		// leaves it for the next answer.
		assertEquals("com.android.camera.action.CROP", shadowOf(app.activity).peekNextStartedActivity().getAction());
		String saved = path(answer(new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888))));
		assertEquals(40, BitmapFactory.decodeFile(saved).getWidth());
	}

	@Test
	public void cropImageSavesRegion() throws Exception {
		String src = image(100, 80).getPath();
		Bitmap crop = BitmapFactory.decodeFile(path(app.open("native://cropImage?callback=cb&json=[{'src':'file://" + src + "','x':'0.1','y':'0.25','w':'0.5','h':'0.5'}]")));
		assertEquals(50, crop.getWidth());
		assertEquals(40, crop.getHeight());
		// x 0.6 plus w 0.5 runs past the right edge, which is answered with an alert starting
		// "Native crop Error!".
		assertTrue(app.open("native://cropImage?callback=cb&json=[{'src':'" + src + "','x':'0.6','y':'0','w':'0.5','h':'1'}]").startsWith("javascript:alert('Native crop Error!"));
	}
}
