/*
 * Checks that the manifest's launcher activity, built through Start.launcher, is LoginActivity,
 * and that its name and password fields and its three login buttons are visible.
 */
package com.mobile.myeye;

import android.app.Activity;
import android.view.View;

import com.mobile.jfeye.R;
import com.mobile.myeye.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsLoginFields() throws Exception {
		Activity a = Start.launcher();
		assertTrue(a instanceof LoginActivity);
		for (int id : new int[] { R.id.etUser, R.id.etPwd, R.id.btnLogin, R.id.btnLocal, R.id.btnDirect })
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
	}
}
