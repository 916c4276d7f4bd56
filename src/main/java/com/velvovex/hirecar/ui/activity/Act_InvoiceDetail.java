/*
 * Screen that either collects a new invoice request or shows an existing one read-only, chosen by
 * whether the launching intent carries an invoice entity. In new-request mode, onStart asks the
 * server for the invoice quota, which sets canInvoiceAmount and prefills the amount. Five text
 * watchers keep one bit each in bitTag, and the submit button is enabled only while all five bits
 * are set. Tapping submit opens a confirmation dialog, and confirming posts the form. In view mode
 * the fields are filled from the entity and disabled, the submit controls are hidden and the
 * status label is shown.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.InvoiceListEntity;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.InvoiceConfirmDialog;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.CommonConst;
import com.velvovex.hirecar.utils.CommonUtils;
import com.velvovex.hirecar.utils.DialogToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Act_InvoiceDetail extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Intent extra holding a serializable InvoiceListEntity.InvoiceEntity; when it is absent,
	 * initData switches the screen to new-request mode.
	 */
	public static final String KEY_INVOICE_ENTITY = "key_invoice_entity";
	
	private TextView topTitleView;
	private TextView topRightTextView;
	private EditText edt_amount;
	private EditText edt_title;
	private EditText edt_name;
	private EditText edt_phone;
	private EditText edt_address;
	private TextView tv_serviceName;
	private View btn_addInvoice;
	
	private InvoiceListEntity.InvoiceEntity mInvoiceEntity;
	private LoadingDialog mLoadingDialog;
	
	private View tv_tips;
	private TextView tv_tips_detail;
	private TextView tv_status;
	
	private InvoiceConfirmDialog mSubmitDialog;
	
	// One bit per valid field (amount, title, name, phone, address); submit is enabled when all are set
	private int bitTag = 0;
	/**
	 * The value bitTag must equal for submit to be enabled: amount is 0b00001, title 0b00010, name
	 * 0b00100, phone 0b01000 and address 0b10000.
	 */
	private int contentBitTag = 0b11111;
	
	/**
	 * Set only from the quota response. Until that arrives it stays 0, so any amount above 0 fails
	 * the upper-bound check and the amount bit stays clear.
	 */
	private double canInvoiceAmount;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
		setContentView(R.layout.act_invoicedetail);
		initView();
		initData();
    }
    
    private void initView(){
    	topTitleView = (TextView)findViewById(R.id.top_title_title);
    	topRightTextView = (TextView)findViewById(R.id.top_title_right);

	topTitleView.setText(R.string.title_invoice_detail);
	findViewById(R.id.top_title_back).setOnClickListener(this);
	
	mLoadingDialog = new LoadingDialog(this);
	
	edt_amount =  (EditText) findViewById(R.id.edt_invoice_amount);
	edt_title = (EditText) findViewById(R.id.edt_invoice_title);
	edt_name = (EditText) findViewById(R.id.edt_invoice_name);
	edt_phone = (EditText) findViewById(R.id.edt_invoice_phone);
	edt_address = (EditText) findViewById(R.id.edt_invoice_address);
	tv_serviceName = (TextView) findViewById(R.id.tv_invoice_servicename);
	btn_addInvoice = findViewById(R.id.btn_addinvoice);
	btn_addInvoice.setOnClickListener(this);
	tv_tips = findViewById(R.id.tv_tips);
	tv_tips_detail = (TextView) findViewById(R.id.tv_tips_detail);
	tv_tips_detail.setText(getString(R.string.invoice_tips_detail, CommonUtils.moneyformat(CommonConst.MIN_INVOICE_AMOUNT)));
	tv_status = (TextView) findViewById(R.id.tv_status);
	
	// Confirming submits the current field texts and then closes the dialog; the network request
	// itself is asynchronous.
	mSubmitDialog = new InvoiceConfirmDialog(Act_InvoiceDetail.this, R.style.dialog);
	mSubmitDialog.setOnClickConfirmBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addInvoice();
				if (mSubmitDialog.isShowing()) {
					mSubmitDialog.dismiss();
				}
			}
		});
	
	// When the amount field loses focus, the text is reformatted through moneyformat and checked
	// against the minimum and the quota. Each setText here re-runs the amount watcher, so bitTag
	// follows the new text.
	edt_amount.setOnFocusChangeListener(new  View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (!hasFocus) {
					String edtStr = edt_amount.getText().toString();
					double amount = 0;
					try {
						// A trailing dot such as "5." is parsed as "5.0". Text that cannot be
						// parsed, including an empty field, leaves amount at 0, which then
						// triggers the below-minimum dialog.
						if (edtStr.endsWith(".")) {
							edtStr = edtStr + "0";
						}
						amount = Double.parseDouble(edtStr);
					} catch (Exception e) {
						
					}
					edt_amount.setText(CommonUtils.moneyformat(amount));
					
					// The two dialogs are not cancelable, so the user must press the button, which
					// either clears the field or resets it to the quota.
					if (amount < CommonConst.MIN_INVOICE_AMOUNT) {
						hideKeyBoard(edt_amount);
						AlertDialog dialog = new AlertDialog.Builder(Act_InvoiceDetail.this).setCancelable(false)
						.setMessage(getString(R.string.toast_invoice_amount_error_less_min, CommonUtils.moneyformat(CommonConst.MIN_INVOICE_AMOUNT)))
						.setPositiveButton(R.string.tips_btn_know, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clearing the text clears the amount bit through the watcher,
								// keeping submit disabled until a valid amount is typed again.
								edt_amount.setText("");
								edt_amount.requestFocus();
								showSystemKeyBoard(edt_amount);
							}
						}).create();
						dialog.show();
					} else if (amount > canInvoiceAmount) {
						hideKeyBoard(edt_amount);
						AlertDialog dialog = new AlertDialog.Builder(Act_InvoiceDetail.this).setCancelable(false)
								.setMessage(getString(R.string.toast_invoice_amount_error, CommonUtils.moneyformat(canInvoiceAmount)))
								.setPositiveButton(R.string.tips_btn_know, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Resetting to the quota gives a value that passes the
										// upper-bound check, so the amount bit can be set again.
										edt_amount.setText(CommonUtils.moneyformat(canInvoiceAmount));
										edt_amount.setSelection(edt_amount.length());
										edt_amount.requestFocus();
									}
								}).create();
								dialog.show();
					}
				}
			}
		});
		
		edt_amount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field uses the smaller size and the gray color; any text switches it to
				// the larger black style. Every watcher below repeats this.
				edt_amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(TextUtils.isEmpty(s.toString()) ? R.dimen.content_listitem_14sp: R.dimen.title_listitem_16sp));
				edt_amount.setTextColor(getResources().getColor(TextUtils.isEmpty(s.toString()) ? R.color.gray_new_version2 : R.color.black));
				
				// Keep at most two decimal places
				String edtStr = s.toString();
				// Trims anything past two decimal places. For "12.345" the dot is at 2 and 2 + 2 <
				// 5, so the text becomes "12.34". For "12.34" the test 4 < 4 fails and nothing
				// changes. The setText call re-enters this watcher with the shortened text.
				if (edtStr.indexOf(".") != -1 && edtStr.indexOf(".") + 2 < edtStr.length() - 1) {
					edt_amount.setText(edtStr.substring(0, edtStr.indexOf(".") + 3));
					edt_amount.setSelection(edt_amount.length());
				}
				
				double amount = 0;
				try {
					if (edtStr.endsWith(".")) {
						edtStr = edtStr + "0";
					}
					amount = Double.parseDouble(edtStr);
				} catch (Exception e) {
					
				}
				// The amount bit is set only for non-empty text parsed into the range from the
				// minimum to canInvoiceAmount, inclusive at both ends.
				if (TextUtils.isEmpty(s.toString()) || amount < CommonConst.MIN_INVOICE_AMOUNT || amount > canInvoiceAmount) {
					// The mask clears only bit 0 and keeps the other four field bits.
					bitTag = bitTag & 0b11110;
				} else {
					bitTag = bitTag |  0b00001;
				}
				btn_addInvoice.setEnabled(bitTag == contentBitTag);
			}
		});
	
	// Title watcher, owns bit 0b00010. It only checks that the text is non-empty.
	edt_title.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			edt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(TextUtils.isEmpty(s.toString()) ? R.dimen.content_listitem_14sp: R.dimen.title_listitem_16sp));
			edt_title.setTextColor(getResources().getColor(TextUtils.isEmpty(s.toString()) ? R.color.gray_new_version2 : R.color.black));
			
			if (TextUtils.isEmpty(s.toString())) {
				bitTag = bitTag & 0b11101;
			} else {
				bitTag = bitTag |  0b00010;
			}
			btn_addInvoice.setEnabled(bitTag == contentBitTag);
		}
	});
	
	// Name watcher, owns bit 0b00100; its only rule is that the text is non-empty.
	edt_name.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			edt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(TextUtils.isEmpty(s.toString()) ? R.dimen.content_listitem_14sp: R.dimen.title_listitem_16sp));
			edt_name.setTextColor(getResources().getColor(TextUtils.isEmpty(s.toString()) ? R.color.gray_new_version2 : R.color.black));
			
			if (TextUtils.isEmpty(s.toString())) {
				bitTag = bitTag & 0b11011;
			} else {
				bitTag = bitTag |  0b00100;
			}
			btn_addInvoice.setEnabled(bitTag == contentBitTag);
		}
	});
	
	// Phone watcher, owns bit 0b01000. It checks emptiness only and does not check the phone
	// number format.
	edt_phone.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			edt_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(TextUtils.isEmpty(s.toString()) ? R.dimen.content_listitem_14sp: R.dimen.title_listitem_16sp));
			edt_phone.setTextColor(getResources().getColor(TextUtils.isEmpty(s.toString()) ? R.color.gray_new_version2 : R.color.black));
			
			if (TextUtils.isEmpty(s.toString())) {
				bitTag = bitTag & 0b10111;
			} else {
				bitTag = bitTag |  0b01000;
			}
			btn_addInvoice.setEnabled(bitTag == contentBitTag);
		}
	});
	
	// Address watcher, owns bit 0b10000; its only rule is that the text is non-empty.
	edt_address.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			edt_address.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(TextUtils.isEmpty(s.toString()) ? R.dimen.content_listitem_14sp: R.dimen.title_listitem_16sp));
			edt_address.setTextColor(getResources().getColor(TextUtils.isEmpty(s.toString()) ? R.color.gray_new_version2 : R.color.black));
			
			if (TextUtils.isEmpty(s.toString())) {
				bitTag = bitTag & 0b01111;
			} else {
				bitTag = bitTag |  0b10000;
			}
			btn_addInvoice.setEnabled(bitTag == contentBitTag);
		}
	});

    }
    
    private void initData(){
    	// Runs after initView, so the watchers are already attached. Every setText below updates
    	// bitTag and the text style.
    	mInvoiceEntity = (InvoiceListEntity.InvoiceEntity) getIntent().getSerializableExtra(KEY_INVOICE_ENTITY);
    	if (mInvoiceEntity == null) {
    		// Prefilling the title with the account name sets the title bit straight away when
    		// that name is non-empty.
    		edt_title.setText(AccountManager.getInstance().getUserInfo().getName());
			edt_name.setText("");
			edt_phone.setText("");
			edt_amount.setText("");
			// The amount field takes focus first. Its focus listener only acts when focus is lost,
			// so this triggers no range check.
			edt_amount.requestFocus();
			edt_address.setText("");
			tv_status.setVisibility(View.GONE);
    	} else {
    		
    		// Colors the whole amount string. The field is disabled and the submit button is
    		// hidden below, so bitTag has no effect in this mode.
    		SpannableStringBuilder span = new SpannableStringBuilder(mInvoiceEntity.getAmount());
    		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_undeal)), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		edt_amount.setText(span);
    		edt_title.setText(mInvoiceEntity.getTitle());
    		edt_name.setText(mInvoiceEntity.getDeliveryName());
    		edt_phone.setText(mInvoiceEntity.getDeliveryMobile());
    		edt_address.setText(mInvoiceEntity.getDeliveryAddress());
    		tv_serviceName.setText(mInvoiceEntity.getServiceName());
    		
    		edt_amount.setEnabled(false);
    		edt_title.setEnabled(false);
    		edt_name.setEnabled(false);
    		edt_phone.setEnabled(false);
    		edt_address.setEnabled(false);
    		tv_tips.setVisibility(View.INVISIBLE);
    		tv_tips_detail.setVisibility(View.INVISIBLE);
    		topRightTextView.setVisibility(View.INVISIBLE);
    		btn_addInvoice.setVisibility(View.INVISIBLE);
    		
    		tv_status.setText(mInvoiceEntity.getStatusString(this));
    		// Only INVOICE_STATUS_SUCCESS gets white text on blue_main; every other status gets
    		// gray text on gray_divider.
    		tv_status.setTextColor(getResources().getColor(CommonConst.INVOICE_STATUS_SUCCESS.equals(mInvoiceEntity.getAuthStatus()) ? R.color.white : R.color.gray_new_version2));
    		tv_status.setBackgroundResource(CommonConst.INVOICE_STATUS_SUCCESS.equals(mInvoiceEntity.getAuthStatus()) ? R.color.blue_main : R.color.gray_divider);
    	}
    }
    
    @Override
    protected void onStart() {
	
	// The quota is fetched on every start in new-request mode, so returning to the screen
	// overwrites the amount field with the quota again.
	if (mInvoiceEntity == null) {
		getInvoiceAmount();
	}
	super.onStart();
    }
    
    /**
     * Posts the texts exactly as shown, so the amount is whatever the watcher and focus listener
     * left in the field. On success it shows a toast and closes the screen; on failure it shows a
     * toast and keeps the entered data.
     */
    private void addInvoice(){
    	
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		params.put("amount", edt_amount.getText().toString());
		params.put("name", edt_name.getText().toString());
		params.put("address", edt_address.getText().toString());
		params.put("title", edt_title.getText().toString());
		params.put("mobile", edt_phone.getText().toString());
		
		HttpRequestManager.postRequest(URLConstant.INVOICE_ADD, params, new NetworkCallBack<BaseEntity>(BaseEntity.class) {
			
			@Override
			public void doSuccess(BaseEntity entity) {
				DialogToastUtils.showToast(Act_InvoiceDetail.this, R.string.toast_submit_success);
				finish();
			}
			
			@Override
			public void doFailure(int errorType, String msg) {
				DialogToastUtils.showToast(Act_InvoiceDetail.this, R.string.toast_submit_fail);
			}
			
			@Override
			public Dialog getDialog() {
				// Returns the shared loading dialog after setting the submit message; the same
				// dialog object is reused by getInvoiceAmount with a different message.
				mLoadingDialog.setMsgText(getString(R.string.dialog_loading_submit));
				return mLoadingDialog;
			}
		});
    }
    
    private void getInvoiceAmount(){
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		
		HttpRequestManager.postRequest(URLConstant.INVOICE_QUOTA, params, new NetworkCallBack<BaseEntity>(BaseEntity.class) {
			
			@Override
			public void doSuccess(BaseEntity entity) {
				// Stores the quota before writing the amount text. The watcher fired by the
				// setText below compares against the new quota, so the amount bit is set when the
				// quota is at least the minimum.
				canInvoiceAmount = entity.getMaxAmount();
				edt_amount.setHint(getString(R.string.input_hint_invoice_amount, CommonUtils.moneyformat(entity.getMaxAmount())));
				tv_serviceName.setText(entity.getServiceName());
				edt_amount.setText(CommonUtils.moneyformat(entity.getMaxAmount()));
				// Places the cursor after the prefilled value so typing appends to it.
				edt_amount.setSelection(edt_amount.length());
			}
			
			@Override
			public void doFailure(int errorType, String msg) {
				// Shows the server message as it is; canInvoiceAmount keeps its old value, 0 on
				// first load.
				DialogToastUtils.showToast(Act_InvoiceDetail.this, msg);
			}
			
			@Override
			public Dialog getDialog() {
				mLoadingDialog.setMsgText(getString(R.string.dialog_loading_default));
				return mLoadingDialog;
			}
		});
    }
    
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_addinvoice:
		// The isShowing check stops a second tap from rebuilding the dialog data while it is open.
		if (!mSubmitDialog.isShowing()) {
			List<InvoiceConfirmDialog.InvoiceConfirmItem> mData = new ArrayList<InvoiceConfirmDialog.InvoiceConfirmItem>();
			mData.add(new InvoiceConfirmDialog.InvoiceConfirmItem(getString(R.string.invoice_amout), edt_amount.getText().toString()));
			mData.add(new InvoiceConfirmDialog.InvoiceConfirmItem(getString(R.string.invoice_title), edt_title.getText().toString()));
			// The service name is a label filled from the entity or the quota response, not an
			// input, so it has no bit in bitTag.
			mData.add(new InvoiceConfirmDialog.InvoiceConfirmItem(getString(R.string.invoice_content), tv_serviceName.getText().toString()));
			mData.add(new InvoiceConfirmDialog.InvoiceConfirmItem(getString(R.string.invoice_receiver), edt_name.getText().toString()));
			mData.add(new InvoiceConfirmDialog.InvoiceConfirmItem(getString(R.string.invoice_receiver_phone), edt_phone.getText().toString()));
			mData.add(new InvoiceConfirmDialog.InvoiceConfirmItem(getString(R.string.invoice_receiver_address), edt_address.getText().toString()));
			mSubmitDialog.setData(mData);
			mSubmitDialog.show();
		}
		
		break;
	case R.id.top_title_back:
		// The keyboard is hidden before finishing so it does not stay open over the previous
		// screen.
		hideSystemKeyBoard(v);
		finish();
		break;

	default:
	    break;
	}
    }
    
    /**
     * Hides the keyboard for view after a 100 ms delay using a one-shot Timer. The task cancels
     * the timer after running so the timer's thread ends. The delay runs before the not-cancelable
     * amount dialogs are shown.
     */
    private void hideKeyBoard(final View view){
    	final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				hideSystemKeyBoard(view);
				timer.cancel();
			}
		}, 100);
    }
    

}
