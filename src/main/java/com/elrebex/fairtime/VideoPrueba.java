/*
 * Plays a promotional video in a full-width view and, when it finishes, reports the viewing to a
 * server and sends the user on to the next screen. The launching intent selects one of three
 * modes. With isZapp, there is no networking or countdown, media controls are shown, and both
 * completion and Back simply close the screen. A social offer skips the countdown. The default
 * mode decrements a shared countdown every second and returns home when it runs out. Outside
 * isZapp, onCreate also fetches two polls in a chain and caches them as JSON files. On completion,
 * TaskPutVideo's response decides whether the user goes to TestActivity or WebActivity.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import models.Message;
import models.PollJSON;
import models.ProfileSingleton;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import utils.CountDownTimerTask;
import utils.GAException;
import utils.GoogleAnalyticsLib;
import utils.TimerListener;

public class VideoPrueba extends Activity implements TimerListener {

	VideoViewCustom questionVideo;
	ProgressBar pgbar;
	/**
	 * Video length in seconds. It holds 20 until onPrepared overwrites it with the real value.
	 */
	long duration = 20;
	/**
	 * Snapshot of the shared countdown taken at start; processTimer decrements the
	 * ProfileSingleton value directly, not this copy.
	 */
	long timetorest = 0;
	/**
	 * Replaced by the "url" extra in onCreate before playback, so this value only holds until
	 * then.
	 */
	String path = "https://videos.example/test/spot.mp4";
	String urllauncher = "";
	

	/**
	 * Both come from the intent and decide where TaskPutVideo sends the user after a successful
	 * report.
	 */
	boolean issocial, haspoll;

	/**
	 * Created only in the default mode (not social, not isZapp); otherwise it stays null.
	 */
	CountDownTimerTask task;

	/**
	 * Non-null only while the countdown runs; it is set to null after cancel on timeout and in
	 * onDestroy, so cancel is not repeated.
	 */
	Timer timer;

	long start;
	
	/**
	 * True when launched with the "isZapp" extra, which turns this into a plain player with
	 * controls and no server calls.
	 */
	boolean isZapp = false;
	
	/**
	 * Screen size in pixels, captured once in onCreate in the launch orientation;
	 * onConfigurationChanged swaps the two values for landscape instead of reading the metrics
	 * again.
	 */
	int global_Width;
	int global_Height;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_prueba);

		// Shows only the custom action bar view, which is set further down, with no title or home
		// icon.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		isZapp = getIntent().getBooleanExtra("isZapp", false);
		
        // Registramos la visita a la página en GoogleAnalyticsLib
		try {
			// Analytics failures are only printed, so playback goes on regardless.
			GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited("FAIRTIME", "VideoPrueba", VideoPrueba.this);
		} catch (GAException e) {
			e.printStackTrace();
		}
		
		// Obtenemos la encuesta y la guardamos
		if(!isZapp) {
			// Starts the poll chain; on a 2xx response TaskGetPoll launches TaskGetFTPoll itself.
			TaskGetPoll taskgetpoll = new TaskGetPoll();
			taskgetpoll.execute();
		}

		path = getIntent().getStringExtra("url");

		issocial = getIntent().getBooleanExtra("issocial", false);

		haspoll = getIntent().getBooleanExtra("haspoll", false);

		urllauncher = getIntent().getStringExtra("urllauncher");

		// Social offers and isZapp playback are not timed; only the default mode starts the
		// per-second countdown.
		if (!issocial && !isZapp) {
			timetorest = ProfileSingleton.getInstance().time;

			// A daemon timer, so its thread does not keep the process alive on its own.
			timer = new Timer(true);

			task = new CountDownTimerTask();
			task.setListener(this);
			// First run after one second, then every 1000 ms; the task was given this activity as
			// its TimerListener, and processTimer does the countdown.
			timer.schedule(task, 1000, 1000);
		}
		
		getActionBar().setCustomView(R.layout.layout_actionbar_center);
		
		questionVideo = (VideoViewCustom) findViewById(R.id.videoView);
		pgbar = (ProgressBar) findViewById(R.id.progressvideoView);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		global_Width = metrics.widthPixels;
		global_Height = metrics.heightPixels;
		
		// Playback is requested here; the progress bar stays visible until onPrepared hides it.
		questionVideo.setVideoURI(Uri.parse(path));

		// Muestro los controles del video si lo he llamado desde Zapp
		if(isZapp) {
			// Only isZapp playback gets on-screen controls; other modes cannot seek or pause.
			questionVideo.setMediaController(new MediaController(this));
		}
		
		questionVideo.requestFocus();
		questionVideo.start();
		
		// Forces a 16:9 box matching the screen width, e.g. a width of 1080 px gives a height of
		// 1080*9/16 = 607 after integer division.
		questionVideo.setDimensions(global_Width, global_Width*9/16);
		pgbar.setVisibility(View.VISIBLE);
		
		
		questionVideo
			.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				// Reports the failure, shows a toast and returns to MyFairTime. Returning true
				// marks the error as handled, so VideoView does not show its own error dialog.
				public boolean onError(MediaPlayer mp, int arg1, int arg2) {
					try {
						// Traza de error
						SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
						// Falls back to 0 when no user id is stored.
						int iduser = sharedPreferences.getInt("iduser", 0);
						GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "VideoPrueba.java", "onCreate/ErrorListener", "No se ha podido reproducir el video", getApplicationContext(), iduser+"");
					} catch (GAException e) {
						e.printStackTrace();
					}
					
					LayoutInflater inflater = getLayoutInflater();
					View layouttoast = inflater.inflate(
							R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toast_layout));

					TextView tv = (TextView) layouttoast
							.findViewById(R.id.tv_toast);
					tv.setText(R.string.video_not_complete);
					Toast mytoast = new Toast(getBaseContext());
					mytoast.setView(layouttoast);
					mytoast.setDuration(Toast.LENGTH_LONG);
					mytoast.show();

					Intent myIntent = new Intent(VideoPrueba.this,
							MyFairTime.class);
					// NEW_TASK with CLEAR_TASK empties the back stack, so MyFairTime becomes the
					// root and Back cannot return to this video.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);

					startActivity(myIntent);
					finish();
					return true;
				}
			});

		questionVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						// The player reports milliseconds; integer division drops the remainder,
						// e.g. 30500 ms gives 30 s.
						duration = mp.getDuration() / 1000;
						pgbar.setVisibility(View.GONE);
						mp.start();
						
						// Playback is restarted after each video size change.
						mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
							@Override
							public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
								mp.start();
							}
						});
					}
				});

		questionVideo
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Completion is the only place the viewing gets reported; isZapp playback
						// just closes and returns to the screen below.
						if(!isZapp) {
							TaskPutVideo taskputvideo = new TaskPutVideo();
							taskputvideo.execute();
						} else {
							// Si viene de Zapp, salgo a la actividad anterior
							finish();
						}
					}
				});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape the window goes full screen and the saved portrait width and height are
		// swapped, e.g. 1080x1920 captured at launch gives a 1920x1080 view and surface.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    questionVideo.setLand(true);
		    questionVideo.setDimensions(global_Height, global_Width);
		    // Fixes the drawing surface size as well as the measured view size, so both use the
		    // swapped dimensions.
		    questionVideo.getHolder().setFixedSize(global_Height, global_Width);
		} else {
			// Back in portrait, the 16:9 box from onCreate is restored.
			questionVideo.setLand(false);
			questionVideo.setDimensions(global_Width, global_Width*9/16);
		}
	}
	
	// Interfaz del método de actualización del temporizador
		@Override
		public void processTimer(long tick) {
			long time = start - tick;

			// Each tick takes one from the countdown held in ProfileSingleton, so the remaining
			// time is the shared singleton value, not a value local to this screen.
			ProfileSingleton.getInstance().time--;

			// At zero or below, the user is told time is up, the timer is stopped so no more ticks
			// arrive, and the app returns to MyFairTime with the back stack cleared.
			if (ProfileSingleton.getInstance().time <= 0) {
				LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout));

				TextView tv = (TextView) layouttoast
						.findViewById(R.id.tv_toast);
				tv.setText(R.string.time_out);
				Toast mytoast = new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();

				timer.cancel();
				timer = null;

				Intent myIntent = new Intent(VideoPrueba.this, MyFairTime.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);

				startActivity(myIntent);
				finish();
			}

			// Since the count drops by exactly one per tick, this warning fires once, e.g.
			// starting from 125 it shows on the fifth tick; it never fires if the count starts at
			// or below 120.
			if (ProfileSingleton.getInstance().time == 120) {
				LayoutInflater inflater = getLayoutInflater();
				View layouttoast = inflater.inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout));

				TextView tv = (TextView) layouttoast
						.findViewById(R.id.tv_toast);
				tv.setText(R.string.hurry_up);
				Toast mytoast = new Toast(getBaseContext());
				mytoast.setView(layouttoast);
				mytoast.setDuration(Toast.LENGTH_LONG);
				mytoast.show();
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The timer is null in social or isZapp mode or after a timeout, so the null check is
			// needed before cancelling.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}


		
		// Método llamado desde el botón Back
		@Override
		public void onBackPressed() {
			
			// Si viene de la opción Zapp salgo sin más
			if(!isZapp) {
				// Outside isZapp, Back leaves the video for MyFairTime and clears the stack; with
				// isZapp it just closes.
				Intent myIntent = new Intent(VideoPrueba.this, MyFairTime.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
	
				startActivity(myIntent);
				finish();
			} else {
				finish();
			}
		}

		/* Obtenemos la encuesta */
		/* ##################################################################### */
		private class TaskGetPoll extends AsyncTask<String, Integer, Boolean> {
			/**
			 * Set on the background thread in doInBackground and read later in onPostExecute on
			 * the UI thread.
			 */
			private HttpResponse resp;
			private String respStr;

			private String URL = utils.Constants.URL;
			private String jsonpollstring = "";

			@Override
			protected Boolean doInBackground(String... params) {

				boolean resul = true;

				HttpClient httpClient = new DefaultHttpClient();

				HttpGet del = null;

				// With esseguro fixed at "false", the request goes to URL + "/getPoll/" + campaign
				// id, e.g. campaign 7 gives ".../getPoll/7".
				String metodo = "getPoll";
				String esseguro = "false";

				// Leemos la campaña de las SharedPreferences
				SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
				// A missing campaign id becomes 0 and is still sent in the path.
				int campaing_id = sharedPreferences.getInt("idcampaing", 0);

				if (esseguro.equals("true")) {
					del = new HttpGet(URL + "/auth/" + metodo + "/"
							+ campaing_id);
				} else {
					del = new HttpGet(URL + "/" + metodo + "/"
							+ campaing_id);
				}

				try {
					// Any exception, including network failure, yields false; resp may then be
					// unset, which onPostExecute guards against by testing result first.
					resp = httpClient.execute(del);
					respStr = EntityUtils.toString(resp.getEntity());
				} catch (Exception e) {
					resul = false;
				}

				return resul;
			}

			protected void onPostExecute(Boolean result) {
					// Success needs result true and a 2xx status; && short-circuits, so resp is
					// only read when the request did not throw.
					jsonpollstring = respStr;

					// Si el código ha sido bueno adelante con los datos....
					if (result && resp.getStatusLine().getStatusCode() >= 200
							& resp.getStatusLine().getStatusCode() < 300) {

						// Si obtengo datos debo ver el JSON que recibo y lo
						// guardo

						ObjectMapper mapper = new ObjectMapper();
						// Lets the mapper read a single JSON value where an array is expected,
						// treating it as a one-element list.
						mapper.configure(
								DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY,
								true);

						// Stays null if parsing throws, and in that case nothing is cached.
						PollJSON container = null;

						try {
							container = mapper
									.readValue(jsonpollstring, PollJSON.class);
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Si no hay nada en el container es que estaba mal el
						// JSON
						if (container != null) {
							// Aquí guardo el Json completo
							ObjectMapper mapper2 = new ObjectMapper();

							// Each successful parse overwrites poll.json in the app cache
							// directory.
							String filename = "poll.json";
							File file = new File(VideoPrueba.this.getCacheDir(),
									filename);

							try {
								mapper2
										.writeValue(
												file,
												container);
							} catch (JsonGenerationException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						// Pedimos la encuesta de ft y la guardamos
						TaskGetFTPoll taskgetftpoll = new TaskGetFTPoll();
						// Runs after any 2xx response, even one whose body failed to parse, so the
						// two polls are always requested in this order.
						taskgetftpoll.execute();
					}
					else {
						// Error de conexión
						try {
							// Traza de error
							SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
							int iduser = sharedPreferences.getInt("iduser", 0);
							// On failure the error is only reported to analytics; no message is
							// shown and the video keeps playing.
							GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "VideoPrueba.java", "TaskGetPoll", "Error de conexión", getApplicationContext(), iduser+"");
						} catch (GAException e) {
							e.printStackTrace();
						}
					}
			}
		}

		/* Fin de obtenemos la encuesta */
		
		/* Obtenemos la encuesta FT */
		/* ##################################################################### */
		private class TaskGetFTPoll extends AsyncTask<String, Integer, Boolean> {
			private HttpResponse resp;
			private String respStr;

			private String URL = utils.Constants.URL;
			private String jsonpollstring = "";

			@Override
			protected Boolean doInBackground(String... params) {

				boolean resul = true;

				HttpClient httpClient = new DefaultHttpClient();

				HttpGet del = null;

				// Unlike the campaign poll, this endpoint takes no id: the URL is URL +
				// "/getFairtimePoll".
				String metodo = "getFairtimePoll";
				String esseguro = "false";

				SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
				sharedPreferences.getInt("idcampaing", 0);

				if (esseguro.equals("true")) {
					del = new HttpGet(URL + "/auth/" + metodo);
				} else {
					del = new HttpGet(URL + "/" + metodo);
				}

				try {
					resp = httpClient.execute(del);
					respStr = EntityUtils.toString(resp.getEntity());
				} catch (Exception e) {
					resul = false;
				}

				return resul;
			}

			protected void onPostExecute(Boolean result) {
				// Both the exception flag and the 2xx status must pass before resp is used;
				// anything else is dropped silently.
				if (result) {
					jsonpollstring = respStr;

					// Si el código ha sido bueno adelante con los datos....
					if (resp.getStatusLine().getStatusCode() >= 200
							& resp.getStatusLine().getStatusCode() < 300) {

						// Si obtengo datos debo ver el JSON que recibo y lo
						// guardo

						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(
								DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY,
								true);

						PollJSON container = null;

						try {
							container = mapper
									.readValue(jsonpollstring, PollJSON.class);
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Si no hay nada en el container es que estaba mal el
						// JSON
						if (container != null) {
							// Aquí guardo el Json completo
							ObjectMapper mapper2 = new ObjectMapper();

							// Stored as pollf.json, separate from the campaign poll's poll.json,
							// so neither write overwrites the other.
							String filename = "pollf.json";
							File file = new File(VideoPrueba.this.getCacheDir(),
									filename);

							try {
								mapper2
										.writeValue(
												file,
												container);
							} catch (JsonGenerationException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		/* Fin de obtenemos la encuesta FT */
		
		/* Envio al servidor de que se ha visualizado el vídeo */
		/* ##################################################################### */

		public class TaskPutVideo extends AsyncTask<String, Integer, Boolean> {
			private HttpResponse resp;
			private String respStr;

			private String URL = utils.Constants.URL;
			
			@Override
			protected Boolean doInBackground(String... params) {
				boolean resul = true;

				// With esseguro fixed at "false", the PUT goes to URL + "/putVideo/" + offer + "/"
				// + campaign, e.g. offer 3 and campaign 7 give ".../putVideo/3/7".
				String metodo = "putVideo";
				String esseguro = "false";

				SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
				int campaing_id = sharedPreferences.getInt("idcampaing", 0);
				// A missing offer id defaults to 0.
				int offer_id = sharedPreferences.getInt("idoffer", 0);

				HttpClient httpClient = new DefaultHttpClient();

				HttpPut put;

				if (esseguro.equals("true")) {
					put = new HttpPut(URL + "/auth/" + metodo + "/"
							+ offer_id + "/" + campaing_id);
				} else {
					put = new HttpPut(URL + "/" + metodo + "/"
							+ offer_id + "/" + campaing_id);
				}

				try {
					resp = httpClient.execute(put);
					respStr = EntityUtils.toString(resp.getEntity());
				} catch (Exception e) {
					resul = false;
				}
				return resul;
			}

			protected void onPostExecute(Boolean resul) {

					// Only a 2xx response moves the user on; otherwise the error is reported, a
					// toast is shown, and the activity stays open.
					if (resul && resp.getStatusLine().getStatusCode() >= 200
							& resp.getStatusLine().getStatusCode() < 300) {
						if (issocial) {
							// A social offer with a poll opens TestActivity, passing on the flags
							// and the launcher URL it will need later.
							if (haspoll) {
								// Si la oferta es social con encuesta debemos
								// saltar a la encuesta

								Intent myIntent = new Intent(VideoPrueba.this,
										TestActivity.class);
								myIntent.putExtra("issocial", true);
								myIntent.putExtra("haspoll", haspoll);

								myIntent.putExtra("urllauncher", urllauncher);

								myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);

								startActivity(myIntent);
								finish();
							} else {
								// Si la oferta es social nos vamos a la web

								try {

									// Finalmente debo actualizar el bote con mi
									// aportación, para ello me traigo las
									// SharedPreferences
									SharedPreferences sharedPreferences = getSharedPreferences(
											"MY_SHARED_PREF", Context.MODE_PRIVATE);

									// The stored lastbid is added to total_balance further down,
									// e.g. 0.5 plus 2.0 stores 2.5.
									float lastbid = sharedPreferences.getFloat(
											"lastbid", 0.0f);
									float total_balance = sharedPreferences
											.getFloat("total_balance", 0.0f);
									int new_messages = sharedPreferences.getInt(
											"new_messages", 0);

									// A missing retargeting key yields the four-letter string
									// "null", not a null reference.
									String description = sharedPreferences
											.getString(
													"retargeting_description",
													"null");
									String url = sharedPreferences
											.getString(
													"retargeting_url",
													"null");
									String image = sharedPreferences
											.getString(
													"retargeting_filename",
													"null");
									String name = sharedPreferences
											.getString(
													"retargeting_name",
													"null");
									int retargeting_id = sharedPreferences
											.getInt("retargeting_id", 0);
									String brand_name = sharedPreferences
											.getString(
													"retargeting_brand",
													"null");



									// The new message is built unread (false) from the retargeting
									// values stored in preferences.
									Message message = new Message(name,
											description, url, image, false,
											retargeting_id, brand_name);

									// Cargo la lista de mensajes
									List<Message> list_messages = new ArrayList<Message>();
									ObjectMapper mapper = new ObjectMapper();
									mapper
											.configure(
													DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY,
													true);

									String filename = "retargeting.json";
									boolean vacio = false;

									File file = new File(VideoPrueba.this.getCacheDir(),
											filename);

									try {
										// Reads the cached message list; any IOException,
										// including a missing file, sets vacio so a fresh list is
										// started.
										list_messages = mapper
												.readValue(
														file,
														mapper
																.getTypeFactory()
																.constructCollectionType(
																		List.class,
																		Message.class));
									} catch (IOException e1) {
										e1.printStackTrace();
										vacio = true;
									}

									// A file holding JSON null also yields a fresh list; either
									// way the new message is appended, so each completed social
									// video adds one entry.
									if (list_messages == null || vacio) {
										list_messages = new ArrayList<Message>();
										list_messages.add(message);
									} else {
										list_messages.add(message);
									}

									ObjectMapper mapper2 = new ObjectMapper();

									try {
										// Writes the whole list back, replacing the earlier
										// retargeting.json.
										mapper2.writeValue(file,
												list_messages);
									} catch (JsonGenerationException e) {
										e.printStackTrace();
									} catch (JsonMappingException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}


									// Actualizamos el saldo y los mensajes nuevos
									SharedPreferences.Editor myEditor = getSharedPreferences(
											"MY_SHARED_PREF", Context.MODE_PRIVATE).edit();
									myEditor
											.putFloat(
													"total_balance",
													lastbid
															+ total_balance);
									myEditor
											.putInt(
													"new_messages",
													new_messages + 1);
									// commit writes synchronously, so the new balance and the
									// message count plus one are stored before WebActivity starts.
									myEditor.commit();

									Intent myIntent = new Intent(
											VideoPrueba.this,
											WebActivity.class);

									myIntent.putExtra("urllauncher",
											urllauncher);

									myIntent
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TASK);

									startActivity(myIntent);
									finish();
								} catch (Exception e) {
									// Any exception in the block above is reported as "page not
									// found" with a toast, and the user stays on this screen.
									try {
										// Traza de error
										SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
										int iduser = sharedPreferences.getInt("iduser", 0);
										GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "VideoPrueba.java", "TaskPutVideo", "Página no encontrada", getApplicationContext(), iduser+"");
									} catch (GAException e1) {
										e1.printStackTrace();
									}
									
									LayoutInflater inflater = getLayoutInflater();
									View layouttoast = inflater
											.inflate(
													R.layout.toast_layout,
													(ViewGroup) findViewById(R.id.toast_layout));

									TextView tv = (TextView) layouttoast
											.findViewById(R.id.tv_toast);
									tv
											.setText(R.string.page_not_found);
									Toast mytoast = new Toast(getBaseContext());
									mytoast.setView(layouttoast);
									mytoast.setDuration(Toast.LENGTH_LONG);
									mytoast.show();
								}

							}
						} else {
							// Si la oferta no era social, pasamos a la encuesta
							finish();
							// For a non-social offer TestActivity is started without flags, so it
							// is pushed onto the existing task after this activity finishes.
							Intent i = new Intent(VideoPrueba.this, TestActivity.class);
							startActivity(i);
						}
					} else {
						try {
							// Traza de error
							SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
							// Reached when the PUT threw or returned a non-2xx status.
							int iduser = sharedPreferences.getInt("iduser", 0);
							GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "VideoPrueba.java", "TaskPutVideo", "Error de conexión", getApplicationContext(), iduser+"");
						} catch (GAException e) {
							e.printStackTrace();
						}

						LayoutInflater inflater = getLayoutInflater();
						View layouttoast = inflater.inflate(
								R.layout.toast_layout,
								(ViewGroup) findViewById(R.id.toast_layout));

						TextView tv = (TextView) layouttoast
								.findViewById(R.id.tv_toast);
						tv
								.setText(getString(R.string.conexion_error));
						Toast mytoast = new Toast(getBaseContext());
						mytoast.setView(layouttoast);
						mytoast.setDuration(Toast.LENGTH_LONG);
						mytoast.show();
					}
			}
		}
		/* Fin de envio al servidor de que se ha visualizado el vídeo */
	
}
