/*
 * Placeholder page shown for orders or profile before login. Its one button opens LoginActivity
 * without finishing the host, so back returns to this page. There is no other state or logic.
 */
package com.syroro.tiaowulan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.LoginActivity;

/**
 * 未登录时的订单/我的页面
 */
public class NoLogin extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nologin, container, false);
		// 去登录
		view.findViewById(R.id.nologin_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		});
		return view;
	}
}
