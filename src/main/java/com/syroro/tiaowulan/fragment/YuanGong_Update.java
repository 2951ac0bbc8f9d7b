package com.syroro.tiaowulan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.syroro.tiaowulan.R;
import com.syroro.tiaowulan.activity.YuanGongGuanLi;
import com.syroro.tiaowulan.utils.AsyncHttpUtil;
import com.syroro.tiaowulan.utils.TuSiUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 员工修改
 *
 */
public class YuanGong_Update extends Fragment{
	
	private View view;
	//微信
	private EditText yuangong_update_number;
	//密码
	private EditText yuangong_update_pswd;
	//QQ
	private EditText yuangong_update_qq;
	//手机
	private EditText yuangong_update_mobile;
	//员工性别
	private RadioGroup yuangong_update_radiogroup;
	//员工状态
	private Spinner yuangong_spinner_zhuangtai;
	//微信状态
	private Spinner yuangong_spinner_weixin;
	//职位
	private Spinner yuangong_spinner_zhiwu;
	//组
	private Spinner yuangong_spinner_zu;
	//部门
	private Spinner yuangong_spinner_bumen;
	
	//CheckBox
	private CheckBox guanli_renzheng;
	private CheckBox guanli_yuangong;
	private CheckBox guanli_mima;
	private CheckBox guanli_denglu;
	private CheckBox guanli_touxiang;
	private CheckBox guanli_jiedan;
	private CheckBox guanli_tongji;
	private CheckBox guanli_caiwu;
	private CheckBox guanli_tousu_dingdan;
	private CheckBox guanli_jiedanshu;
	private CheckBox guanli_ludan;
	private CheckBox guanli_zhuandan;
	private CheckBox guanli_zhuandan_tongji;
	private CheckBox guanli_tousu;
	private CheckBox guanli_jingdong;
	private CheckBox guanli_zhuandanshu_tongji;
	private CheckBox guanli_yuejie;
	private CheckBox guanli_yuejie_tongji;
	private CheckBox guanli_caiwu_tongji;
	private CheckBox guanli_huadianku;
	private CheckBox guanli_chongzhi;
	private CheckBox guanli_jilu;
	private CheckBox guanli_tixian;
	private CheckBox guanli_tixian_jilu;
	private CheckBox guanli_yinhangka;
	private CheckBox guanli_zhifu_mima;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so root layout parameters from the XML are not
		// applied.
		view = inflater.inflate(R.layout.fragment_yuangong_update, null);

		// The detail request completes asynchronously, so its callback runs after initView below
		// has bound the views, even though it is started first.
		initdata();

		initView();

