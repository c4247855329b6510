package com.elrebex.fairtime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Host of the side menu. Subclasses (MyFairTime, MyPaids, MyPaymentsHistory, MyMessages,
 * MySettings) call super.onCreate, inflate their screen into frameLayout, set the action bar
 * custom view themselves and call openDrawer() from its drawer icon.
 *
 * Menu positions: 0 header (no screen), 1 MyFairTime, 2 MyPaids, 3 MyMessages,
 * 4 ZappChannelsActivity, 5 MySettings, 6 InfoActivity.
 */
public class BaseActivity extends Activity {

	protected FrameLayout frameLayout;
	protected ListView mDrawerList;
	/** Last menu position picked (MyFairTime sets 1). */
	protected static int position;

	private static final Class<?>[] SCREENS = {
		null,
		MyFairTime.class,
		MyPaids.class,
		MyMessages.class,
		ZappChannelsActivity.class,
		MySettings.class,
		InfoActivity.class
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);

		frameLayout = (FrameLayout) findViewById(R.id.base_content_frame);
		mDrawerList = (ListView) findViewById(R.id.base_drawer_list);

		String[] titles = {
			getString(R.string.drawer_item_offers),
			getString(R.string.drawer_item_paids),
			getString(R.string.drawer_item_messages),
			getString(R.string.drawer_item_zapp),
			getString(R.string.drawer_item_settings),
			getString(R.string.drawer_item_info)
		};

		// Cabecera del menú (posición 0): al pulsarla se cierra el menú.
		View header = getLayoutInflater().inflate(R.layout.drawer_header, null);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDrawer();
			}
		});
		mDrawerList.addHeaderView(header, null, false);

		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_row, R.id.drawer_item_title, titles));
		mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				openScreen(pos);
			}
		});
	}

	/** Shows the menu over the screen's content. */
	public void openDrawer() {
		mDrawerList.setVisibility(View.VISIBLE);
		mDrawerList.bringToFront();
	}

	private void closeDrawer() {
		mDrawerList.setVisibility(View.GONE);
	}

	private void openScreen(int pos) {
		closeDrawer();
		if (pos <= 0 || pos >= SCREENS.length) {
			return;
		}
		mDrawerList.setItemChecked(pos, true);

		// La pantalla elegida ya es la actual: sólo se cierra el menú.
		if (SCREENS[pos] == getClass()) {
			position = pos;
			return;
		}

		position = pos;
		Intent myIntent = new Intent(this, SCREENS[pos]);
		startActivity(myIntent);
	}
}
