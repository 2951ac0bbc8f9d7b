/*
 * Hosts two child fragments in a swipeable pager, with a pair of radio buttons and an underline
 * indicator above it. initData must run before initView, because the adapter built in initView
 * reads the fragments array and the child fragment manager that initData sets up. Tapping a button
 * moves the pager, selecting a page checks the matching button, and scroll offsets slide the
 * indicator. This keeps buttons, pager and line in step whichever one the user touches.
 */
package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.syroro.tiaowulan.R;

public class GoodsCangKu extends Fragment implements View.OnClickListener{
	private View view;
	private RadioButton cangku_radiobtn_me,cangku_radiobtn_all;
	private ViewPager cangku_viewpager;
	/**
	 * Index 0 and 1 fix the page order; the adapter and both switch statements assume exactly
	 * these two entries.
	 */
	private Fragment fragments[];
	private FragmentManager fm;
	private View move_line;
	private LinearLayout.LayoutParams lp;
	private int width;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_cangku, null);
		initData();
		initView();
		return view;
	}
	private void initData(){
		
		// New page instances are made each time the view is created. FragmentPagerAdapter reuses a
		// fragment already attached under the child manager for that position instead of calling
		// getItem again.
		fragments = new Fragment[2];
		fragments[0] = new CangKuMe();
		fragments[1] = new CangKuAll();
		// The child manager is used because the pages are nested inside this fragment rather than
		// the activity.
		fm = getChildFragmentManager();
		
	}
	private void initView(){
		move_line = view.findViewById(R.id.move_line);
		
		// the indicator line spans half the screen width
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels / 2;
		lp = (LinearLayout.LayoutParams) move_line.getLayoutParams();
		lp.width = width;
		move_line.setLayoutParams(lp);
		
		cangku_radiobtn_me = (RadioButton) view.findViewById(R.id.cangku_radiobtn_me);
		cangku_radiobtn_all = (RadioButton) view.findViewById(R.id.cangku_radiobtn_all);
		cangku_radiobtn_me.setOnClickListener(this);
		cangku_radiobtn_all.setOnClickListener(this);
		// The first button is checked before the adapter exists; the pager starts on page 0, so
		// the two agree from the start.
		cangku_radiobtn_me.setChecked(true);
		cangku_viewpager = (ViewPager) view.findViewById(R.id.cangku_viewpager);
		cangku_viewpager.setAdapter(new MyAdapter());
		cangku_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					cangku_radiobtn_me.setChecked(true);
					break;
				case 1:
					cangku_radiobtn_all.setChecked(true);
					break;
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				// positionOffset runs from 0 towards 1 while dragging from page position to the
				// next page, so the line moves continuously. On a 1080-pixel-wide screen, width is
				// 540, and halfway from page 0 to page 1 gives (0.5 + 0) × 540 = 270 pixels of
				// margin.
				lp.leftMargin = (int) ((positionOffset+position) * width);
				move_line.setLayoutParams(lp);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}
	private class MyAdapter extends FragmentPagerAdapter{

		
		
		public MyAdapter() {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count comes straight from the array, so it is always 2 here.
			return fragments.length;
		}
		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}
		
	}
	@Override
	public void onClick(View v) {
		// Each button jumps the pager to its page; the onPageSelected that follows re-checks the
		// same button, which changes nothing.
		switch (v.getId()) {
		case R.id.cangku_radiobtn_me:
			cangku_viewpager.setCurrentItem(0);
			break;
		case R.id.cangku_radiobtn_all:
			cangku_viewpager.setCurrentItem(1);
			break;
		}
		
	}
	


}
