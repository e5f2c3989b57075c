/*
 * Base class for the Robolectric tests, which run with TestSurface as a shadow. Subclasses open
 * screens with startMenu and next, reach private game state through field and setField, and call
 * waitFor while a game loop runs on its own thread.
 */
package com.li.game.ten;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.li.game.ten.activity.SelectActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the menu started as the launcher starts it, the activity it opens next,
 * a private field read, and a wait for the game loops on their pool threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSurface.class)
public abstract class AppTest {

	protected SelectActivity startMenu() {
		// setup creates, starts and resumes the activity, as launching it would.
		return Robolectric.buildActivity(SelectActivity.class).setup().get();
	}

	/** The activity that the given one started last, created and resumed. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless an activity was started and it targets type; getNextStartedActivity also
		// takes that intent off the queue.
		assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	protected static Object field(Object owner, String name) {
		try {
			return declared(owner, name).get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	protected static void setField(Object owner, String name, Object value) {
		try {
			declared(owner, name).set(owner, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field declared(Object owner, String name) {
		try {
			// Only fields declared on the owner's own class are found, so an inherited or misspelt
			// name fails the test with an AssertionError.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits up to 10 s for the condition, running what was posted to the main thread. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// The condition is checked before each sleep, so one that is already true returns at
			// once and one that never comes fails after about 10 s.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Idling the main looper runs whatever the game thread posted there, such as showing a
			// dialog.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
