/*
 * Adds nothing to ArrayAdapter<String>: the row layout id and the string array go straight to the
 * superclass.
 */
package com.galbevel.gamelife.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 省份、城市下拉框的文字adapter
 */
public class SpinnerTextAdapter extends ArrayAdapter<String> {

	public SpinnerTextAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
	}

}
