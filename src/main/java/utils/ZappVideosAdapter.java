package utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.elrebex.fairtime.R;

import java.util.ArrayList;

import models.ZappVideoJSON;

/**
 * Videos of a Zapp channel: title, description and thumbnail. The adapter wraps the list it is
 * given, so videos the activity adds to that list show after notifyDataSetChanged.
 */
public class ZappVideosAdapter extends ArrayAdapter<ZappVideoJSON> {

	Context context;
	ArrayList<ZappVideoJSON> data = null;
	int layoutResourceId;

	public ZappVideosAdapter(Context context, int layoutResourceId,
			ArrayList<ZappVideoJSON> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ZappHolder holder;

		if (row == null) {
			LayoutInflater inflater = (context instanceof Activity)
					? ((Activity) context).getLayoutInflater()
					: LayoutInflater.from(context);
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ZappHolder();
			holder.title = (TextView) row.findViewById(R.id.zapp_title);
			holder.description = (TextView) row.findViewById(R.id.zapp_description);
			holder.thumbnail = (ImageView) row.findViewById(R.id.zapp_thumbnail);
			row.setTag(holder);
		} else {
			holder = (ZappHolder) row.getTag();
		}

		ZappVideoJSON video = data.get(position);
		holder.title.setText(video.getTitulo());
		holder.description.setText(video.getDescripcion());

		// Cached in memory and on file; a recycled row gets the new image.
		AQuery aq = new AQuery(row);
		aq.id(holder.thumbnail).image(video.getUrlThumbnail(), true, true);

		return row;
	}

	static class ZappHolder {
		TextView title;
		TextView description;
		ImageView thumbnail;
	}
}
