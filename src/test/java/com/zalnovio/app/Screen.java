package com.zalnovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What a test sees of the screen, while the backend answers on other threads.
 */
public class Screen {

	/**
	 * Each round advances the looper clock by 20 ms and also sleeps in real time, because backend
	 * answers arrive on other threads that the looper clock does not move.
	 */
	private static final Duration FRAME = Duration.ofMillis(20);

	/**
	 * Starts the backend stand-in and the app on a page and item, as the launcher would, and waits
	 * until the item's page shows.
	 */
	public static ActivityController<MainActivity> open(String page, int item) throws Exception {
		Backend.start();
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra(MainActivity.EXTRA_PAGE, page).putExtra(MainActivity.EXTRA_ITEM, item)).setup();
		waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
		settle();
		return controller;
	}

	/**
	 * Runs the main looper until the condition holds, for at most ten seconds.
	 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms real sleep make about ten seconds. The looper clock itself moves
		// only 4 seconds.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(FRAME);
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		// An AssertionError makes a timeout count as a test failure.
		throw new AssertionError("the screen did not get there in time");
	}

	/**
	 * Runs the main looper for a while, so that images from the backend arrive.
	 */
	public static void settle() throws Exception {
		// Runs a fixed 20 rounds with no condition, since nothing signals when images are done.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(FRAME);
			Thread.sleep(50);
		}
	}

	/**
	 * The texts of the shown text views, in screen order.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A hidden or gone view drops its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty texts are skipped before trimming, so a whitespace-only text is added as "".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * The shown text view below root whose text is the given one.
	 */
	public static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches the exact, untrimmed text, unlike texts().
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static void click(View root, String text) {
		// If no shown view has the text, find() returns null and this throws a
		// NullPointerException.
		find(root, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static File screenshot(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must exist, or the stream cannot be opened.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
