package com.taldavik.delivery;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {
	@Test
	public void bothRClassesNameTheSameResources() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("OK", context.getString(arb.mhm.arbstandard.R.string.arb_ok));
		assertEquals("OK", context.getString(R.string.arb_ok));
		assertEquals(arb.mhm.arbstandard.R.layout.arb_activity_setting, R.layout.arb_activity_setting);
		assertEquals("arb_activity_setting", context.getResources().getResourceEntryName(arb.mhm.arbstandard.R.layout.arb_activity_setting));
		assertEquals("arb_ok", context.getResources().getResourceEntryName(R.string.arb_ok));
	}
}
