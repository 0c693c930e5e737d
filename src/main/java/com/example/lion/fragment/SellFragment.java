/*
 * Reuses the BuyFragment paging flow with its own layout, adapter, endpoint and detail tag 1.
 */
package com.example.lion.fragment;

import android.widget.BaseAdapter;

import com.example.lion.R;
import com.example.lion.adapter.MySellAdapter;
import com.example.lion.http.HttpTool;

/**
 * 我的闲置：本会员发布的商品（含已下架），列表同 BuyFragment
 */
public class SellFragment extends BuyFragment {

	/** 商品详情下架后置 1，onStart 重新加载第 1 页后清零 */
	public static int tag = 0;

	@Override
	protected int layout() {
		return R.layout.fragment_sell;
	}

	@Override
	protected BaseAdapter adapter() {
		return new MySellAdapter(context, listItems);
	}

	@Override
	protected String url() {
		return HttpTool.URL + "/api/product/listForUser";
	}

	@Override
	protected int detailTag() {
		return 1;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs after onCreateView, so while tag is 0 the only request is the first one
		// made there. Resetting tag before load(0) makes the reload happen once.
		if (tag == 1) {
			tag = 0;
			load(0);
		}
	}
}
