package com.brirolix.tdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/** Starts TDKClient as Android does and waits for what its threads hand back. */
public class TestSupport {

	public static TDKClient startClient() {
		return Robolectric.buildActivity(TDKClient.class).setup().get();
	}

	/** Runs the main looper until an activity start arrives, for at most two seconds. */
	public static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		return null;
	}
}
