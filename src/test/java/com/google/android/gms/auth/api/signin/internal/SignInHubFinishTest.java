/*
 * Starts SignInHubActivity with a sign-in request and checks that it forwards the request to the
 * Google Play services package. It then feeds a result back and expects the hub to finish with
 * that result.
 */
package com.google.android.gms.auth.api.signin.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInHubFinishTest {
	@Test
	public void hubFinishesWithItsStoredAnswer() {
		Intent request = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("serverClientId", "web");
		SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, request).setup().get();
		ShadowActivity shadow = shadowOf(hub);
		Intent forwarded = shadow.getNextStartedActivity();
		assertEquals("com.google.android.gms", forwarded.getPackage());

		Intent answer = new Intent().putExtra("statusCode", 0).putExtra("email", "a@example.com");
		shadow.receiveResult(forwarded, Activity.RESULT_OK, answer);
		// The result is handled through the main looper, so the looper is idled before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(hub.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// assertSame: the hub passes on the very Intent object it received, not a copy.
		assertSame(answer, shadow.getResultIntent());
	}
}
