package com.lorlenor.android.owner.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorlenor.android.owner.ui.common.UIHelper;
import com.lorlenor.android.owner.ui.login.LoginActivity;
import com.lorlenor.android.owner.utils.JtangLog.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class XMDDCMDUtils {

    private static final String TAG = XMDDCMDUtils.class.getSimpleName();

    public static final String XMDD_OVERRIDE_SCHEMA = "xmdd.owner://";

    public static void handleProtocol(Activity activity, String text) {
        Log.d(TAG, "handleProtocol " + text);

        Uri uri = Uri.parse(text);

        // Opaque or relative strings, such as "tel:123" or "home", are dropped before any screen
        // opens.
        if (uri == null || !uri.isHierarchical() || !uri.isAbsolute()) {
            Log.e(TAG, "uri 解析失败！");
            return;
        }

        if (null == activity) {
            Log.e(TAG, "handleProtocol: " + "activity is null");
            return;
        }

        // Plain prefix test on the raw text, so case matters; strings failing it fall to the
        // web-or-login branch.
        if (text.startsWith(XMDD_OVERRIDE_SCHEMA)) {
            Map<String, String> qm = parseQuery(uri);
            String t;

            if (null == qm) {
                return;
            }
            t = qm.get("t");

            if (TextUtils.isEmpty(t)) {
                Log.e(TAG, "未发现命令！" + text);
                return;
            }

            if ("o".equals(t)) {
                int orderID = -1;
                try {
                    orderID = Integer.parseInt(qm.get("id"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (orderID != -1) {
                    UIHelper.showOrderDetailInfoActivity(activity, orderID);
                }
            } else if ("wa".equals(t)) {
                // wa and w open the same cash record screen, differing only in the boolean passed.
                UIHelper.showShopCashRecordActivity(activity, true);
            } else if ("msg".equals(t)) {
                UIHelper.showShopNoticeActivity(activity);
            } else if ("w".equals(t)) {
                UIHelper.showShopCashRecordActivity(activity, false);
            } else if ("shop".equals(t)) {
                UIHelper.showShopInfoManageActivity(activity);
            } else if ("v".equals(t)) {
                UIHelper.showSuspendActivity(activity);
            }
        } else {
            // The prefix match also takes https addresses, which open the JS bridge web view.
            if (text.startsWith("http")) {
                UIHelper.showJsBridgeWebViewActivity(activity, text);
            } else {
                // Any other absolute hierarchical address goes to login; CLEAR_TOP with SINGLE_TOP
                // finishes activities above an existing LoginActivity and reuses it rather than
                // starting a second one.
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        }
    }

    public static void JumpToPushActivity(Activity activity, String actionUrl) {

        URI uri = null;

        // A null or malformed actionUrl makes the constructor throw; the catch leaves uri null and
        // the method returns quietly.
        try {
            uri = new URI(actionUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            return;
        }
        Log.d("XMDDHome", uri.toString());

        if (!TextUtils.isEmpty(uri.getScheme()) && uri.getScheme().equals("xmdd.owner")) {
            if (!TextUtils.isEmpty(uri.getHost()) && uri.getHost().equals("j")) {
                // getQuery returns the decoded query and the checks below use contains, so order
                // matters: "t=wa" is tested before "t=w" because it also contains "t=w".
                String query = uri.getQuery();

                // ------  订单相关push  ------
                if (!TextUtils.isEmpty(query) && query.contains("t=o")) {
                    // The id must follow another parameter: "t=o&id=15&x=1" yields "15", while a
                    // query starting with "id=" has no "&id=" and opens nothing.
                    int idIndex = query.indexOf("&id=");
                    if (idIndex != -1) {
                        String idStr = query.substring(idIndex + 4).split("&")[0];
                        Log.d("XMDDHome", "1 id: " + idStr);
                        int id = -1;
                        try {
                            id = Integer.parseInt(idStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        Log.d("XMDDHome", "2 id: " + id);

                        if (id != -1 && null != activity) {
                            UIHelper.showOrderDetailInfoActivity(activity, id); //订单详情
                        }
                    }
                }

//                ------  提现相关push  ------
                else if (!TextUtils.isEmpty(query) && query.contains("t=wa")) { //提现
                    if (null != activity) {
                        UIHelper.showShopCashRecordActivity(activity, true);
                    }
                }

                //                ------  消息相关push  ------
                else if (!TextUtils.isEmpty(query) && query.contains("t=msg")) {
                    if (null != activity) {
                        UIHelper.showShopNoticeActivity(activity);
                    }
                }

                //                ------  白条相关push  ------
                else if (!TextUtils.isEmpty(query) && query.contains("t=w")) { //我的白条
                    if (null != activity) {
                        UIHelper.showShopCashRecordActivity(activity, false);
                    }
                }

            }

        } else if (!TextUtils.isEmpty(uri.getScheme()) && uri.getScheme().equals("http")) {
            // Only the exact scheme http reaches the plain web view here; https and other schemes
            // do nothing.
            if (null != activity) {
                UIHelper.showWebViewActivity(activity, uri.toString());
            }
        }
    }

    /**
     * Splits the raw encoded query on & and each part at its first =, so values stay
     * percent-encoded and may contain =. A part without = maps to null and a repeated key keeps
     * its last value: "t=o&id=15&flag" gives t to o, id to 15 and flag to null.
     */
    private static Map<String, String> parseQuery(Uri uri) {
        String encodedQuery;
        if (null == uri) {
            return null;
        }

        encodedQuery = uri.getEncodedQuery();

        if (TextUtils.isEmpty(encodedQuery)) {
            return null;
        }

        String[] querys = encodedQuery.split("&");

        Map<String, String> params = new HashMap<String, String>();

        for (String s : querys) {
            int pos = s.indexOf("=");
            if (pos != -1) {
                params.put(s.substring(0, pos), s.substring(pos + 1));
            } else {
                params.put(s, null);
            }
        }
        return params;
    }
}
