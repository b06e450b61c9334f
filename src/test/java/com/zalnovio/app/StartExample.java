package com.zalnovio.app;

import android.graphics.BitmapFactory;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part, as in the README: starts the backend stand-in and the app on a page
 * (-Dpage=store|twitter) and an item (-Ditem=0, 1, ...), prints what the screen shows and saves a
 * screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartExample {

	@Test
	public void start() throws Exception {
		String page = System.getProperty("page", "store");
		// Integer.getInteger gives 0 when the property is unset or not a number.
		int item = Integer.getInteger("item", 0);
		// A phone sets up its native JNI constants when the process starts; in native graphics mode the
		// first native call that needs them does, on its own thread. AQuery's pool threads, decoding several
		// images from file descriptors at once, race at that and abort or hang. Decoding one here, on the
		// main thread before the page opens, sets them up first.
		try (FileInputStream in = new FileInputStream("src/main/res/drawable/share.png")) {
			BitmapFactory.decodeFileDescriptor(in.getFD());
		}
		// open() returns only after the page fragment exists and images have had time to arrive,
		// so the texts and the screenshot show the finished page.
		MainActivity activity = Screen.open(page, item).get();
		for (String text : Screen.texts(activity.getWindow().getDecorView())) {
			System.out.println(text);
		}
		// The name holds both page and item, so each pair keeps its own file, and running the same
		// pair again overwrites it.
		System.out.println("screenshot: " + Screen.screenshot(activity, "screen-" + page + "-" + item).getAbsolutePath());
	}
}
