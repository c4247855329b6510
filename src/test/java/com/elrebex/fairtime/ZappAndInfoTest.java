/*
 * Exercises the channel buttons, the video list that each channel loads from ApiStub over HTTP,
 * the two players a video can open, and the tutorial pages reached from the info screen. The video
 * list loads in an AsyncTask, and its row thumbnails arrive later, so some tests idle the main
 * looper or replace the task executor to control when that work runs. ApiStub's request log is
 * read to show which calls reached the server. Setting it offline makes every request go
 * unanswered, which is how the connection-error path is reached.
 */
package com.elrebex.fairtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

/** The Zapp channels, their video lists and players, and the tutorial pages. */
public class ZappAndInfoTest extends FairTimeTestBase {

	@Test
	public void eachChannelButtonOpensItsVideoList() {
		ZappChannelsActivity channels = start(ZappChannelsActivity.class);
		// The buttons and names arrays are parallel: the button at index i must send the name at
		// index i, spelt exactly as written, in the "channel" extra.
		int[] buttons = { R.id.zappButtonMusic, R.id.zappButtonGatos, R.id.zappButtonPerros, R.id.zappButtonFail,
				R.id.zappButtonBebes, R.id.zappButtonHumor, R.id.zappButtonFutbol, R.id.zappButtonDeportes,
				R.id.zappButtonInfantil };
		String[] names = { "Música", "Gatos", "Perros", "Fail", "Bebés", "Humor", "Futbol", "Deporte", "Infantil" };
		for (int i = 0; i < buttons.length; i++) {
			// performClick returns true only when the button has a click listener, so a button
			// with no listener fails here.
			assertTrue(channels.findViewById(buttons[i]).performClick());
			Intent next = shadowOf(channels).getNextStartedActivity();
			assertEquals(ZappVideoListActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(names[i], next.getStringExtra("channel"));
		}
	}

	@Test
	public void webButtonOpensZappSiteAndBackGoesToMainScreen() {
		ZappChannelsActivity channels = start(ZappChannelsActivity.class);
		click(channels, R.string.lay_zapp_web);
		Intent web = shadowOf(channels).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.zappinternet.com"), web.getData());

		// Back does not return to the previous screen: it starts the main screen with a cleared
		// task and finishes this one.
		channels.onBackPressed();
		Intent back = shadowOf(channels).getNextStartedActivity();
		assertEquals(MyFairTime.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
		assertTrue(channels.isFinishing());
	}

	@Test
	public void videoListShowsTheChannelsVideosAndHidesProgress() throws Exception {
		ZappVideoListActivity list = videoList("Música");
		// Progress is hidden once the list has loaded, and the adapter holds two videos for this
		// channel.
		assertEquals(View.GONE, list.findViewById(R.id.progressVideos).getVisibility());
		ListView listView = (ListView) list.findViewById(R.id.listViewZapp);
		assertEquals(2, listView.getAdapter().getCount());

		// Passing null as the recycled view makes the adapter build the second row from scratch.
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("Música: vídeo 2", ((TextView) row.findViewById(R.id.zapp_title)).getText().toString());
		assertEquals("Un vídeo del canal Música", ((TextView) row.findViewById(R.id.zapp_description)).getText().toString());
		ImageView thumbnail = (ImageView) row.findViewById(R.id.zapp_thumbnail);
		// The thumbnail arrives from a background fetch, so this polls up to 100 times with a 50
		// ms sleep each, about 5 s in all, idling the main looper each time so that the posted
		// result is applied.
		for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertNotNull(thumbnail.getDrawable());
		// Confirms that the row's image came from the server's img route and was answered with
		// 200.
		assertTrue(ApiStub.log().toString(), ApiStub.log().toString().contains("GET /api/1/img/z2.png -> 200"));
	}

	@Test
	public void unknownChannelShowsItsToast() {
		ZappVideoListActivity list = videoList("Cine");
		assertEquals("No se han encontrado videos para la categoría seleccionada", toast());
		assertEquals(0, ((ListView) list.findViewById(R.id.listViewZapp)).getAdapter().getCount());
		// Unlike the empty channel below, where progress ends GONE, an unknown channel shows the
		// toast but leaves the progress indicator VISIBLE.
		assertEquals(View.VISIBLE, list.findViewById(R.id.progressVideos).getVisibility());
	}

	@Test
	public void emptyOrFailedListHidesProgressAndTellsTheUser() {
		int[] runs = { 0 };
		// The counter records every task submitted, but only the first two are run; any task after
		// that is dropped unrun.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			if (++runs[0] <= 2) {
				r.run();
			}
		});
		ZappVideoListActivity empty = videoList("Noticias");
		// Opening the empty channel submits exactly one task, which leaves the second allowed run
		// for the offline load below.
		assertEquals(1, runs[0]);
		assertEquals("No se han encontrado videos para la categoría seleccionada", toast());
		assertEquals(View.GONE, empty.findViewById(R.id.progressVideos).getVisibility());

