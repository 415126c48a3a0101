/*
 * Edits one shop field on a single text-field screen, either the phone, the contact person or the
 * note, chosen by the type passed in. When the text changes, it sends the whole shop record to the
 * server. The type and a ShopInfoEntity come from the launching intent or from saved state.
 * updateShopInfoUI then picks the title, hint, input type and note for that type and fills the
 * field from the entity. A text watcher keeps mModStrChanged in step with the field. The top-right
 * action either finishes unchanged, or writes the edit into the entity and calls updateShopInfo,
 * which on success returns the new value to the caller under a type-specific key.
 */
package com.lorlenor.android.owner.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.ShopInfoEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.KeyHelper;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class ShopInfoModActivity extends BaseActivity {
	/**
	 * These keys serve both the launching intent extras and the saved-instance bundle, so
	 * getExtraData reads either source with the same code.
	 */
	public static final String EXTRA_TYPE = "extra_type";
	public static final String EXTRA_ENTITY = "extra_entity";
	/**
	 * These are result extra keys, and only the one matching the edited field is put into the
	 * result intent.
	 */
	public static final String BACK_DATE_CONTACTS = "back_date_contacts";
	public static final String BACK_DATE_PHONE = "back_date_phone";
	public static final String BACK_DATE_NOTE = "back_date_note";

	private int mUpdateTye;// 修改的哪项信息
	private ShopInfoEntity mShopInfoEntity = new ShopInfoEntity();

	private TextView mTopTitle;
	private EditText mModEt;
	private TextView mTopOther;
	private View mSplitLine;
	private TextView mModNoteTv;
	private TextView mHintModTv;

	/**
	 * This starts as the entity's value for the edited field. The save click overwrites it with
	 * the submitted text, which is then what the result intent carries.
	 */
	private String mModEtStr;
	/**
	 * True while the field text differs from mModEtStr. Typing the original value back resets it
	 * to false, so saving then just finishes.
	 */
	private boolean mModStrChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData(savedInstanceState);
		// getExtraData finishes the activity when neither saved state nor extras exist. Returning
		// here skips inflating and filling views that would have no entity behind them.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_shop_info_mod);
		initView();
		updateShopInfoUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_TYPE, mUpdateTye);
		outState.putParcelable(EXTRA_ENTITY, mShopInfoEntity);
	}

	private void getExtraData(Bundle savedInstanceState) {
		// Saved state takes priority over the intent, so a recreated screen keeps the entity
		// already changed by a save click rather than going back to the original extras.
		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras();
		}
		if (null != savedInstanceState) {
			mUpdateTye = savedInstanceState.getInt(EXTRA_TYPE);
			mShopInfoEntity = savedInstanceState.getParcelable(EXTRA_ENTITY);
		} else {
			ToastHelper.showShort(getString(R.string.get_extra_fail));
			finish();
		}
	}

	private void initView() {
		TextView back = (TextView) findViewById(R.id.top_back_tv);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mUpdateTye) {
				case KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_PHONE:
					MobclickAgent.onEvent(ShopInfoModActivity.this, "rp307_2");
					break;
				case KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_CONTACTOR:
					MobclickAgent.onEvent(ShopInfoModActivity.this, "rp308_2");
					break;
				case KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_NOTE:
					MobclickAgent.onEvent(ShopInfoModActivity.this, "rp313_2");
					break;
				}
				finish();
			}
		});
		mTopTitle = (TextView) findViewById(R.id.top_title);
		mModEt = (EditText) findViewById(R.id.shop_info_mod_et);
		mTopOther = (TextView) findViewById(R.id.top_other_tv);
		mTopOther.setVisibility(View.VISIBLE);
		mSplitLine = findViewById(R.id.splitline);
		mModNoteTv = (TextView) findViewById(R.id.shop_info_mod_note);
		mHintModTv = (TextView) findViewById(R.id.shop_info_mod_tv);
		mModEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				switch (mUpdateTye) {
				case KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_PHONE:
					MobclickAgent.onEvent(ShopInfoModActivity.this, "rp307_1");
					break;
				case KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_CONTACTOR:
					MobclickAgent.onEvent(ShopInfoModActivity.this, "rp308_1");
					break;
				case KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_NOTE:
					MobclickAgent.onEvent(ShopInfoModActivity.this, "rp313_1");
					break;
				}
			}
		});
	}

	private void updateShopInfoUI() {
		String title;
		String hint;
		// The default branch handles the contact type and any other value. Unlike the phone and
		// note cases, it does not make the split line or the note view visible.
		switch (mUpdateTye) {
		case KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_PHONE:
			title = "店铺电话";
			hint = "电话：";
			mHintModTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			mSplitLine.setVisibility(View.VISIBLE);
			mModEtStr = mShopInfoEntity.getPhone();
			// Switches the field to a phone-number keyboard for this type only.
			mModEt.setInputType(InputType.TYPE_CLASS_PHONE);
			mModNoteTv.setVisibility(View.VISIBLE);
			// The highlight span is counted from the end of this text. It starts 13 characters
			// from the end and stops before the final full stop, covering the 12 characters of the
			// hotline number. Changing the tail of this string means the offsets must change too.
			SpannableString shopNoteStr = new SpannableString(
					"注：该店铺电话用于展示在小马达达客户端中，为店铺联系电话，方便客户联系店铺。如需修改预留绑定手机号，请拨打客户热线4001-234-567。");
			// 高亮结尾处的热线号码
			shopNoteStr.setSpan(
					new ForegroundColorSpan(ContextCompat.getColor(this, R.color.owner_orange)),
					shopNoteStr.length() - 13, shopNoteStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			mModNoteTv.setText(shopNoteStr);
			break;
		default:
			title = "联系人";
			hint = "联系人：";
			mHintModTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			mModEtStr = mShopInfoEntity.getContactor();
			break;
		case KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_NOTE:
			title = "店铺备注";
			hint = "备注：";
			mSplitLine.setVisibility(View.VISIBLE);
			mModEtStr = mShopInfoEntity.getWorkhournote();
			mModNoteTv.setVisibility(View.VISIBLE);
			mModNoteTv.setText("注：该备注用于展示店铺的临时通知，比如过年期间暂停歇业时展示。");
			break;
		}
		mTopTitle.setText(title);
		mHintModTv.setText(hint);
		// The text is set before the watcher is attached, so filling the field does not mark it as
		// changed.
		mModEt.setText(mModEtStr);
		mModEt.requestFocus();
		mModEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Compares the whole current text with the starting value rather than tracking
				// individual edits.
				mModStrChanged = !mModEtStr.equals(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mTopOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no net change, no request is sent and no result is set, so the caller sees
				// a plain cancel.
				if (mModStrChanged) {
					mModEtStr = mModEt.getText().toString();
					boolean error = false;
					// The entity is updated before the request is sent. A failed or rejected
					// request therefore leaves the edit in the entity, which onSaveInstanceState
					// keeps and a retry resends. An empty phone or contact is refused with a
					// toast, while an empty note is accepted and clears the note.
					switch (mUpdateTye) {
					case KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_PHONE:
						MobclickAgent.onEvent(ShopInfoModActivity.this, "rp307_3");
						if (StringUtils.isEmpty(mModEtStr)) {
							ToastHelper.showLong("店铺电话不能为空");
							error = true;
						} else {
							mShopInfoEntity.setPhone(mModEtStr);
						}
						break;
					case KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_CONTACTOR:
						MobclickAgent.onEvent(ShopInfoModActivity.this, "rp308_3");
						if (StringUtils.isEmpty(mModEtStr)) {
							ToastHelper.showLong("联系人不能为空");
							error = true;
						} else {
							mShopInfoEntity.setContactor(mModEtStr);
						}
						break;
					case KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_NOTE:
						MobclickAgent.onEvent(ShopInfoModActivity.this, "rp313_3");
						mShopInfoEntity.setWorkhournote(mModEtStr);
						break;
					}
					if (!error) {
						// All five fields are sent every time, with the unedited ones taken
						// unchanged from the entity, so changing one field does not clear the
						// others.
						updateShopInfo(mShopInfoEntity.getContactor(), mShopInfoEntity.getPhone(),
								mShopInfoEntity.getOpenhour(), mShopInfoEntity.getClosehour(),
								mShopInfoEntity.getWorkhournote());
					}
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Shows the progress HUD for the whole call, and both callbacks dismiss it.
	 */
	private void updateShopInfo(String contacts, String phone, String openHour, String closeHour,
			String workHourNote) {
		showHUD();
		HTTPServer.ShopMessageUpdate(this, contacts, phone, openHour, closeHour, workHourNote,
				new JsonSignRspHandler() {
					@Override
					public void onSignSuccess(int statusCode, Header[] headers,
							BaseSignRsp response) {
						super.onSignSuccess(statusCode, headers, response);
						dismissHUD();
						// A transport success can still carry a business error. In that case the
						// error is shown and the screen stays open for another try.
						if (response.isSuccess()) {
							ToastHelper.showShort("店铺信息修改成功");
							// Only the edited field's key is filled, with the text just saved, so
							// the caller can update that single value from the result.
							Intent intent = new Intent();
							switch (mUpdateTye) {
							case KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_PHONE:
								intent.putExtra(BACK_DATE_PHONE, mModEtStr);
								break;
							case KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_CONTACTOR:
								intent.putExtra(BACK_DATE_CONTACTS, mModEtStr);
								break;
							case KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_NOTE:
								intent.putExtra(BACK_DATE_NOTE, mModEtStr);
								break;
							}
							setResult(RESULT_OK, intent);
							finish();
						} else {
							ToastHelper.showShort(response.getError());
						}
					}

					@Override
					public void onSignFailure(int statusCode, Header[] headers,
							Throwable throwable) {
						super.onSignFailure(statusCode, headers, throwable);
						dismissHUD();
					}
				});
	}
}