		return view;
	}
	
	private void initdata() {
		// 添加员工时没有选中的员工, 只显示空表单
		if (((YuanGongGuanLi) getActivity()).getYuangong() != null)
			getCompanyempanyemployeeDetailById();

	}
	
	/**
	 * 员工详情
	 */
	private void getCompanyempanyemployeeDetailById() {
		RequestParams params = AsyncHttpUtil.getParams();
		// The id comes from the employee held by the hosting activity. This fragment must be
		// attached to YuanGongGuanLi, or the cast fails.
		params.add("id", ((YuanGongGuanLi)getActivity()).getYuangong().getId());

		AsyncHttpUtil.post("https://openapi.app.example/getCompanyempanyemployeeDetailById.do", params,
				new AsyncHttpUtil.OnAsyncHttpCallBack() {

					@Override
					public void isOk(JSONObject json) {

						String msg = json.optString("msg");
						// Only a non-zero ret has an effect, which is showing the server's msg. A
						// ret of 0 changes nothing on screen.
						if (json.optInt("ret") != 0) {
							TuSiUtil.showToast(getActivity(), msg);
						}

					}

					@Override
					public void isNo(int code) {
						// Unlike the list screens, this failure message does not include the
						// status code.
						TuSiUtil.showToast(getActivity(), "访问服务器失败！");
					}
				});

	}

	private void initView() {

		//微信
		yuangong_update_number = (EditText) view.findViewById(R.id.yuangong_update_number);
		//密码
		yuangong_update_pswd = (EditText) view.findViewById(R.id.yuangong_update_pswd);
		//QQ
		yuangong_update_qq = (EditText) view.findViewById(R.id.yuangong_update_qq);
		//手机
		yuangong_update_mobile = (EditText) view.findViewById(R.id.yuangong_update_mobile);
		//员工性别
		yuangong_update_radiogroup = (RadioGroup) view.findViewById(R.id.yuangong_update_radiogroup);
		//员工状态
		yuangong_spinner_zhuangtai = (Spinner) view.findViewById(R.id.yuangong_spinner_zhuangtai);
		//微信状态
		yuangong_spinner_weixin = (Spinner) view.findViewById(R.id.yuangong_spinner_weixin);
		//职位
		yuangong_spinner_zhiwu = (Spinner) view.findViewById(R.id.yuangong_spinner_zhiwu);
		//组
		yuangong_spinner_zu = (Spinner) view.findViewById(R.id.yuangong_spinner_zu);
		//部门
		yuangong_spinner_bumen = (Spinner) view.findViewById(R.id.yuangong_spinner_bumen);
		
		// Each CheckBox is bound to the layout id of the same name, so renaming a field or an id
		// means changing both.
		guanli_renzheng = (CheckBox) view.findViewById(R.id.guanli_renzheng);
		guanli_yuangong = (CheckBox) view.findViewById(R.id.guanli_yuangong);
		guanli_mima = (CheckBox) view.findViewById(R.id.guanli_mima);
		guanli_denglu = (CheckBox) view.findViewById(R.id.guanli_denglu);
		guanli_touxiang = (CheckBox) view.findViewById(R.id.guanli_touxiang);
		guanli_jiedan = (CheckBox) view.findViewById(R.id.guanli_jiedan);
		guanli_tongji = (CheckBox) view.findViewById(R.id.guanli_tongji);
		guanli_caiwu = (CheckBox) view.findViewById(R.id.guanli_caiwu);
		guanli_tousu_dingdan = (CheckBox) view.findViewById(R.id.guanli_tousu_dingdan);
		guanli_jiedanshu = (CheckBox) view.findViewById(R.id.guanli_jiedanshu);
		guanli_ludan = (CheckBox) view.findViewById(R.id.guanli_ludan);
		guanli_zhuandan = (CheckBox) view.findViewById(R.id.guanli_zhuandan);
		guanli_zhuandan_tongji = (CheckBox) view.findViewById(R.id.guanli_zhuandan_tongji);
		guanli_tousu = (CheckBox) view.findViewById(R.id.guanli_tousu);
		guanli_jingdong = (CheckBox) view.findViewById(R.id.guanli_jingdong);
		guanli_zhuandanshu_tongji = (CheckBox) view.findViewById(R.id.guanli_zhuandanshu_tongji);
		guanli_yuejie = (CheckBox) view.findViewById(R.id.guanli_yuejie);
		guanli_yuejie_tongji = (CheckBox) view.findViewById(R.id.guanli_yuejie_tongji);
		guanli_caiwu_tongji = (CheckBox) view.findViewById(R.id.guanli_caiwu_tongji);
		guanli_huadianku = (CheckBox) view.findViewById(R.id.guanli_huadianku);
		guanli_chongzhi = (CheckBox) view.findViewById(R.id.guanli_chongzhi);
		guanli_jilu = (CheckBox) view.findViewById(R.id.guanli_jilu);
		guanli_tixian = (CheckBox) view.findViewById(R.id.guanli_tixian);
		guanli_tixian_jilu = (CheckBox) view.findViewById(R.id.guanli_tixian_jilu);
		guanli_yinhangka = (CheckBox) view.findViewById(R.id.guanli_yinhangka);
		guanli_zhifu_mima = (CheckBox) view.findViewById(R.id.guanli_zhifu_mima);
		
		
		
		
		view.findViewById(R.id.yuangong_update_tijiao).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
	}
	

}
