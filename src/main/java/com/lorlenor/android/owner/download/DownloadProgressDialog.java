/*
 * Shows a non-cancelable progress dialog for an update download and exits the app when the
 * download ends or is cancelled, unless the caller allowed going back. onActivityCreated starts
 * DownloadService with the url, version and md5 from the fragment's arguments and then registers a
 * receiver for three broadcast actions; onDestroy unregisters it. A started broadcast resets the
 * bar to 0%, an update broadcast sets it to the reported percentage, and a stopped broadcast
 * dismisses the dialog, offering a retry prompt on failure or going on to the possible exit on
 * success.
 */
package com.lorlenor.android.owner.download;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDAppManager;
import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.utils.JtangLog.Log;
import com.umeng.analytics.MobclickAgent;

public class DownloadProgressDialog extends DialogFragment {

    /**
     * Boolean argument read on the cancel button, on giving up in the retry prompt, and on
     * success; when absent or false, each of those paths calls appExit.
     */
    public static final String IS_CAN_BACK = "isCanBack";

    /**
     * Actions the receiver listens for; senders must broadcast these exact strings for progress to
     * show.
     */
    public static final String ACTION_STARTED = "com.lorlenor.o2o.xmdd.update.STARTED";
    public static final String ACTION_UPDATE = "com.lorlenor.o2o.xmdd.update.UPDATE";
    public static final String ACTION_STOPPED = "com.lorlenor.o2o.xmdd.update.STOPPED";

    private ProgressBar mProgress;
    private TextView mProgressTV;

    /**
     * Null until initBroadcast runs; onDestroy unregisters it only when set.
     */
    BroadcastReceiver mReceiver;

    protected static final String TAG = DownloadProgressDialog.class.getSimpleName();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //获取对话框的view
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.update_progress_dialog, null);
        // Kept in fields so the receiver can update them; it checks both for null before use.
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        mProgressTV = (TextView) v.findViewById(R.id.progress_tv);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.downloading)
                .setView(v)
                .setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        stopDownload();
                        // getArguments() is used without a null check here and in the receiver, so
                        // the fragment must be given arguments before it is shown.
                        if (!getArguments().getBoolean(IS_CAN_BACK, false)) {
                            XMDDAppManager.getAppManager().appExit(getContext());
                        }
                    }
                });
        return builder.create();
    }

    private  void initBroadcast(){
        // One builder reused across update broadcasts and cleared before each percentage is
        // written.
        final StringBuilder nStringBuilder = new StringBuilder();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_STARTED);
        filter.addAction(ACTION_UPDATE);
        filter.addAction(ACTION_STOPPED);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Updates are applied only while the views exist and the fragment is still
                    // added to an activity that is not finishing.
                    if (mProgress != null && mProgressTV != null && !getActivity().isFinishing() && isAdded()
                            && !isDetached()) {
                        if (intent.getAction().equals(ACTION_STARTED)) {
                            mProgressTV.setText(getString(R.string.downloaded, "0%"));
                            mProgress.setProgress(0);
                        } else if (intent.getAction().equals(ACTION_UPDATE)) {
                            // A missing value counts as 0; a value of 42 sets the bar to 42 and
                            // formats "42%" into the downloaded string.
                            int nProgressValue = intent.getIntExtra("download_value", 0);
                            mProgress.setProgress(nProgressValue);
                            nStringBuilder.delete(0, nStringBuilder.length());
                            nStringBuilder.append(nProgressValue);
                            nStringBuilder.append("%");
                            mProgressTV.setText(getString(R.string.downloaded, nStringBuilder.toString()));
                        } else if (intent.getAction().equals(ACTION_STOPPED)) {
                            // A stopped broadcast without a result counts as success.
                            boolean nIsSuccess = intent.getBooleanExtra("download_result", true);
                            if (!nIsSuccess) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("小马达达升级更新");
                                builder.setMessage("下载失败！");
                                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //重试的话显示dialog
                                        DownloadProgressDialog downloadDialog = new DownloadProgressDialog();
                                        // The new dialog gets the same arguments, so its
                                        // onActivityCreated starts the download again with the
                                        // same url, version and md5; it is shown on the app
                                        // manager's current activity, which must be a
                                        // FragmentActivity for the cast to hold.
                                        downloadDialog.setArguments(getArguments());
                                        downloadDialog.show(((FragmentActivity) XMDDAppManager.getAppManager()
                                                .currentActivity()).getSupportFragmentManager(), null);
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!getArguments().getBoolean(IS_CAN_BACK, false)) {
                                            XMDDAppManager.getAppManager().appExit(getContext());
                                        }
                                    }
                                });
                                builder.create().show();
                                // Dismissing with state loss allowed avoids an exception if the
                                // activity has already saved its state; removing the fragment
                                // leads to onDestroy, which unregisters this receiver.
                                dismissAllowingStateLoss();
                            } else {
                                dismissAllowingStateLoss();
                                if (!getArguments().getBoolean(IS_CAN_BACK, false)) {
                                    XMDDAppManager.getAppManager().appExit(getContext());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the handling above is reported to analytics and logged
                    // rather than thrown out of onReceive.
                    MobclickAgent.reportError(getActivity(), e.toString());
                    Log.e(TAG, "下载升级时出现错误" + e.toString());
                }
            }
        };
        // Registered on the application context and unregistered in onDestroy. The isAdded and
        // isDetached checks above screen out late callbacks.
        XMDDApplication.getInstance().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // DialogFragment applies its own cancelable flag to the dialog, so this call, not only the
        // builder setting, blocks the back key and outside taps.
        setCancelable(false);
        goToDownload();
        initBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            XMDDApplication.getInstance().unregisterReceiver(mReceiver);
        }
    }

    //停止下载
    private void stopDownload() {
        // Asks DownloadService to stop; the dialog itself is dismissed by the button click.
        DownloadService.actionStop(getActivity());
    }

    /**
     * Missing keys reach DownloadService as null, since Bundle.getString returns null for absent
     * keys.
     */
    private void goToDownload() {
        DownloadService.actionStart(getActivity(), getArguments().getString("url"),
                getArguments().getString("version"),
                getArguments().getString("md5"));
    }

}
