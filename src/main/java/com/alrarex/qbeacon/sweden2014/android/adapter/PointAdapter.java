/*
 * Renders each recorded Point as a list row with a sequence label, a date and a time, and marks
 * unsent points with an image and a different name colour. Rows are recycled through convertView,
 * and ViewFinder caches each row's child views.
 */
package com.alrarex.qbeacon.sweden2014.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrarex.qbeacon.sweden2014.android.AppConstants;
import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.model.Point;

import java.text.SimpleDateFormat;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

public class PointAdapter extends GenericListAdapter<Point> {

	/**
	 * Both formats use the US locale, so the output does not depend on device locale settings.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd/MM/yyyy", AppConstants.usLocale);

	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
			AppConstants.usLocale);

	public PointAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			itemView = inflater.inflate(R.layout.list_item_code, parent, false);
		}

		TextView nameText = ViewFinder.findView(itemView,
				R.id.codeNameText);
		TextView dateText = ViewFinder.findView(itemView,
				R.id.codeDateText);
		TextView timeText = ViewFinder.findView(itemView,
				R.id.codeTimeText);
		ImageView newCodeImage = ViewFinder.findView(itemView,
				R.id.newCodeImage);

		Point point = getItem(position);
		nameText.setText(String.format(AppConstants.usLocale, getContext()
				.getString(R.string.alrarex_point_no), position + 1));
		dateText.setText(dateFormat.format(point.getDate()));
		timeText.setText(timeFormat.format(point.getDate()));
		// Both branches set visibility and colour because a recycled row may still carry the other
		// state.
		if (point.isSent()) {
			newCodeImage.setVisibility(View.GONE);
			nameText.setTextColor(getContext().getResources().getColor(
					R.color.sent_code));
		} else {
			newCodeImage.setVisibility(View.VISIBLE);
			nameText.setTextColor(getContext().getResources().getColor(
					R.color.new_code));
		}
		return itemView;
	}
}
