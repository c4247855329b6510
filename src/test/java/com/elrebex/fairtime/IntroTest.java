/*
 * Checks onboarding. After a delay the splash hands over to the intro. The intro's seven-page
 * flipper moves on horizontal swipes and relabels the action bar. The last page leads to the card
 * screen, or to the main screen when a user is stored.
 */
package com.elrebex.fairtime;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

public class IntroTest extends FairTimeTestBase {

	@Test
	public void splashOpensIntroWhichPagesThroughSevenPagesToTheCardScreen() {
		SplashActivity splash = start(SplashActivity.class);
		// idleFor moves the clock five seconds ahead, running work the splash posted with a delay;
		// idle() alone would not.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(MainActivity.class.getName(), next(splash));

		MainActivity intro = start(MainActivity.class);
		AViewFlipper flipper = (AViewFlipper) intro.findViewById(R.id.flipper);
		assertEquals(7, flipper.getChildCount());
		assertNotNull(((TextView) intro.findViewById(R.id.text_bartitle)).getTypeface());
		assertEquals(str(R.string.bartitle_welcome), text(intro, R.id.mytextactionbar));

		// A swipe from 300 to 100 goes forward one page; from 100 to 300 goes back.
		swipe(flipper, 300, 100);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(str(R.string.does_it_works), text(intro, R.id.mytextactionbar));
		swipe(flipper, 100, 300);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(str(R.string.bartitle_welcome), text(intro, R.id.mytextactionbar));

		// Six forward swipes from index 0 reach index 6, the last child. One more leaves for the
		// next screen.
		for (int page = 1; page < 7; page++) {
			swipe(flipper, 300, 100);
		}
		assertEquals(6, flipper.getDisplayedChild());
		swipe(flipper, 300, 100);
		assertEquals(TarjetaRenfeActivity.class.getName(), next(intro));
	}

	@Test
	public void lastPageOpensMainScreenWhenAUserIsStored() {
		prefs().edit().putInt("iduser", 1).commit();
		// A pagina extra of 7 opens the intro on index 6.
		MainActivity intro = start(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("pagina", 7));
		AViewFlipper flipper = (AViewFlipper) intro.findViewById(R.id.flipper);
		assertEquals(6, flipper.getDisplayedChild());
		swipe(flipper, 300, 100);
		assertEquals(MyFairTime.class.getName(), next(intro));
	}
}
