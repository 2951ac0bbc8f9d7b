/*
 * Shows the withdrawal notice page in a WebView and sets the host activity's title, with its
 * withdrawal button turned off.
 */
package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.TiXian;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;

/**
 *  收银提现公告
 */
public class TiXianGongGao extends Fragment{
	
	private View view;
	private WebView tixiangonggao;

	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.fragment_tixiangonggao, null);
			
			((TiXian)getActivity()).setTiXianButton(false);
			((TiXian)getActivity()).setTiXianTitle("提现公告");
			// initView must run first, because initData loads into the WebView that initView
			// binds.
			initView();
			initData();
			return view;
		}
	      public void initData() {
			// The notice address is passed through AsyncHttpUtil.getServerUrl before loading.
			tixiangonggao.loadUrl(AsyncHttpUtil.getServerUrl("http://img.notice.example/1.htm")); 
		}
		public void initView() {
			tixiangonggao=(WebView)view.findViewById(R.id.tixiangonggao_tu);
		}
		
}
