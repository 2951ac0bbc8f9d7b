/*
 * Page for goods under review; it only inflates fragment_shenhe, unattached, and returns it for
 * the fragment manager to add.
 */
package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syroro.tiaowulan.R;

/**
 * 审核中的商品
 */
public class GoodsShenHe extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shenhe, container, false);
	}
}