		// With the server offline, the request for the second list gets no answer, so the task
		// ends with the connection-error toast and hides progress.
		ApiStub.setOffline(true);
		ZappVideoListActivity failed = videoList("Música");
		assertEquals(str(R.string.conexion_error), toast());
		assertEquals(View.GONE, failed.findViewById(R.id.progressVideos).getVisibility());
	}

	@Test
	public void pickingAVideoOpensTheYoutubePageOrTheZappPlayer() {
		ZappVideoListActivity list = videoList("Música");
		ListView listView = (ListView) list.findViewById(R.id.listViewZapp);
		// This is the server base URL that ApiStub.start placed in the api.url property, and the
		// expected video URLs are built from it.
		String base = System.getProperty("api.url");

		// Item 0 opens the YouTube page and item 1 opens the video player; both intents carry the
		// URL and isZapp set to true.
		listView.performItemClick(null, 0, 0);
		Intent youtube = shadowOf(list).getNextStartedActivity();
		assertEquals(YoutubeVideoActivity.class.getName(), youtube.getComponent().getClassName());
		assertEquals(base + "/youtube/z1", youtube.getStringExtra("url"));
		assertTrue(youtube.getBooleanExtra("isZapp", false));

		listView.performItemClick(null, 1, 1);
		Intent video = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoPrueba.class.getName(), video.getComponent().getClassName());
		assertEquals(base + "/video/z2.mp4", video.getStringExtra("url"));
		assertTrue(video.getBooleanExtra("isZapp", false));

		// The player is started with the exact intent the list produced, so the extras under test
		// are the real ones.
		VideoPrueba player = start(VideoPrueba.class, video);
		// A Zapp video starts no timer.
		assertNull(player.timer);
		ShadowVideoView shadowVideo = shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView));
		assertEquals(base + "/video/z2.mp4", shadowVideo.getVideoURIString());
		// Firing the completion listener simulates the end of playback; the player then finishes
		// without starting any other screen.
		shadowVideo.getOnCompletionListener().onCompletion(null);
		idle();
		assertTrue(player.isFinishing());
		assertNull(next(player));
		String log = ApiStub.log().toString();
		// Neither a poll nor a putVideo call reaches the server for a Zapp video.
		assertFalse(log, log.contains("Poll") || log.contains("putVideo"));
	}

	@Test
	public void youtubePageShowsTheVideosUrlAndBackClosesIt() {
		String url = System.getProperty("api.url") + "/youtube/z1";
		YoutubeVideoActivity page = start(YoutubeVideoActivity.class,
				new Intent(context(), YoutubeVideoActivity.class).putExtra("url", url).putExtra("isZapp", true));
		WebView web = (WebView) page.findViewById(R.id.webViewYoutube);
		// The WebView loads the URL from the extra unchanged.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertNull(next(page));
	}

	@Test
	public void eachInfoButtonOpensTheIntroAtItsPage() {
		InfoActivity info = start(InfoActivity.class);
		int[] buttons = { R.string.lay_info_welcome, R.string.lay_info_saydoyou, R.string.lay_info_switchon,
				R.string.lay_info_select_offer, R.string.lay_info_complete_evaluate, R.string.lay_info_get_money };
		// Pages are numbered from 1: button k sends pagina = k, and the intro then shows flipper
		// child k - 1, so the first button shows child 0.
		for (int page = 1; page <= buttons.length; page++) {
			click(info, buttons[page - 1]);
			Intent intent = shadowOf(info).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(page, intent.getIntExtra("pagina", 0));
			MainActivity intro = start(MainActivity.class, intent);
			assertEquals(page - 1, ((AViewFlipper) intro.findViewById(R.id.flipper)).getDisplayedChild());
		}
	}

	/**
	 * Opens the video list for the given channel, passing it in the same "channel" extra that the
	 * channel buttons send.
	 */
	private ZappVideoListActivity videoList(String channel) {
		return start(ZappVideoListActivity.class,
				new Intent(context(), ZappVideoListActivity.class).putExtra("channel", channel));
	}

}
