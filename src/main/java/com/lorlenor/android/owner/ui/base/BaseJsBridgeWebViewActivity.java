/*
 * Hosts a web page in a BridgeWebView and lets the page call named native handlers for the user
 * token, network state, phone calls, image upload, share menus, a right-hand title button, confirm
 * dialogs and opening new pages. The native side calls back into the page through callHandler for
 * back navigation, share parameters, button and dialog clicks, and image upload progress. Page
 * state is kept in fields: the current page URL, whether the page is third-party, the pending
 * image request, and the last share and modal info. Image upload runs in order: the page request,
 * a chooser, the camera or gallery result, a background thumbnail, an HTTP upload, then a callback
 * to the page. Back presses go to WebView history for third-party pages, or are passed to the
 * page's returnBackHandler.
 */
package com.lorlenor.android.owner.ui.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.XMDDContext;
import com.lorlenor.android.owner.entity.JsModalInfoEntity;
import com.lorlenor.android.owner.entity.JsShareInfoEntity;
import com.lorlenor.android.owner.http.JsonHttpResponseHandler;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.common.KeyHelper;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.ui.common.UIHelper;
import com.lorlenor.android.owner.ui.widget.easyimage.DefaultCallback;
import com.lorlenor.android.owner.ui.widget.easyimage.EasyImage;
import com.lorlenor.android.owner.ui.widget.jsbridge.BridgeHandler;
import com.lorlenor.android.owner.ui.widget.jsbridge.BridgeWebView;
import com.lorlenor.android.owner.ui.widget.jsbridge.CallBackFunction;
import com.lorlenor.android.owner.utils.Base64;
import com.lorlenor.android.owner.utils.NetworkUtil;
import com.lorlenor.android.owner.utils.StringUtils;
import com.lorlenor.android.owner.utils.Thumbnails;
import com.lorlenor.android.owner.utils.ViewUtil;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tonpeUtils.SafeAsyncTask;

/**
 * 带有第三方库 JsBridge 的 webView
 *
 */
public class BaseJsBridgeWebViewActivity extends BaseShareActivity {

    private static final String TAG = BaseJsBridgeWebViewActivity.class.getSimpleName();
    // 只有应用服务器自己的页面可以拿到 token
    private static final String OWN_HOST = Uri.parse(HTTPServer.BASE_URL).getHost();

    private ViewGroup mRootLayout;
    private BridgeWebView mWebView;
    /**
     * Launch URL from the intent or saved state. It is written back in onSaveInstanceState, and
     * the empty panel reloads it, not the page the user navigated to.
     */
    private String mUrl;
    /**
     * Replaced on every page start. getUserToken compares its host with the host of
     * HTTPServer.BASE_URL before releasing the token.
     */
    private String mPageUrl; // 当前加载的页面
    /**
     * Set by the barNavBtn handler and sent back to the page as triggerId when the right-hand
     * button is tapped.
     */
    private String mTriggerIdForRight;
    private JsShareInfoEntity mShareInfo = null;   // 分享信息
    private JsModalInfoEntity mModalInfo = null; // 弹窗信息
    /**
     * Last request from selectSingleImage. onImagePicked clones it, so a later request cannot
     * change the info an upload in progress uses.
     */
    private ImageInfo mImageInfo = null; // 图片信息
    /**
     * Reset to true on every page start, so only a page that calls thirdPartyPageNotify after
     * loading gets its own back handling.
     */
    private boolean isThirdPartyPage = true;//是否为第三方页面 true是
    /**
     * Keeps the last isFirstPage reply. If a reply cannot be parsed, the previous value decides,
     * and the first value true means finish.
     */
    private boolean isJsFirstPage = true;//js页面是否为第一个页面
    /**
     * Ends with a path separator, so getThumbnailOptions can add a file name to it directly.
     */
    private String mCacheRootPath; // 缓存路径
    private boolean mIsFromGift = false;
    private PicassoBitmap mShareTarget; // Picasso 只弱引用 Target，需持有

    private ProgressBar mBar;
    private TextView mBackTv;
    private TextView mTitle;
    private View mEmptyView;

