/*
 * Lets the user withdraw two kinds of award balance in one request: an amount typed into mCashEt
 * and a set of mutual-award orders picked in RewardXmhzOrderActivity. onCreate loads the balances,
 * limits, bank details and selectable orders from the server. The picker's result returns through
 * onActivityResult, where updateOrder totals the selected orders. The submit button checks that
 * something is requested and that a verification code was entered. It then validates each
 * non-empty part with checkWash and checkMutual before cashAwardApply sends both parts together.
 * The code countdown lives in XMDDApplication; this activity only polls it every 500 ms to refresh
 * the button, and resumes polling in onResume.
 */
package com.lorlenor.android.owner.ui.reward;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.entity.RewardMutualOrderEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.ShopAwardTakeCashRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 奖励提现
 *
 */
public class RewardCashActivity extends BaseActivity {
    private TextView mBankCardID;
    private TextView mBankCardName;
    private TextView mFee;
    private TextView mPhone;
    private TextView mGetVCode;
    private TextView mGetCash;
    private EditText mCashEt;
    private EditText mVCodeEt;
    private TextView mCashWashTip;

    /**
     * Both balances stay at -1 until the info reply arrives, so until then any amount, even 0, is
     * rejected as exceeding the balance.
     */
    private double mRspFee        = -1;
    private double mRspFeeMutual  = -1;
    /**
     * Local bounds used until the info reply replaces them with the server's mincash and maxcash.
     */
    private double mMinCash       = 300 ;
    private double mMaxCash       = 5000 ;

    private TextView mMutualEt;
    private TextView mMutualTip;
    private TextView mFeeMutual;

    /**
     * These three values are recomputed from mOrders by updateOrder, e.g. two selected orders with
     * ids 12 and 15 give count 2 and ids "12,15".
     */
    private int mOrderSelectedCount        = 0;
    private double mMutualSelectedPrice     = 0;
    private String mMutualSelectedIds       = "";
    public static final int REQUEST_CODE_2_LIST = 1000 ;

    /**
     * First filled from the info reply, then replaced by the list the picker returns, whose
     * entries carry the select flags.
     */
    private ArrayList< RewardMutualOrderEntity > mOrders ;

