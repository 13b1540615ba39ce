/*
 * Tests the playback options on live TV that open from the control bar's menu: audio track and
 * mode, subtitles, video decoder, battery display and picture size. A subscribed viewer can change
 * them, while an unsubscribed one is refused subtitles and picture size. One test checks the
 * fallback from the hardware decoder to the software decoder. Others choose a subtitle font colour
 * from a colour wheel in debug mode and draw the wheel to check the colour it shows. Each choice
 * is checked in the engine's values and, where the app keeps it, in the app's stored settings.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldalio.cipl.CiplSession;
import com.soldalio.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The options of live TV: audio track and mode, subtitles, decoder, picture and battery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class PlaybackOptionsTest {
	/**
	 * The battery line gives the tuner a charge of 45%. Canal Uno has two audio tracks (index 0
	 * Portugues, 1 English) and one subtitle (index 0).
	 */
	private static final String AIR = "tuner Soldalio File Tuner | File | DVB-T | ISDB-T\nbattery 45 | discharging\n"
			+ "mux ISDB-T | 473143 | 6000 | 80 | 88\n"
			+ "service 1 | Canal Uno | tv | 1 | free | 1280x720\naudio por | Portugues\naudio eng | English\n"
			+ "subtitle por | Legendas\nprogramme 00:00 | 1440 | 0 | Jornal | Noticias.\n";

	/** Opens an option from the settings button of the control bar. */
	private static void option(Phone phone, String name) throws Exception {
		// Menu brings up the control bar, and the settings button on it opens the list of options.
		phone.key("MENU");
		phone.click("btn_tc_pop_menu");
		phone.click(name);
	}

	private static Phone watch(boolean paid) throws Exception {
		Phone phone = TvViewer.start(AIR, "", paid);
		TvViewer.scanForCountry(phone, "Brazil");
		phone.click("Canal Uno");
		phone.waitMs(2000);
		return phone;
	}

	/**
	 * Returns 1 while no picture-size choice has been stored.
	 */
	private static int aspectRatio(Phone phone) {
		return PreferenceManager.getDefaultSharedPreferences(phone.top()).getInt("aspect_ratio_mode", 1);
	}

	@After
	public void tearDown() {
		TvViewer.leave();
	}

	@Test
	public void subscribedTheViewerChoosesAudioSubtitlesDecoderPictureAndBattery() throws Exception {
		Phone phone = watch(true);
		CiplSession engine = TvViewer.engine();

		option(phone, "Audio track");
		phone.click("English");
		assertEquals(1, (int) engine.getValue("caudio"));

		option(phone, "Audio mode");
		phone.click("Left");
		assertEquals("Left", engine.getString("audiomode"));
		assertEquals("Left", DataContainer.getAudioTrackSetting(phone.top()));

		option(phone, "Subtitles");
		phone.click("Legendas");
		phone.waitMs(500);
		assertEquals(0, (int) engine.getValue("csubtitle"));
		assertNotNull(((ImageView) phone.top().findViewById(R.id.subtitle_tvc)).getDrawable());

		option(phone, "Video decoder");
		phone.click("Hardware decoder");
		phone.waitMs(1000);
		// The engine's videocodecmode is 1 for the hardware decoder, and DataContainer stores the
		// same value.
		assertEquals(1, (int) engine.getValue("videocodecmode"));
		assertEquals(1, DataContainer.getInstance(phone.top()).getVideoCodecMode(phone.top()));

		option(phone, "Battery display");
		phone.click("The tuner");
		phone.key("MENU");
		assertTrue(phone.show().contains("text_battery_tuner: 45%\n"));

		phone.click("btn_tc_disp");
		// A tap on the picture-size button moves the stored mode from the default of 1 to 2.
		assertEquals(2, aspectRatio(phone));
	}

	@Test
	public void unsubscribedSubtitlesAndThePictureSizeAreRefused() throws Exception {
		Phone phone = watch(false);

		option(phone, "Subtitles");
		phone.click("Legendas");
		String refusal = phone.top().getString(R.string.str_subscription_restrict_2);
		assertTrue(phone.show().contains(refusal));
		// The refused subtitle leaves the engine's subtitle value at 0.
		assertEquals(0, (int) TvViewer.engine().getValue("subtitle"));
		phone.click("OK");

		phone.key("MENU");
		phone.click("btn_tc_disp");
		assertTrue(phone.show().contains(refusal));
		assertEquals(1, aspectRatio(phone));
	}

	@Test
	public void aPictureTheHardwareDecoderCannotShowGoesBackToTheSoftwareDecoder() throws Exception {
		// Plays Late from the live-TV air description, an unsubscribed viewer on DVB-T2.
		Phone phone = TvViewer.start(LiveTvTest.AIR, "", false);
		TvViewer.scanFromWelcome(phone);
		phone.click("Late");
		phone.waitMs(2000);

		option(phone, "Video decoder");
		phone.click("Hardware decoder");
		phone.waitMs(1000);
		// Just after the switch there is no video. About three seconds later the player reports
		// the change of decoder, stores mode 0, and MPEG-2 video plays again.
		assertEquals("", TvViewer.engine().getString("videoinfo"));
		phone.waitMs(3000);
		assertTrue(phone.show().contains(phone.top().getString(R.string.str_decoder_switched)));
		assertEquals(0, DataContainer.getInstance(phone.top()).getVideoCodecMode(phone.top()));
		assertTrue(TvViewer.engine().getString("videoinfo").startsWith("MPEG-2"));
	}

	/** The first view of this class under v. */
	private static View find(View v, Class<?> c) {
		// Depth-first search in which v itself counts, so a match at the top is returned without
		// descending.
		if (c.isInstance(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), c);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void inDebugModeTheSubtitleFontAndItsColourAreChosen() throws Exception {
		Phone phone = watch(false);
		phone.key("BACK");
		phone.click("Settings");
		phone.click("tab_device");
		// Five taps on the version number turn on debug mode, in which the subtitle dialog also
		// offers font size and colour, and channels are listed with their frequency.
		for (int i = 0; i < 5; i++)
			phone.click("text_version_Number");
		phone.click("Live TV");
		phone.click("473143KHz - Canal Uno");
		phone.waitMs(2000);

		option(phone, "Subtitles");
		// The colour swatch is found before the colour dialog opens, so it is the subtitle
		// dialog's view, and the chosen colour shows on it afterwards.
		View swatch = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ivFontColor);
		phone.click("spinSubFontSize");
		phone.click("Large");
		assertEquals("Large", TvViewer.engine().getString("subtitlefontsize"));

		phone.click("rlFontColor");
		// The finger lifts on the wheel's left edge: halfway round, between blue and cyan.
		View wheel = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CiColorPickerView.class);
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 100, 0));
		phone.click("OK");
		// The engine's string puts the alpha last (#0080FFFF), while the swatch's int puts it
		// first (0xFF0080FF), for the same colour.
		assertEquals("#0080FFFF", TvViewer.engine().getString("subtitlefontcolor"));
		assertEquals(0xFF0080FF, ((ColorDrawable) swatch.getBackground()).getColor());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theColourWheelShowsThePickedColour() {
		View wheel = new CiColorPickerView(RuntimeEnvironment.getApplication(), null, 0);
		// A measure spec of 0 is UNSPECIFIED, so the wheel takes its own size. The layout then
		// gives it that size at the origin.
		wheel.measure(0, 0);
		wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 100, 0));
		Bitmap shown = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
		wheel.draw(new Canvas(shown));
		// The pixel at the centre shows the colour picked by the touch at 0,100, the same
		// 0xFF0080FF the dialog test gives.
		assertEquals(0xFF0080FF, shown.getPixel(wheel.getWidth() / 2, wheel.getHeight() / 2));
	}
}
