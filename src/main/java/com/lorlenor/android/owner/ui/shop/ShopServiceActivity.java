/*
 * Shows a shop's service items in a list with a header row. On creation it sets up the title bar
 * and list, then requests the services over HTTP while a progress HUD is visible. The response
 * callback stores the returned list in mItems, which the inner adapter reads for its row count and
 * row contents. It then refreshes the list and switches between the empty notice and the content.
 * initView must run before getServiceData, because the callback calls notifyDataSetChanged on
 * mAdapter.
 */
package com.lorlenor.android.owner.ui.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.ShopServiceEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.ShopShopServiceGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.Header;

public class ShopServiceActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Stays null until a successful response arrives; the adapter and updateEmptyView both treat
     * null as an empty list.
     */
    private ArrayList<ShopServiceEntity> mItems = null;
    private ServiceAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_service);
        initView();
        getServiceData();
    }

    private void initView() {
        // title
        ((TextView) findViewById(R.id.top_title)).setText("服务项目");
        findViewById(R.id.top_right_iv).setVisibility(View.INVISIBLE);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Inflated without a parent and added before setAdapter is called, an order that older
        // Android versions require for list headers.
        View listHeaderView = LayoutInflater.from(this).inflate(R.layout.header_service, null);

        mListView = (ListView) findViewById(R.id.service_list);
        mListView.addHeaderView(listHeaderView);
        mListView.setHeaderDividersEnabled(true);

        // Creates the adapter only once, so a repeated initView call would keep the existing
        // instance.
        if (mAdapter == null) {
            mAdapter = new ServiceAdapter();
        }
        mListView.setAdapter(mAdapter);
    }

    private void updateEmptyView() {
        // Covers both the initial null and an empty result, so either case shows the empty notice.
        if (mItems == null || mItems.size() == 0) {
            showEmptyDelayed("暂无服务项目");
        } else {
            dismissEmpty();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getServiceData() {
        showHUD();
        HTTPServer.ShopShopServiceGet(this, new JsonSignRspHandler() {

            @Override
            public void onSignSuccess(int statusCode, Header[] headers,
                                      BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                // The cast assumes the handler built a ShopShopServiceGetRsp for this request.
                ShopShopServiceGetRsp rsp = (ShopShopServiceGetRsp) response;
                // When the response reports no success, mItems keeps its previous value; on the
                // first load that is null, so the empty notice appears.
                if (rsp.isSuccess()) {
                    mItems = rsp.getShopServices();
                }
                // Refreshes the rows before the empty view is updated, so both reflect the same
                // mItems.
                mAdapter.notifyDataSetChanged();
                updateEmptyView();
                dismissHUD();
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers,
                                      Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
                // On failure only the HUD is dismissed; neither the list nor the empty view
                // changes.
                dismissHUD();
            }

        });
    }

    class ServiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The header is not counted here; ListView wraps this adapter and offsets positions
            // past the header itself.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Inflates a row and caches its TextViews only when no recycled view is supplied;
            // recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, null);
                vh.mType = (TextView) convertView.findViewById(R.id.item_service_name);
                vh.mContractPrice = (TextView) convertView.findViewById(R.id.item_service_contract_price);
                vh.mOriginPrice = (TextView) convertView.findViewById(R.id.item_service_origin_price);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Because the header is handled by the wrapping adapter, position 0 here is the first
            // service, not the header.
            ShopServiceEntity entity = mItems.get(position);
            vh.mType.setText(entity.getSname());
            // Each price is formatted by StringUtils.floatTwoStr and inserted into the placeholder
            // of its string resource.
            vh.mContractPrice.setText(getString(R.string.service_contract_price, StringUtils.floatTwoStr(entity.getContractprice())));
            vh.mOriginPrice.setText(getString(R.string.service_origin_price, StringUtils.floatTwoStr(entity.getOriginprice())));

            return convertView;
        }


    }


    public static class ViewHolder {
        private TextView mType;
        private TextView mContractPrice;
        private TextView mOriginPrice;
    }


}
