/*
 * Loads the hp products into a list; each tap runs buy, which creates an order on the server,
 * passes the order id and price to PaymentStandIn.pay, and on a true result runs updateOrder. A
 * confirmed order then reloads the user through AsyncTaskHelper so the hp line shows the new
 * balance. The three steps run one after another, each started from the previous step's reply.
 */
package com.melletra.phone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.adapter.ProductListAdapter;
import com.melletra.utils.AsyncTaskHelper;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.vo.ProductVO;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import payment.PaymentStandIn;

/**
 * Lists the hp products. A tap on a price creates an order and hands it to the payment; only a
 * paid order is confirmed to the server.
 */
public class AcBuyHp extends BaseActivity {

	/**
	 * Raw AsyncTask fields hold each step's latest task so a repeat can cancel it.
	 */
	private AsyncTask getProductTask;
	private AsyncTask buyTask;
	private AsyncTask updateOrderTask;

	private TextView label_title;
	private TextView tv_hp;
	private ListView lv_main;

	List<ProductVO> productList;
	ProductListAdapter productListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buy_hp);
		super.onCreate(savedInstanceState);

		initWidget();
		getProductList();
	}

	@Override
	public void initWidget() {
		super.initWidget();

		label_title = (TextView) findViewById(R.id.label_title);
		tv_hp = (TextView) findViewById(R.id.tv_hp);
		lv_main = (ListView) findViewById(R.id.lv_main);

		label_title.setText("购买体力");
		// Reads the cached Constants.userVO, so the screen expects a loaded user.
		tv_hp.setText("体力" + Constants.userVO.getHp() + "点");
	}

	private void getProductList() {
		// An earlier load still held is cancelled before the new one starts.
		if (getProductTask != null && !getProductTask.isCancelled()) {
			getProductTask.cancel(true);
			getProductTask = null;
		}

		// executeOnExecutor returns the task itself, so the field ends up holding the running
		// task.
		getProductTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				CommonUtils.showProgressDialog(context, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.getProducts();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				Map<String, Object> map = HTTPResponseParser.parseProductResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						// Unchecked cast: the parser is expected to store a List<ProductVO> under
						// "productList".
						productList = (List<ProductVO>) map.get("productList");
						// Null or empty shows the no-result toast and leaves the list without an
						// adapter.
						if (productList == null || productList.isEmpty()) {
							Toast.makeText(context, R.string.label_noresult, Toast.LENGTH_SHORT).show();
						} else {
							productListAdapter = new ProductListAdapter(context, productList);
							lv_main.setAdapter(productListAdapter);

							// The adapter's listener hands over the clicked view, whose tag must
							// hold that row's ProductVO.
							productListAdapter.setOnClickListenerImpl(new ProductListAdapter.OnClickListener() {
								@Override
								public void onClick(View v) {
									ProductVO productVO = (ProductVO) v.getTag();
									buy(productVO);
								}
							});
						}
					} else {
						if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
							Intent intent = new Intent();
							intent.setClass(context, AcLogin.class);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, error, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] { null, null, null });
	}

	private void buy(ProductVO productVO) {
		// A buy task still held is cancelled before the new one starts.
		if (buyTask != null && !buyTask.isCancelled()) {
			buyTask.cancel(true);
			buyTask = null;
		}

		// Id and price are turned into strings on the UI thread; the same price string later goes
		// to the payment.
		final String id = String.valueOf(productVO.getId());
		final String price = String.valueOf(productVO.getPrice());
		buyTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				CommonUtils.showProgressDialog(context, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.buyProduct(id, price);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				// A successful create-order reply carries the new order id under "orderid".
				Map<String, Object> map = HTTPResponseParser.parseCreateOrder(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						String orderid = (String) map.get("orderid");
						// only a paid order is confirmed to the server
						if (PaymentStandIn.pay(context, orderid, price)) {
							// pay runs on the UI thread and its boolean decides: true confirms the
							// order, false leaves it unconfirmed and shows a not-completed toast.
							updateOrder(orderid);
						} else {
							Toast.makeText(context, "支付未完成", Toast.LENGTH_LONG).show();
						}
					} else {
						// Every step handles failure the same way: a re-login code opens AcLogin,
						// other errors show the server's message.
						if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
							Intent intent = new Intent();
							intent.setClass(context, AcLogin.class);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, error, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] { null, null, null });
	}

	/**
	 * Confirms a paid order to the server; reached only from buy after pay returned true.
	 */
	private void updateOrder(final String orderid) {
		if (updateOrderTask != null && !updateOrderTask.isCancelled()) {
			updateOrderTask.cancel(true);
			updateOrderTask = null;
		}

		updateOrderTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				CommonUtils.showProgressDialog(context, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.updateOrder(orderid);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				Map<String, Object> map = HTTPResponseParser.parseCommonResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						// The toast comes first; the hp line changes only once the user reload
						// succeeds.
						Toast.makeText(context, "购买成功", Toast.LENGTH_SHORT).show();
						// reload the user so the new hp shows
						AsyncTaskHelper.getUserInfo(context, new AsyncTaskHelper.CallBack() {
							@Override
							public void onSuccess() {
								// Re-reads Constants.userVO, the same source as initWidget.
								tv_hp.setText("体力" + Constants.userVO.getHp() + "点");
							}
						});
					} else {
						if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
							Intent intent = new Intent();
							intent.setClass(context, AcLogin.class);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, error, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] { null, null, null });
	}
}
