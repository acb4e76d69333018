package com.garmefen.plc2relayonoff.library;

import android.content.Context;

import java.util.ArrayList;

/**
 * Numeric Wheel adapter.
 */
public class ListNumericWheelAdapter extends AbstractWheelTextAdapter {
	
	// Values
	private ArrayList<Integer> list;
	
	// format
	private String format;
		
	/**
	 * Constructor
	 * @param context the current context
	 * @param list the wheel values
	 */
	public ListNumericWheelAdapter(Context context, ArrayList<Integer> list) {
		super(context);
		
		this.list = list;
	} 

	@Override
	public CharSequence getItemText(int index) {
		// Out-of-range indexes return null instead of throwing, so callers may ask past either end
		// of the list.
		if (index >= 0 && index < getItemsCount()) {
			int value = list.get(index);
			// Without a format string, values are shown with Integer.toString.
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}


	@Override
	public int getItemsCount() {
		return list.size();
	}
}