    /**
     * The same key is read from the launch intent and from the saved state bundle.
     */
    public static final String EXTRA_URL_PATH = "extra_url_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtrasBundle(savedInstanceState);
        // getExtrasBundle calls finish when it gets no bundle, and this check then skips all view
        // and WebView setup.
        if (!isFinishing()) {
            setContentView(R.layout.activity_jsbridge_webview);
            initView();
            initViewData();
            initQQResponse();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the launch URL survives recreation. A restored activity reloads it, not the page
        // shown last.
        outState.putString(EXTRA_URL_PATH, mUrl);
    }

    /**
     * 数据获取
     *
     * @param savedInstanceState
     */
    private void getExtrasBundle(Bundle savedInstanceState) {
        // Saved state wins over intent extras. If both are missing, the user sees a toast and the
        // activity finishes before the cache path is set.
        Bundle bundle = null;
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            mUrl = bundle.getString(EXTRA_URL_PATH);
            mCacheRootPath = XMDDApplication.getInstance().getDiskCacheDir("Thumbnail").getAbsolutePath() + File.separator;
        } else {
            ToastHelper.showShort("数据出现异常");
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy is called on it. This runs before
        // super.onDestroy.
        if (mWebView != null) {
            //销毁 webview 的缓存
            mRootLayout.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 上一步
     */
    @Override
    public void onBackPressed() {
        // The hardware back key and the top back button both go through onBackHandler, so they
        // behave the same.
        onBackHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage turns the camera or gallery result started by showImageSelectPopWindow into
        // the picked file, or into an error callback.
        EasyImage.handleActivityResult(requestCode, resultCode, data, BaseJsBridgeWebViewActivity.this, new DefaultCallback() {
            /**
             * 选择或拍摄照片出错时回调
             *
             * @param e          That Exception
             * @param imageSource The Source whe it was called
             */
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource imageSource) {
                ToastHelper.showShort("无法获取照片！");
                com.lorlenor.android.owner.utils.JtangLog.Log.e(TAG, Log.getStackTraceString(e));
            }

            @Override
            public void onImagePicked(final File imagesFile, EasyImage.ImageSource source) {
                // With no pending request the picked file is ignored. If there is one, a copy of
                // the request is uploaded, and a failed clone reports a failure to the page using
                // the original imgId.
                if (mImageInfo != null) {
                    try {
                        uploadImage(mImageInfo.clone(), imagesFile.getPath());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        singleImageBack(null, null, mImageInfo.imgId);
                    }
                }
            }
        });
    }

    /**
     * 初始化布局
     */
    private void initView() {
        mRootLayout = (ViewGroup) findViewById(R.id.root_layout);
        mBackTv = (TextView) findViewById(R.id.top_back_tv);
        // The right-hand button area starts invisible. Only the setOptionMenu or barNavBtn
        // handlers make it visible.
        findViewById(R.id.top_ll).setVisibility(View.INVISIBLE);//默认隐藏右边按钮
        //返回按钮
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackHandler();
            }
        });
        mTitle = (TextView) findViewById(R.id.top_title);
        mTitle.setText("加载中...");
        //空白页面
        mEmptyView = findViewById(R.id.empty_panel);
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry does nothing while offline. The panel stays visible and can be tapped
                // again.
                if (NetworkUtil.isNetAvailable(BaseJsBridgeWebViewActivity.this)) {//当网络可用时
                    mBar.setVisibility(View.VISIBLE);
                    mTitle.setText("加载中...");
                    mEmptyView.setVisibility(View.GONE);
                    // Retry restarts from the launch URL, not from the page that failed.
                    mWebView.loadUrl(mUrl);
                }
            }
        });
        mWebView = (BridgeWebView) findViewById(R.id.activity_web_wv);
        mBar = (ProgressBar) findViewById(R.id.web_progressbar);
        mBar.setVisibility(View.VISIBLE);
        mBar.setMax(100);
        mBar.setProgress(0);
        // The close text is hidden until a back step happens, either through WebView history or
        // because the page says it is not its first page.
        showClose(false);
    }

    /**
     * 右上角分享按钮
     *
     * @param isShow
     */
    private void disPlayRightShareOptionMenu(boolean isShow, boolean needLogin) {
        // top_ll is shared with disPlayRightMenu. Whichever of the two ran last sets its label and
        // click listener, and needLogin does not change what is shown.
        if (isShow) {
            findViewById(R.id.top_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.top_other).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.top_other)).setText("分享");
            findViewById(R.id.top_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getShareParamHandler();
                }
            });
        } else {
            findViewById(R.id.top_ll).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 数据加载
     */
    private void initViewData() {
        // The listener drives the progress bar, the title and the error panel, and intercepts the
        // app's own URL scheme.
        mWebView.setBridgeWebViewLoadingListener(new BridgeWebView.BridgeWebViewLoadingListener() {
            @Override
            public void jsBridgeOnPageStarted(WebView view, String url, Bitmap favicon) {
                //开始加载数据
                mBar.setVisibility(View.VISIBLE);
                mBar.setProgress(0);
                // Each new page is treated as third-party again until it says otherwise through
                // thirdPartyPageNotify.
                mPageUrl = url;
                //第三方页面初始化
                isThirdPartyPage = true;
            }

            @Override
            public void jsBridgeOnPageFinished(WebView view, String url) {
                mBar.setVisibility(View.GONE);
                // An error can arrive before the page finishes. While the empty panel is showing,
                // the error state is kept instead of showing the page title.
                if (mEmptyView.getVisibility() != View.VISIBLE) {
                    mTitle.setText(mWebView.getTitle());
                    mWebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void jsBridgeOnReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The title is cleared and the WebView is hidden, so the tappable empty panel
                // replaces the content.
                mTitle.setText("");
                mWebView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean jsBridgeOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("xmdd.owner://")) {
                    String commandString = (mIsFromGift == true) ? url + "&finish=true" : url;
                    com.lorlenor.android.owner.utils.XMDDCMDUtils.handleProtocol(BaseJsBridgeWebViewActivity.this, commandString);
                    return true;
                }
                return false;
            }
        });

        // Progress values from 0 to 100 match the bar's max, which is set to 100 in initView.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "onProgressChanged: " + newProgress);
                mBar.setProgress(newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                com.lorlenor.android.owner.utils.JtangLog.Log.d("Console", cm.message() + " line:" + cm.lineNumber());
                // Returning true marks the message as handled after it is written to the app log.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The page's alert is answered at once by cancel, and the message is shown as a
                // toast. Returning true stops the WebView from showing its own alert dialog.
                result.cancel();
                Toast.makeText(BaseJsBridgeWebViewActivity.this, message, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        mWebView.requestFocus();
        mWebView.loadUrl(mUrl);
        registerJavascriptBridgeHandler();
    }

    /**
     * Called from the right-hand button set up by barNavBtn. It sends {"triggerId": ...} to the
     * page's barNavBtnHandler and ignores the reply.
     */
    private void barNavBtnHandler(){
        // With no trigger id (never set, or empty), nothing is sent to the page and only a log
        // line is written.
        if (!StringUtils.isEmpty(mTriggerIdForRight)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("triggerId", mTriggerIdForRight);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String tmp = jsonObject.toString();
            com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "barNavBtnHandler data: " + tmp);
            mWebView.callHandler("barNavBtnHandler", tmp, new CallBackFunction() {
                @Override
                public void onCallBack(String s) {

                }
            });
        }else{
            com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "mTriggerId: " + mTriggerIdForRight);
        }

    }



    /**
     * 注册js桥接方法
     */
    private void registerJavascriptBridgeHandler() {
        //jsbridge 注册handler
        mWebView.registerHandler("getUserToken", new BridgeHandler() {
            // The page's input data is only logged. The reply is always a JSON object with "token"
            // and an empty "phone".
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                com.lorlenor.android.owner.utils.JtangLog.Log.i(TAG, "handler = getUserToken, data from web = " + s);
                JSONObject jsonObject = new JSONObject();
                try {
                    // The token is sent only when the current page's host equals the server host.
                    // A null page URL or any other host gets "", so a third-party page loaded here
                    // never receives it.
                    jsonObject.put("token", mPageUrl != null && OWN_HOST.equals(Uri.parse(mPageUrl).getHost()) ? XMDDContext.getInstance().getmOwnerInfo().getmToken() : "");
                    jsonObject.put("phone", "");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                String data = jsonObject.toString();
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "getUserToken send data");
                callBackFunction.onCallBack(data);
            }
        });

        //设置右上角分享按钮
        mWebView.registerHandler("setOptionMenu",new BridgeHandler() {
            // Expects a JSON array such as ["1","10"]: first element "1" shows the share button,
            // and "10" as the second element sets needLogin.
            @Override
            public void handler(String data, CallBackFunction function) {
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "registerHandler setOptionMenu data: " + data);
                JSONArray jsonArray = null;
                String str = "";
                boolean needLogin = false;
                try {
                    // Non-JSON input leaves jsonArray null, and the button is hidden. An empty
                    // array throws on getString(0) and is caught the same way.
                    jsonArray = new JSONArray(data);
                    str = jsonArray.getString(0);
                    if (jsonArray.length() > 1 && jsonArray.getString(1).equals("10")) {//如果请求需要登录
                        needLogin = true;
                    }
                } catch (JSONException e) {
                    //传过来的字符串不是Json格式时忽略
                }
                // Any first element other than "1", for example "0", hides the button.
                if (jsonArray != null && jsonArray.length() > 0 && "1".equals(str)) {//能分享
                    disPlayRightShareOptionMenu(true, needLogin);
                } else {
                    disPlayRightShareOptionMenu(false, needLogin);
                }
                // The page is always answered with null, whether the button ends up shown or
                // hidden.
                function.onCallBack(null);
            }
        });

        //获取网络状态
        mWebView.registerHandler("callForNetworkState", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "callForNetworkState data: " + s);
                // NetworkUtil's type is remapped for the page: 1 becomes 2, 0 becomes 1, any
                // negative becomes 0, and other values pass through unchanged. For example, a type
                // of 1 is sent as {"state":"2"}.
                int network = NetworkUtil.getNetType(BaseJsBridgeWebViewActivity.this);
                //网络类型1转为2，0转为1，无网络（负值）转为0
                if (network == 1) {
                    network = 2;
                } else if (network == 0) {
                    network = 1;
                } else if (network < 0) {
                    network = 0;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    // The state is sent as a string, not a number.
                    jsonObject.put("state", "" + network);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = jsonObject.toString();
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "callForNetworkState send data: " + data);
                callBackFunction.onCallBack(data);
            }
        });

        // 拨打电话
        mWebView.registerHandler("getPhoneCall",new BridgeHandler(){

            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "getPhoneCall data: " + s);
                // Expects {"phoneNum": ...}. The same number is used in the dialog text and as the
                // number to call. A parse error skips the dialog, but the callback still runs.
                try {
                        JSONObject jsonObject = new JSONObject(s);
                        UIHelper.callPhoneWindow(BaseJsBridgeWebViewActivity.this,"拨打电话", "拨打电话："+jsonObject.getString("phoneNum"),jsonObject.getString("phoneNum"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBackFunction.onCallBack(null);
            }
        });
        //图片上传注册
        mWebView.registerHandler("selectSingleImage", new BridgeHandler() {
            // Expects imgId, type, width, height and uploadUrl. A missing or badly typed key
            // throws before mImageInfo is set, so the previous request is kept.
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "selectSingleImage uploadSingleImage data: " + s);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    ImageInfo jsUploadSingleImageEntity = new ImageInfo();
                    jsUploadSingleImageEntity.imgId = jsonObject.getString("imgId");
                    jsUploadSingleImageEntity.type = jsonObject.getString("type");
                    jsUploadSingleImageEntity.width = jsonObject.getInt("width");
                    jsUploadSingleImageEntity.height = jsonObject.getInt("height");
                    jsUploadSingleImageEntity.uploadUrl = jsonObject.getString("uploadUrl");
                    mImageInfo = jsUploadSingleImageEntity;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The chooser opens once the JSON parses, even if a later key was missing. In that
                // case the older mImageInfo is the one uploaded.
                if (jsonObject != null) {
                    showImageSelectPopWindow();
                }
                // The page gets null at once. The upload result comes later through
                // singleImageBefore and singleImageBack.
                callBackFunction.onCallBack(null);
            }
        });

        mWebView.registerHandler("thirdPartyPageNotify", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Boolean.valueOf gives true only for "true", in any letter case. Any other
                    // string marks the page as not third-party, so back presses go to the page's
                    // returnBackHandler. No reply is sent to the page.
                    isThirdPartyPage = Boolean.valueOf(jsonObject.getString("isThirdPartyPage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //分享
        mWebView.registerHandler("callShareAction", new BridgeHandler() {
            // Same flow as tapping the share button. The page's input is ignored and no reply is
            // sent.
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                getShareParamHandler();
            }
        });

        //添加右侧按钮
        mWebView.registerHandler("barNavBtn", new BridgeHandler() {
            // Expects triggerId, title and type. The id is stored before the other keys are read,
            // so it is kept even when title or type is missing.
            @Override
            public void handler(String data, CallBackFunction function) {
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "barNavBtn onCallBack: " + data);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    mTriggerIdForRight = jsonObject.getString("triggerId");
                    String title = jsonObject.getString("title");
                    String type = jsonObject.getString("type");
                    // The button is shown only for type "0" with a non-empty title. Any other type
                    // hides top_ll, which also hides a share button set there earlier.
                    disPlayRightMenu(type.equals("0") && !StringUtils.isEmpty(title), title);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //打开指定链接
        mWebView.registerHandler("openView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "openView onCallBack: " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    // Opens the URL in a new activity started through UIHelper. This page stays on
                    // the back stack, and no reply is sent.
                    UIHelper.showJsBridgeWebViewActivity(BaseJsBridgeWebViewActivity.this, url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //二次确认Dialog
        mWebView.registerHandler("modal", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "modal onCallBack: " + data);
                // Gson maps the page's JSON onto JsModalInfoEntity. A null result, for example
                // from a null input, shows no dialog.
                mModalInfo = new Gson().fromJson(data, JsModalInfoEntity.class);
                if (mModalInfo != null){
                    showModalDialog();
                }

            }
        });
    }

    /**
     * 显示确认弹窗
     */
    private void showModalDialog() {
        if (mModalInfo != null){
            // A button's value indexes this array: 0 is negative, 1 is positive, 2 is neutral, 3
            // is positive. Values outside 0 to 3 throw. Because 1 and 3 share the positive slot,
            // the later of the two in the list takes it.
            int[] buttonId = new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,DialogInterface.BUTTON_POSITIVE};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(mModalInfo.getTitle());
            builder.setMessage(mModalInfo.getText());
            final AlertDialog dialog= builder.create();
            for (final JsModalInfoEntity.Buttons button:mModalInfo.buttons){
                // Each click sends that button's own value back, not the slot index, so a button
                // with value 3 reports 3.
                dialog.setButton(buttonId[button.getValue()], button.getText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        modalHandler(button.getValue());
                    }
                });
            }
            dialog.show();
        }
    }

    /**
     * The other user of top_ll. The click listener set here replaces any share listener, and the
     * reverse is also true.
     */
    private void disPlayRightMenu(boolean isShow,String title){
        if (isShow) {
            findViewById(R.id.top_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.top_other).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.top_other)).setText(title);
            findViewById(R.id.top_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    barNavBtnHandler();
                }
            });
        } else {
            findViewById(R.id.top_ll).setVisibility(View.INVISIBLE);
        }
    }

    /**
     *
     * @param buttonIndex
     *          Dialog按钮序号
     */
    private void modalHandler(int buttonIndex){
        // Sends {"value": n, "modalId": ...} to the page's modalHandler, taking the id from
        // whichever modal info was parsed last.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("value",buttonIndex);
            jsonObject.put("modalId",mModalInfo.getModalId());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String tmp = jsonObject.toString();
        com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "modalHandler data: " + tmp);
        mWebView.callHandler("modalHandler", tmp, new CallBackFunction() {
            @Override
            public void onCallBack(String s) {

            }
        });
    }

    /**
     * 返回键处理
     */
    private void onBackHandler() {
        // Third-party pages use WebView history. Pages that declared themselves through
        // thirdPartyPageNotify decide for themselves through callBack.
        if (isThirdPartyPage) {//当是第三方页面时
            // With history, the page goes back one step and a close control appears, so the user
            // can still leave in one tap. With no history, the activity finishes.
            if (mWebView.canGoBack()) {//当第三方页面有上一页时
                mWebView.goBack();
                showClose(true);//显示关闭按钮
            } else {
                finishActivity(true);
            }
        } else {
            callBack();
        }
    }

    /**
     * 通知js返回，根据是否为第一个页面决定关闭或显示关闭按钮
     *
     */
    private void callBack() {
        // Asks the page's returnBackHandler, which is expected to reply with {"isFirstPage": true
        // or false}.
        mWebView.callHandler("returnBackHandler", null, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Null or malformed replies throw here. The finally block then acts on the
                    // previous value of isJsFirstPage.
                    isJsFirstPage = jsonObject.getBoolean("isFirstPage");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } finally {
                    //结束当前页面
                    if (isJsFirstPage) {
                        // A first page closes the activity. Otherwise the page has gone back on
                        // its own, and only the close control is shown.
                        finishActivity(true);
                    } else {
                        showClose(true);
                    }
                }
            }
        });
    }

    /**
     * 显示或隐藏关闭按钮
     */
    private void showClose(boolean isShow) {
        // The close control finishes the activity directly, skipping both WebView history and the
        // page's back handler.
        if (isShow) {
            mBackTv.setVisibility(View.VISIBLE);
            mBackTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishActivity(true);
                }
            });
        } else {
            mBackTv.setVisibility(View.GONE);
        }
    }

    /**
     * 结束当前页面
     *
     */
    private void finishActivity(boolean isFinish) {
        // Every call shown here passes true, so each one finishes the activity.
        if (isFinish) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 调用js方法  图片上传开始前
     */
    private void singleImageBefore(String imgId) {
        // Sends {"imgId": ...} so the page can show that an upload has started. It runs before the
        // thumbnail task starts.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imgId", imgId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = jsonObject.toString();
        com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "singleImageBefore send data: " + data);
        // The page's reply is only logged.
        mWebView.callHandler("singleImageBefore", data, new CallBackFunction() {
            @Override
            public void onCallBack(String s) {
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "singleImageBefore onCallBack");
            }
        });
    }

    /**
     * 调用js方法 图片上传结束后
     *
     * @param imageUrl
     * @param imgId
     */
    private void singleImageBack(final String imageCodeStr, String imageUrl, String imgId) {
        // Reports the end of an upload. Failures pass null, so imageCodeStr becomes "" and
        // imageUrl is null. The imgId tells the page which image the result belongs to.
        JSONObject jsonObject = new JSONObject();
        try {
            // The page gets a ready-to-use data URL, for example "data:image/jpeg;base64,...". The
            // prefix is added only when there is content.
            jsonObject.put("imageCodeStr", imageCodeStr == null ? "" : "data:image/jpeg;base64," + imageCodeStr);
            jsonObject.put("imageUrl", imageUrl);
            jsonObject.put("imgId", imgId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final String data = jsonObject.toString();
        com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "singleImageBack send data: " + data);
        // post queues the bridge call on the view's UI thread, so it works whichever thread the
        // upload callback runs on.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.callHandler("singleImageBack", data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String s) {
                        com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "singleImageBack onCallBack");
                    }
                });
            }
        });

    }

    /**
     * 调用js方法 获取分享参数
     */
    private void getShareParamHandler() {
        // The HUD stays up until the page answers getShareParamHandler. If the page never answers,
        // it is not dismissed here.
        showHUD("分享信息拉取中", true);
        mWebView.callHandler("getShareParamHandler", null, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                dismissHUD();
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "getShareParamHandler onCallBack: " + data);
                // The reply is kept in mShareInfo, which onShareOnClickListener reads when a share
                // target is chosen.
                mShareInfo = new Gson().fromJson(data, JsShareInfoEntity.class);
                if (mShareInfo != null) {
                    if (!TextUtils.isEmpty(mShareInfo.imgUrl) && mShareInfo.imgUrl.startsWith("http://")) {
                        Picasso.with(BaseJsBridgeWebViewActivity.this).load(ViewUtil.getImagePathWith128x128(mShareInfo.imgUrl)).fetch();
                    }
                    if (!TextUtils.isEmpty(mShareInfo.imgUrlWb) && mShareInfo.imgUrlWb.startsWith("http://")) {
                        Picasso.with(BaseJsBridgeWebViewActivity.this).load(mShareInfo.imgUrlWb).fetch();
                    }
                    // The dialog is built from the button list the page supplied.
                    showShareDialog(mShareInfo.getButtons());
                }
            }
        });
    }

    /**
     * Picasso 自定义图片加载监听
     *
     */
    public class PicassoBitmap implements com.squareup.picasso.Target {

        /**
         * Empty defaults, so an anonymous subclass only has to override the callback it needs.
         */
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

        }

        public void onBitmapFailed(Drawable errorDrawable) {

        }

        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    /**
     * 图片分享
     */
    @Override
    public void onShareOnClickListener(View view, int shareType) {
        // Without share info from a getShareParamHandler reply, taps do nothing.
        if (mShareInfo != null) {
            switch (shareType) {
                case KeyHelper.AppShareTypeKey.SHARE_2_WECHAT:
                    //微信分享
                    if (TextUtils.isEmpty(mShareInfo.imgUrl)) {
                        shareWeChat(mShareInfo.title, mShareInfo.desc, mShareInfo.linkUrl, null, R.drawable.ic_launcher_xmdd_owner);
                    } else {
                        // With no image, SHARE_2_WECHAT shares with the launcher icon. Otherwise
                        // the 128x128 image is loaded first, and the share starts only when it
                        // arrives. A failed load shares nothing.
                        Picasso.with(BaseJsBridgeWebViewActivity.this).load(ViewUtil.getImagePathWith128x128(mShareInfo.imgUrl)).into(mShareTarget = new PicassoBitmap() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // copy(..., true) makes a separate mutable bitmap, so whatever
                                // shareWeChat does with it leaves the bitmap Picasso handed over
                                // untouched.
                                Bitmap thumbnail = bitmap.copy(bitmap.getConfig(), true);
                                shareWeChat(mShareInfo.title, mShareInfo.desc, mShareInfo.linkUrl, thumbnail, R.drawable.ic_launcher_xmdd_owner);
                            }
                        });
                    }
                    break;
                case KeyHelper.AppShareTypeKey.SHARE_2_QQ:
                    //QQ分享链接
                    shareQQ(mShareInfo.title, mShareInfo.desc, mShareInfo.linkUrl, mShareInfo.imgUrl);
                    break;
                default:
                    break;
            }
        }
    }

    /***************************分享相关********************************************/

    private void initQQResponse() {
        // Assigns the inherited listener with empty callbacks, so completion, errors and cancels
        // from that share path are ignored here.
        mQQIUiListener = new IUiListener() {

            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        };
    }

    /*****************************************************************************/

    /*************图片上传代理方法在upLoadImage方法中******************/

    public void showImageSelectPopWindow() {
        // Item 0 takes a photo and item 1 opens the gallery. Either result comes back through
        // onActivityResult and EasyImage.
        new AlertDialog.Builder(this).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        com.lorlenor.android.owner.utils.ImageSelectUtils.doTakePhoto(BaseJsBridgeWebViewActivity.this);
                        break;
                    case 1:
                        com.lorlenor.android.owner.utils.ImageSelectUtils.doPickPhotoFromGallery(BaseJsBridgeWebViewActivity.this);
                        break;
                }
            }
        }).show();
    }

    /**
     * 圖片上傳參數
     */
    class ImageInfo implements Cloneable {

        /**
         * Passed back in every callback, so the page can match results to the image slot it asked
         * about.
         */
        public String imgId;

        public String type;

        public int width;

        public int height;

        public String uploadUrl;

        /**
         * Shallow copy. All fields are Strings or ints, so the copy stays independent once the
         * original is reassigned.
         */
        protected ImageInfo clone() throws CloneNotSupportedException {
            return (ImageInfo) super.clone();
        }
    }

    /**
     * 圖片上傳
     * @param imageInfo
     *          圖片信息
     * @param path
     *          選中或者拍照圖片路徑
     */
    private void uploadImage(final ImageInfo imageInfo, final String path) {
        // The page is told the upload started before any file work, so even a failed upload shows
        // a before and an after.
        singleImageBefore(imageInfo.imgId);
        SafeAsyncTask<String> upLoadImageTask = new SafeAsyncTask<String>() {

            // Runs off the UI thread. It tries to write a smaller thumbnail and falls back to the
            // original path if that throws.
            public String call() throws Exception {
                String thumbnailPath = path;
                try {
                    Thumbnails.Options tOptions = ViewUtil.getThumbnailOptions(path);
                    Thumbnails.thumbnail(tOptions);
                    // The returned path is the file that gets uploaded.
                    thumbnailPath = tOptions.targetPath;
                } catch (Exception e) {
                    ToastHelper.showShort("生成缩略图失败了！");
                    com.lorlenor.android.owner.utils.JtangLog.Log.e(TAG, Log.getStackTraceString(e));
                }
                return thumbnailPath;
            }

            @Override
            protected void onSuccess(String thumbnailPath) throws Exception {
                // The thumbnail, if made, is uploaded. The original path is still passed so the
                // preview sent to the page can be built from it.
                super.onSuccess(thumbnailPath);
                fileUpLoad(imageInfo, thumbnailPath, path);
            }

            @Override
            protected void onThrowable(Throwable t) throws RuntimeException {
                super.onThrowable(t);
                // If the task itself fails, the original file is uploaded instead.
                fileUpLoad(imageInfo, path, path);
            }
        };

        // 上傳文件
        upLoadImageTask.execute();
    }

    /*
     * 进行上传操作
     */
    private void fileUpLoad(final ImageInfo imageInfo, String thumbnailPath, final String path) {
        // 进行文件上传
        HTTPServer.FileUpload(thumbnailPath, imageInfo.uploadUrl, imageInfo.type, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "start uploading Image failure");
                // Both failure callbacks report a null result with the same imgId, so the page's
                // pending image is always settled.
                singleImageBack(null, null, imageInfo.imgId);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "start uploading Image failure");
                singleImageBack(null, null, imageInfo.imgId);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "start uploading Image success");
                com.lorlenor.android.owner.utils.JtangLog.Log.d(TAG, "response: " + response.toString());
                // A successful HTTP response still needs "rc" equal to 0. Any other code is
                // reported to the page as a failure.
                try {//判断是否上传成功
                    // A response with no "rc" or no "url" throws here and is only logged, so the
                    // page gets no singleImageBack for that upload.
                    int resultCode = response.getInt("rc");
                    if (resultCode == 0) {
                        Thumbnails.Options imageOpt = getThumbnailOptions(imageInfo, path);
                        JSONArray jsonArray = response.getJSONArray("url");
                        // The first entry of the "url" array is the uploaded image's address
                        // returned to the page.
                        imageOpt.url = jsonArray.getString(0);
                        //获取并缩放图片
                        try {
                            String encodeStr = null;
                            // The preview is resized only when the page asked for positive width
                            // and height and a new cache file could be created. For example, width
                            // 0 skips resizing, and the whole original is encoded.
                            if (imageOpt.width > 0 && imageOpt.height > 0 && (new File(imageOpt.targetPath)).createNewFile()) {
                                Thumbnails.thumbnail(imageOpt);
                                encodeStr = Base64.encodeFile(imageOpt.targetPath);
                            } else {
                                // The original picked file is encoded, not the uploaded thumbnail.
                                encodeStr = Base64.encodeFile(path);
                            }
                            // Reports both the Base64 preview and the server URL for this imgId.
                            singleImageBack(encodeStr, imageOpt.url, imageInfo.imgId);
                        } catch (Exception e) {
                            com.lorlenor.android.owner.utils.JtangLog.Log.e(TAG, "未知错误：" + e.getMessage());
                            // Any error while resizing or encoding is reported as a failure, even
                            // though the upload itself succeeded.
                            singleImageBack(null, null, imageInfo.imgId);
                        }
                    } else {
                        singleImageBack(null, null, imageInfo.imgId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 生成缩略图参数
     * @param imageInfo
     * @param imagesPath
     * @return
     */
    private Thumbnails.Options getThumbnailOptions(ImageInfo imageInfo, String imagesPath) {
        Thumbnails.Options imageOpt = new Thumbnails.Options();
        imageOpt.sourcePath = imagesPath;
        // A random UUID name keeps concurrent uploads from writing the same cache file, for
        // example mCacheRootPath plus a UUID string and ".jpg".
        String thumbnailName = UUID.randomUUID().toString() + ".jpg";
        imageOpt.targetPath = mCacheRootPath + thumbnailName;
        // The size the page requested is copied as is. Values of zero or less make fileUpLoad
        // encode the original without resizing.
        imageOpt.width = imageInfo.width;
        imageOpt.height = imageInfo.height;
        return imageOpt;
    }

}
