package com.ixrodex.incent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrodex.incent.R;
import com.ixrodex.incent.model.PaymentModel;
import com.ixrodex.incent.presenter.PaymentCallback;
import com.ixrodex.incent.presenter2.PointExchangeBindPresenter;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.ui.dialog.PaymentBindDialog;
import com.ixrodex.incent.view.ExchangePaymentBindView;

/**
 * 积分兑换绑定账户页面
 *
 */

public class ExchangePaymentBindActivity extends BaseActivity<PaymentCallback> implements View.OnClickListener,
		ExchangePaymentBindView {

	private EditText accountEdit;

	private EditText nameEdit;
	
	private EditText lastNameEdit;

	private PaymentModel payment;

	private TextView sendEmailText;
	
	/**
	 * initViews reads the payment back under the same "payment" key, so the two keys must stay
	 * identical.
	 */
	public static Intent createIntent(Context context, PaymentModel payment) {
		Intent intent = new Intent(context, ExchangePaymentBindActivity.class);
		intent.putExtra("payment", payment);
		return intent;
	}	

	@Override
	public int getLayoutId() {
		return R.layout.activity_exchange_payment_bind;
	}

	@Override
	public void initViews() {
		findViewById(R.id.right_arrow).setVisibility(View.GONE);
		ImageView exchangeIcon = (ImageView) findViewById(R.id.exchange_icon);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		TextView exchangeMoney = (TextView) findViewById(R.id.exchange_money);
		TextView exchangePoint = (TextView) findViewById(R.id.exchange_point);
		
		// A payment must be in the intent. Launching without createIntent leaves it null, and the
		// calls below then throw.
		payment = getIntent().getParcelableExtra("payment");
		//设置绑定信息
		ImageLoader.getInstance().displayImage(payment.getIcon(), exchangeIcon,
		        new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build());
		titleText.setText(payment.getPaymentName());
		// Title and amount are joined by a tab, e.g. "Card\t$5". The colour span runs from the
		// first "$" to the end, so a title containing "$" is coloured from that earlier sign
		// onward.
		SpannableString content = new SpannableString(payment.getTitle() + "\t$" + payment.getMoney());
		content.setSpan(new ForegroundColorSpan(Color.parseColor("#fd7d00")), content.toString().indexOf("$"),
				content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		exchangeMoney.setText(content);
		exchangePoint.setText(getString(R.string.exchange_point) + payment.getCoin());
		
		//输入框与文字
		accountEdit = (EditText) findViewById(R.id.account_edit);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		lastNameEdit = (EditText)findViewById(R.id.last_name_edit);
		sendEmailText = (TextView)findViewById(R.id.text_send_email);
		
		//判断名称名字等显示的位置与方式
		if("1".equals(payment.getDisplay_mode())){
			//若不同时显示firstname与lastname,显示name
			nameEdit.setHint(R.string.payment_bind_name_hint);
			//隐藏last name 输入框 
			lastNameEdit.setVisibility(View.GONE);
		}else{
			//若同时显示firstname与lastname,显示firstname,last name
			nameEdit.setHint(R.string.payment_bind_first_name_hint);
			lastNameEdit.setHint(R.string.payment_bind_last_name_hint);
		}
		sendEmailText.setText(payment.getCopywriter());

		presenter = new PointExchangeBindPresenter(this);

		findViewById(R.id.commit_btn).setOnClickListener(this);
	}

	@Override
	public int getContainerId() {
		return 0;
	}

	@Override
	public String getPageName() {
		return "screen-exchange-commit";
	}

	@Override
	public void onClick(View v) {
		
		//拿到用户输入的邮箱，昵称
			final String account = accountEdit.getText().toString().trim();
		    final String name = nameEdit.getText().toString().trim();
		    final String lastName = lastNameEdit.getText().toString().trim();
		
		//显示dialog提醒
		PaymentBindDialog dialog = new PaymentBindDialog(this, 
				getResources().getString(R.string.bind_payment_account)
				+ account +
				getResources().getString(R.string.bind_payment_name) 
				+ name
				, new PaymentBindDialog.PaymentBindListener() { // 提交、取消的回调

			@Override
			public void onCommit() {
				//点击提交，提交所绑定的信息
				presenter.submitPayment(payment, account, name, name, lastName);
			}

			@Override
			public void onCancel() {

			}
		});

		dialog.show();

	}

	@Override
	public void closeOnSuccess() {
		finish();
	}

}
