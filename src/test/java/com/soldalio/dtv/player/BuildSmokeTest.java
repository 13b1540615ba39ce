package com.soldalio.dtv.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {
	@Test
	public void favouriteIsKeptAndRemoved() {
		FavoriteDatabase db = FavoriteDatabase.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(db.add("ch1"));
		assertTrue(db.isFavorite("ch1"));
		db.remove("ch1");
		assertFalse(db.isFavorite("ch1"));
	}
}