    /** 限制小数点后最多输入两位 */
    InputFilter mLengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Deletions arrive with an empty source; returning null keeps the edit as typed.
            if("".equals(source.toString())){
                return null;
            }
            String dValue = dest.toString();
            // The dot is escaped because split takes a regular expression; text without a dot
            // yields one element and is accepted unchanged.
            String[] splitArray = dValue.split("\\.");
            if(splitArray.length>1){
                String dotValue = splitArray[1];
                // Only the existing text's decimal part is counted, and only input after the dot is
                // cut. For dest "1.2", diff = 1 + 1 - 2 = 0 and the input is accepted. For dest
                // "1.23", diff = 1 and one character typed after the dot is cut, which leaves nothing.
                int diff = dotValue.length() + 1 - 2;
                if(diff > 0 && dstart > dValue.indexOf('.')){
                    return source.subSequence(start, end - diff);
                }
            }
            return null;
        }
    };


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_shop_cash );
        initTitle();
        initView();

        // The button handlers depend on the balances and limits loaded here; until the reply
        // arrives they hold the defaults above.
        getAwardCashInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes polling when the user comes back while a countdown is still running, so the
        // button shows the remaining seconds.
        checkStartTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting poll so it no longer updates this activity's views after it is
        // destroyed.
        mHandler.removeCallbacks( mRunnable );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Only an OK result with data replaces mOrders; a cancelled pick keeps the previous
        // selection and totals.
        if ( resultCode == RESULT_OK && data != null ) {
            mOrders = data.getParcelableArrayListExtra( RewardXmhzOrderActivity.EXTRA_REWARD_ORDER );
            updateOrder();
        }

    }

    private void initTitle() {
        findViewById( R.id.top_right_iv ).setVisibility( View.INVISIBLE );
        (( TextView )findViewById( R.id.top_title )).setText( "提现" );
        findViewById( R.id.top_back ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
            }
        } );
    }

    private void initView() {
        (( TextView )findViewById( R.id.shop_cash_balance_message )).setText( "可提现余额(发卡)");

        // The mutual-award views exist only after the stub is inflated, which is why later code
        // checks them for null.
        View view = (( ViewStub )findViewById( R.id.cash_mutual_stub )).inflate();
        mMutualEt = ( TextView ) view.findViewById( R.id.reward_mutual_et );
        mFeeMutual = ( TextView ) view.findViewById( R.id.reward_mutual_tv );
        mMutualTip = ( TextView ) view.findViewById( R.id.reward_mutual_tip_tv );

        mBankCardID = ( TextView ) findViewById( R.id.bank_account_tv );
        mBankCardName = ( TextView ) findViewById( R.id.bank_account_name_tv );
        mFee = ( TextView ) findViewById( R.id.bank_balance_tv );
        mPhone = ( TextView ) findViewById( R.id.cash_phone_tv );
        mGetVCode = ( TextView ) findViewById( R.id.cash_vcodeget_tv );
        mGetCash = ( TextView ) findViewById( R.id.shop_cash_button_tv );
        mCashEt = ( EditText )findViewById( R.id.bank_cash_et );
        mVCodeEt = ( EditText )findViewById( R.id.cash_vcode_ed );
        mCashWashTip = ( TextView ) findViewById( R.id.bank_balance_tip_tv);

        // setFilters replaces the field's whole filter list, so only the two-decimal filter
        // applies.
        mCashEt.setFilters( new InputFilter[]{ mLengthFilter });
        mCashEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The event fires on every focus change, both gaining and losing.
                MobclickAgent.onEvent( RewardCashActivity.this, "rp302_1");
            }
        });

        mVCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MobclickAgent.onEvent( RewardCashActivity.this, "rp302_3");
            }
        });

        mGetVCode.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                MobclickAgent.onEvent( RewardCashActivity.this, "rp302_2");
                // Taps during a running countdown do nothing; the countdown starts before the
                // request, so the button is disabled at once.
                if ( XMDDApplication.getInstance().getmTimer() == 0 ) {
                    startTimer();
                    getVCode( 3 );
                }

            }
        } );

        mGetCash.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                MobclickAgent.onEvent( RewardCashActivity.this, "rp302_4");

                if (mMutualEt == null || mMutualTip == null ) {
                    return;
                }

                mCashWashTip.setVisibility( View.GONE );
                mMutualTip.setVisibility( View.GONE );

                String fee = mCashEt.getText().toString();

                Animation shake = AnimationUtils.loadAnimation( RewardCashActivity.this, R.anim.shake );
                boolean isWashEmpty = TextUtils.isEmpty( fee );
                // The mutual part counts as empty when the selected orders total 0, including when
                // none are selected.
                boolean isMutualEmpty = ( mMutualSelectedPrice == 0 );

                // An empty amount with no selected orders is refused before the verification code
                // is even checked.
                if ( isWashEmpty && isMutualEmpty ) {
                    ToastHelper.showShort( "提现金额必须大于0" );
                } else if ( TextUtils.isEmpty( mVCodeEt.getText().toString() ) ) {
                    ToastHelper.showShort( "请输入验证码" );
                    mVCodeEt.startAnimation( shake );
                } else {
                    // Each part is validated only if present, and a result of -1 means alertEdit
                    // has already shown the reason. A failing amount stops before the mutual
                    // check, so at most one tip appears. The amount string is sent as typed, empty
                    // included.
                    if ( isWashEmpty || checkWash(fee) != -1 ) {
                        if ( isMutualEmpty
                                || checkMutual(mMutualSelectedPrice) != -1 ) {
                            cashAwardApply( mVCodeEt.getText().toString(), fee );
                        }
                    }
                }
            }
        } );

        mMutualEt.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                RewardXmhzOrderActivity.start( RewardCashActivity.this, mOrders );
            }
        } );
    }

    private void updateOrder(){
        mOrderSelectedCount        = 0;
        mMutualSelectedPrice       = 0;
        mMutualSelectedIds         = "";
        if ( mOrders != null ) {
            boolean isFirst = true ;
            for ( RewardMutualOrderEntity order : mOrders ) {
                if ( order.isSelect()) {
                    mOrderSelectedCount ++;
                    mMutualSelectedPrice += order.getAwardmoney();
                    // Ids are joined with commas in list order, with no separator before the
                    // first.
                    mMutualSelectedIds += ( isFirst ? "" : "," ) + order.getAwardid();
                    isFirst = false ;
                }
            }
            // The summary text changes only when mOrders exists; with no selected order it is
            // cleared to an empty string.
            mMutualEt.setText( mOrderSelectedCount > 0
                    ? getString( R.string.reward_cash_mutual,
                       mOrderSelectedCount, StringUtils.floatTwoStr( mMutualSelectedPrice ))
                    : "" );
        }
    }

    /**
     * Shows the message under the given field, moves focus to it and shakes it; nothing happens if
     * either view is missing.
     */
    private void alertEdit( TextView edit, TextView tip, String str ) {
        if ( edit == null || tip == null ) {
            return;
        }
        Animation shake = AnimationUtils.loadAnimation( RewardCashActivity.this, R.anim.shake );
        tip.setText( str );
        tip.setVisibility( View.VISIBLE );
        edit.requestFocus();
        edit.startAnimation( shake );
    }

    private double checkWash( String fee ) {
        /**
         * 普通奖励的校验
         */

        double cashfee = 0 ;
        try {
            // Text that does not parse, such as ".", leaves cashfee at 0, which then goes through
            // the same checks below.
            cashfee = Double.valueOf( fee );
        } catch ( NumberFormatException e ) {
        }

        // The balance is checked first, then the minimum, then the maximum. With balance 6000,
        // minimum 300 and maximum 5000: 7000 fails as over balance, 200 fails the minimum, 5500
        // fails the maximum and 1000 passes.
        if ( cashfee > mRspFee ) {
            alertEdit( mCashEt, mCashWashTip, "提现金额已超可提现余额");
            cashfee = -1 ;
        } else if ( cashfee < mMinCash ) {
            alertEdit( mCashEt, mCashWashTip, "提现金额未达到限额("+ mMinCash +"元)");
            cashfee = -1 ;
        } else if ( cashfee <= mRspFee && cashfee > mMaxCash ){
            alertEdit( mCashEt, mCashWashTip, "每次提现请不要超过" + mMaxCash + "元" );
            cashfee = -1 ;
        } else {
            mCashWashTip.setVisibility( View.GONE );
        }

        return cashfee ;
    }

    private double checkMutual( double mutualFee ) {
        // The balance is checked before the order count, e.g. two orders totalling more than the
        // mutual balance report the balance message.
        if ( mutualFee > mRspFeeMutual ) {
            alertEdit( mMutualEt, mMutualTip, "提现金额已超可提现余额");
            mutualFee = -1 ;
        } else if ( mOrderSelectedCount < 2 ) {
            alertEdit( mMutualEt, mMutualTip, "互助奖励提现至少2单起");
            mutualFee = -1 ;
        } else {
            mMutualTip.setVisibility( View.GONE );
        }
        return mutualFee ;
    }

    private void cashAwardApply( String vcode, String fee ) {
        showHUD();
        // The typed amount and the selected order ids and count go in one request, so either part
        // may be empty.
        HTTPServer.ShopAwardCashTake( RewardCashActivity.this,
                vcode,
                fee,
                mMutualSelectedIds,
                mOrderSelectedCount,
                new JsonSignRspHandler() {
                    @Override
                    public void onSignSuccess( int statusCode, Header[] headers, BaseSignRsp response ) {
                        super.onSignSuccess( statusCode, headers, response );
                        if ( response.isSuccess() ) {
                            ToastHelper.showShort( "提现申请成功，请在5-7个工作日查收" );
                            // Ending the countdown on success lets the next visit request a new
                            // code at once.
                            XMDDApplication.getInstance().stopTimer();
                            finish();
                        } else {
                            ToastHelper.showShort( response.getError() );
                        }
                        dismissHUD();
                    }

                    @Override
                    public void onSignFailure( int statusCode, Header[] headers, Throwable throwable ) {
                        super.onSignFailure( statusCode, headers, throwable );
                        dismissHUD();
                    }
                } );
    }

    /**
     * 获取用户提现金额等信息
     */
    private void getAwardCashInfo() {
        showHUD();
        HTTPServer.ShopAwardTakeCash( RewardCashActivity.this, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess( int statusCode, Header[] headers, BaseSignRsp response ) {
                super.onSignSuccess( statusCode, headers, response );
                ShopAwardTakeCashRsp rsp = ( ShopAwardTakeCashRsp ) response;
                if ( rsp.isSuccess() ) {
                    // othercash is the balance for the typed amount and huzhucash the balance for
                    // the mutual orders.
                    mRspFee = rsp.getOthercash();
                    mRspFeeMutual = rsp.getHuzhucash();
                    mOrders = rsp.getCorpawardlist();
                    mMinCash = Double.valueOf( rsp.getMincash() );
                    mMaxCash = Double.valueOf( rsp.getMaxcash() );
                    mBankCardID.setText( rsp.getBankCard() );
                    mBankCardName.setText( rsp.getCardOwner() );
                    mFee.setText( "￥" + StringUtils.doubleTwoStr( rsp.getOthercash() ) );
                    mFeeMutual.setText( "￥" + StringUtils.doubleTwoStr(rsp.getHuzhucash()) );
                    mPhone.setText( "预留手机：" + StringUtils.hidePhoneMidFourNumber( rsp.getPhone() ) );
                    dismissHUD();
                } else {
                    ToastHelper.showShort( rsp.getError() );
                    // The activity closes 2000 ms later, after the error toast has been shown.
                    errorFinish();
                }

            }

            @Override
            public void onSignFailure( int statusCode, Header[] headers, Throwable throwable ) {
                super.onSignFailure( statusCode, headers, throwable );
                // On a network failure the balances keep their -1 defaults, so any later submit is
                // rejected as over balance.
                dismissHUD();
            }
        } );
    }

    private void getVCode( int typeOfVCode ) {
        HTTPServer.VCodeGet(HTTPServer.getToken(), typeOfVCode, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                if (response.isSuccess()) {

                    ToastHelper.showShort("验证码发送");
                } else {
                    ToastHelper.showShort(response.getError());
                }
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
            }
        });
    }

    private void errorFinish() {
        Handler handler = new Handler( Looper.getMainLooper() );
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000 );
    }


    /**--------------------定时器  刷新UI---------------------------------------*/

    private Handler mHandler = new Handler();
    /**
     * Reposts itself every 500 ms for as long as it is not removed, even after the countdown
     * reaches 0.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimerUI();
            mHandler.postDelayed( this, 500 );
        }
    };

    private void startTimer() {
        XMDDApplication.getInstance().startTimer();
        // The label is updated at once rather than after the first 500 ms delay. A running
        // polling chain is replaced, so only one runs.
        mHandler.removeCallbacks( mRunnable );
        mHandler.postDelayed( mRunnable, 500 );
        updateTimerUI();

    }

    private void checkStartTimer() {
        // Polling restarts only while the application reports the countdown as running. A running
        // polling chain is replaced, so only one runs.
        if ( XMDDApplication.getInstance().ismIsTimeing()) {
            mHandler.removeCallbacks( mRunnable );
            mHandler.postDelayed( mRunnable, 500 );
            updateTimerUI();
        }
    }

    private void updateTimerUI() {
        // At 0 the button reads "get code" again and is enabled; otherwise it shows the remaining
        // seconds and ignores taps.
        if ( XMDDApplication.getInstance().getmTimer() == 0 ) {
            mGetVCode.setText( "获取验证码" );
            mGetVCode.setEnabled( true );
        } else {
            mGetVCode.setText( "剩余" + StringUtils.add0( XMDDApplication.getInstance().getmTimer() ) + "秒" );
            mGetVCode.setEnabled( false );

        }
    }
}
