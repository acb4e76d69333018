package com.garmefen.plc2relayonoff.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items are built from a layout resource with a text view in it.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	// Current context
	protected Context context;

	// Item layout and the id of its text view
	protected int itemResourceId;
	protected int itemTextResourceId;

	private List<DataSetObserver> datasetObservers = new ArrayList<DataSetObserver>();

	/**
	 * Constructor
	 * @param context the current context
	 */
	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Sets the layout resource of the items
	 * @param itemResourceId the item layout
	 */
	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	/**
	 * Sets the id of the text view in the item layout
	 * @param itemTextResourceId the text view id
	 */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * Returns the text of an item
	 * @param index the item index
	 * @return the text of the item
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// An index outside 0 to getItemsCount() - 1 gives null and inflates nothing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = getEmptyItem(cachedView, parent);
		// itemTextResourceId must name a TextView in the item layout, or the cast or setText
		// fails.
		TextView textView = (TextView) view.findViewById(itemTextResourceId);
		textView.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// A cached view is reused as it is. getItem then overwrites its text.
		if (cachedView != null) {
			return cachedView;
		}
		// attachToRoot false: the caller adds the view, as AbstractWheel does, and parent only
		// supplies the layout params.
		return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}
}
