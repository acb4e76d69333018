/*
 * Backs a ViewPager with a fixed list of ready-made page views. Each page's key object is the view
 * itself. It is added to the container when the pager asks for it and removed when the pager drops
 * it, so isViewFromObject only needs an identity check.
 */
package com.garmefen.plc2relayonoff;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

// shows the pages of the main screen, one for each controller
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public ViewPagerAdapter(List<View> views, Context ctx) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
