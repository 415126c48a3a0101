/*
 * Lets the user edit up to six shop pictures in a three-column grid and submit the change in one
 * request. The list mItems holds pictures already on the server, pictures picked in this session,
 * and a trailing add tile. The item type picks the cell layout and how onClick handles a tap. A
 * picked image goes from onActivityResult to uploadImage, which makes a thumbnail off the main
 * thread, and then to fileUpLoad, which uploads it and posts progress and the server's picture
 * value back onto the list. Submitting joins kept pictures and removed existing ones into one
 * string, sends it, and returns the resulting list to the launching screen.
 */
package com.lorlenor.android.owner.ui.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.ShopPhotoEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonHttpResponseHandler;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.ui.widget.CircleLoadingView;
import com.lorlenor.android.owner.ui.widget.FullScreenDialog;
import com.lorlenor.android.owner.ui.widget.GridSpacingItemDecoration;
import com.lorlenor.android.owner.ui.widget.decentbanner.BaseSliderView;
import com.lorlenor.android.owner.ui.widget.decentbanner.DecentBanner;
import com.lorlenor.android.owner.ui.widget.decentbanner.DefaultSliderView;
import com.lorlenor.android.owner.ui.widget.easyimage.DefaultCallback;
import com.lorlenor.android.owner.ui.widget.easyimage.EasyImage;
import com.lorlenor.android.owner.utils.ImageSelectUtils;
import com.lorlenor.android.owner.utils.ScreenUtil;
import com.lorlenor.android.owner.utils.StringUtils;
import com.lorlenor.android.owner.utils.Thumbnails;
import com.lorlenor.android.owner.utils.ViewUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tonpeUtils.SafeAsyncTask;

/**
 * Serves as the click listener for every grid cell: each holder casts its cell's context to
 * View.OnClickListener and passes it to setOnClickListener, so cell clicks land in onClick.
 */
public class ShopPhotoEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key for the picture list in the launch intent, in the result intent set by updatePics, and
     * in the saved state.
     */
    public static final String EXTRA_SHOP_PIC = "extra_shop_pic";
    private static final String TAG = ShopPhotoEditActivity.class.getSimpleName();
    /**
     * View types double as entity type values: 1 is a picture already on the server, 2 one picked
     * in this session, 3 the add tile. getItemViewType returns the entity type unchanged.
     */
    private static final int VIEW_TYPE_OLD = 1;
    private static final int VIEW_TYPE_NEW = 2;
    private static final int VIEW_TYPE_ADD = 3;
    /**
     * These three keys are written only by onSaveInstanceState, and initExtra treats the presence
     * of all three as a restore rather than a fresh launch.
     */
    private static final String EXTRA_POSTION = "extra_postion";
    private static final String EXTRA_SHOP_PIC_FAILED = "extra_shop_pic_failed";
    private static final String EXTRA_ORIGIN_COUNT = "extra_origin_count";
    private RecyclerView mRecyclerView;
    private GridAdapter mAdapter;
    /**
     * Grid contents in display order: at most six pictures, followed by one add tile while there
     * are fewer than six. delItem appends the tile again, and onImagePicked drops it on reaching
     * six.
     */
    private ArrayList<ShopPhotoEntity> mItems;
    private ArrayList<ShopPhotoEntity> mDeleteItems;
    /**
     * Created on first use and reused; each showing replaces its content view.
     */
    private Dialog mFullImagePopupWindow;

    /**
     * Launches for a result under ShopInfoManageActivity.REQUEST_CODE_2_PIC; the caller receives
     * the final list under EXTRA_SHOP_PIC after a successful submit.
     */
    public static void start(Activity activity, ArrayList<ShopPhotoEntity> pics) {
        Intent intent = new Intent(activity, ShopPhotoEditActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_SHOP_PIC, pics);
        activity.startActivityForResult(intent, ShopInfoManageActivity.REQUEST_CODE_2_PIC);
    }

    /**
     * Number of pictures at a fresh launch, counted before the add tile is appended; onBackPressed
     * compares against it to detect edits.
     */
    private int mOriginCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because the adapter reads mItems.
        initExtra(savedInstanceState);
        setContentView(R.layout.activity_shop_photo_edit);
        initTitle();
        initView();
    }

    @Override
    public void onBackPressed() {
        boolean isShowDialog = false;
        // An empty list needs no prompt. Otherwise the user is asked to confirm when any picture
        // was picked in this session, or when the number of pictures (ignoring the add tile)
        // differs from the count at launch. For example, starting with 3 pictures and deleting
        // one gives 2, which differs from 3, so the prompt is shown.
        if (mItems.size() > 0) {
            int count = 0;
            for (ShopPhotoEntity item : mItems) {
                if (item.getType() == VIEW_TYPE_NEW) {
                    isShowDialog = true;
                    break;
                } else if (item.getType() != VIEW_TYPE_ADD) {
                    count++;
                }
            }
            if (count != mOriginCount) {
                isShowDialog = true;
            }
        }
        if (isShowDialog) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_tip)
                    .setMessage("是否退出本次编辑")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the superclass directly, skipping this override so the prompt
                            // is not shown again.
                            ShopPhotoEditActivity.super.onBackPressed();
                        }
                    }).setNegativeButton("取消",null).show();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved list keeps each item's progress and local url, so initExtra can turn an
        // interrupted upload into a retryable failure.
        outState.putParcelableArrayList(EXTRA_SHOP_PIC, mItems);
        outState.putParcelableArrayList(EXTRA_SHOP_PIC_FAILED, mDeleteItems);
        outState.putInt(EXTRA_ORIGIN_COUNT, mOriginCount);
        outState.putInt(EXTRA_POSTION, mPosition);
    }

    /**
     * Reads the saved state on recreation, otherwise the launch intent. A fresh launch records the
     * picture count and appends the add tile when fewer than six pictures came in; for example, 4
     * pictures give a 5-item list with mOriginCount 4. A restore reuses the saved list, which
     * already holds its tile.
     */
    private void initExtra(Bundle bundle) {
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            mItems = bundle.getParcelableArrayList(EXTRA_SHOP_PIC);
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            if (bundle.containsKey(EXTRA_SHOP_PIC_FAILED) && bundle.containsKey(EXTRA_ORIGIN_COUNT) && bundle.containsKey(EXTRA_POSTION)) {

                mDeleteItems = bundle.getParcelableArrayList(EXTRA_SHOP_PIC_FAILED);
                mOriginCount = bundle.getInt(EXTRA_ORIGIN_COUNT);
                mPosition = bundle.getInt(EXTRA_POSTION);
                // An upload still running reports only to the screen that started it, so a
                // restored copy that already shows its local file is marked failed: it can then be
                // retried from that file or deleted.
                for (ShopPhotoEntity item : mItems) {
                    if (item.getType() == VIEW_TYPE_NEW && item.getProgress() != 100 && item.getProgress() != -1 && item.getUrl() != null) {
                        item.setPic(item.getUrl().substring("file://".length()));
                        item.setProgress(-1);
                    }
                }
            } else {
                mOriginCount = mItems.size();
                if (mItems.size() < 6) {
                    ShopPhotoEntity item = new ShopPhotoEntity();
                    item.setType(VIEW_TYPE_ADD);
                    mItems.add(item);
                }
            }
        } else {
            ToastHelper.showShort(getString(R.string.get_extra_fail));
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage turns the camera or gallery result started from showImageSelectPopWindow into
        // either a File or an error callback.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source) {
                ToastHelper.showShort("无法获取照片！");
            }

            @Override
            public void onImagePicked(final File imageFile, EasyImage.ImageSource source) {
                final ShopPhotoEntity newItem = new ShopPhotoEntity();
                newItem.setType(VIEW_TYPE_NEW);

                // mPosition is the adapter position of the tapped add tile; since the tile is
                // last, the new picture lands just before it.
                mItems.add(mPosition, newItem);

                // Caps the grid at six pictures: on reaching the sixth picture, the element after
                // it (the add tile following the pictures) is removed. For example, 5 pictures
                // plus the tile become 6 pictures plus the tile after the insert, and the tile is
                // taken out.
                int count = 0;
                for (Iterator<ShopPhotoEntity> iterator = mItems.iterator(); iterator.hasNext(); ) {
                    ShopPhotoEntity item = iterator.next();
                    if (item.getType() == VIEW_TYPE_NEW || item.getType() == VIEW_TYPE_OLD) {
                        if (++count >= 6) {
                            iterator.next();
                            iterator.remove();
                        }
                    }
                }
                // No url yet, so UploadHolder shows the default image until fileUpLoad posts the
                // local preview.
                newItem.setUrl(null);
                mAdapter.notifyDataSetChanged();
                uploadImage(newItem, imageFile.getPath());
            }
        });
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.top_title)).setText("商户图片修改");
        findViewById(R.id.top_back).setVisibility(View.VISIBLE);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.reward_recycler);
        // Three columns with 10dp spacing, so six pictures fill two rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtil.dip2px(10), true));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new GridAdapter();
        mRecyclerView.setAdapter(mAdapter);

        findViewById(R.id.reward_submit_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String urls = getUploadUrls();
                if (check(urls))
                    new AlertDialog.Builder(ShopPhotoEditActivity.this)
                            .setTitle(R.string.dialog_title_tip)
                            .setMessage("商户图片修改提交后，将无法再次编辑，如图片没有修改，请勿提交审核！")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updatePics(urls);
                                }
                            }).setNegativeButton("取消",null).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Goes two levels up from the clicked view to reach the cell root, the direct child of the
        // RecyclerView that getChildViewHolder expects.
        ViewGroup parent = (ViewGroup) v.getParent().getParent();
        final BaseViewHolder holder = (BaseViewHolder) mRecyclerView.getChildViewHolder(parent);
        final int position = holder.getAdapterPosition();
        // NO_POSITION means the cell is being removed or is not laid out yet, so the click is
        // dropped.
        if (position != RecyclerView.NO_POSITION) {
            if (holder instanceof ImageButtonHolder) {
                // Remembered for onImagePicked, which inserts the picked picture at this index.
                mPosition = position;
                showImageSelectPopWindow();
            } else if (holder instanceof ImageViewHolder) {
                switch (v.getId()) {
                    case R.id.imageView:
                        shopFullImagePopupWindow(position);
                        break;
                    case R.id.delete_iv:
                        // The picture is removed only after confirmation; delItem also puts
                        // existing pictures on the delete list.
                        new AlertDialog.Builder(ShopPhotoEditActivity.this)
                                .setTitle(R.string.dialog_title_tip)
                                .setMessage("是否删除店铺图片")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        delItem(mItems.get(position));
                                    }
                                }).setNegativeButton("取消",null).show();
                        break;
                }
            } else if (holder instanceof UploadHolder) {
                // A picked picture still uploading, with progress neither 100 nor the failure
                // value -1, accepts no action until it ends.
                if (mItems.get(position).getType() == VIEW_TYPE_NEW && mItems.get(position).getProgress() != 100 && mItems.get(position).getProgress() != -1) {
                    ToastHelper.showShort("图片上传中，请稍候...");
                } else {
                    switch (v.getId()) {
                        case R.id.re_photo:
                            // After a failure, uploadFailedItem set pic to the original local
                            // path, so a retry runs the thumbnail step again on the source file
                            // (for an upload a recreation cut off, initExtra set its local file).
                            uploadImage(mItems.get(position), mItems.get(position).getPic());
                            break;
                        case R.id.rate_circle:
                            shopFullImagePopupWindow(position);
                            break;
                        case R.id.delete_iv:
                            new AlertDialog.Builder(ShopPhotoEditActivity.this)
                                    .setTitle(R.string.dialog_title_tip)
                                    .setMessage("是否删除店铺图片")
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            delItem(mItems.get(position));
                                        }
                                    }).setNegativeButton("取消",null).show();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Rejects an empty selection, then any picked picture whose progress is not 100. Failed
     * uploads at -1 are included, so they must be retried or deleted before a submit can go
     * through.
     */
    private boolean check(String urls) {
        if (!StringUtils.isEmpty(urls)) {
            for (ShopPhotoEntity entity : mItems) {
                if (entity.getType() == VIEW_TYPE_NEW && entity.getProgress() != 100) {
                    ToastHelper.showShort("图片正在处理中，请稍等...");
                    return false;
                }
            }
            return true;
        } else {
            ToastHelper.showShort("请选择上传的图片");
            return false;
        }
    }

    private String getUploadUrls() {
        String urls = "";
        boolean isFirst = true;
        for (ShopPhotoEntity item : mItems) {
            if (item.getType() != VIEW_TYPE_ADD && !item.isChecking() && item.getProgress() > -1) {
                urls += (isFirst ? "" : ",") + item.getPic() + "@0";
                isFirst = false;
            }
        }
        if (mDeleteItems != null) {
            for (ShopPhotoEntity item : mDeleteItems) {
                urls += (isFirst ? "" : ",") + item.getPic() + "@1";
                isFirst = false;
            }
        }
        return urls;
    }

    /**
     * Keeps the add tile at the end. The loop leaves index at -1 when the last item is the tile,
     * and at the list size otherwise. So a full grid of six gets a tile appended before the
     * picture is removed, leaving five pictures plus the tile. Only existing pictures go on the
     * delete list; a picture picked in this session is simply dropped.
     */
    private synchronized void delItem(ShopPhotoEntity delItem) {
        if (mDeleteItems == null) {
            mDeleteItems = new ArrayList<>();
        }
        int index = -1;
        for (int i = 0; i < mItems.size(); i++) {
            ShopPhotoEntity item = mItems.get(i);
            if (item.getType() == VIEW_TYPE_ADD) {
                index = -1;
            } else {
                index = i + 1;
            }
        }
        if (index != -1) {
            ShopPhotoEntity addItem = new ShopPhotoEntity();
            addItem.setType(VIEW_TYPE_ADD);

            mItems.add(index, addItem);
        }
        mItems.remove(delItem);
        if (delItem.getType() == VIEW_TYPE_OLD) {
            mDeleteItems.add(delItem);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 隐藏全屏浏览图片的窗口
     */
    private void dismissFullImagePopWindow() {
        if (mFullImagePopupWindow != null) {
            mFullImagePopupWindow.dismiss();
        }
    }

    /**
     * Shows the full-screen viewer starting at position, creating the dialog the first time.
     */
    private void shopFullImagePopupWindow(int position) {
        if (mFullImagePopupWindow == null) {
            mFullImagePopupWindow = new FullScreenDialog(this, R.style.BaseDialog);
        }
        initFullImagePopupWindow(position);
    }

    /**
     * Inflates a fresh view on every call and builds one slide for each item with a non-empty pic,
     * which skips the add tile. Tapping the background or any slide closes the dialog.
     */
    private void initFullImagePopupWindow(int position) {
        View view = View.inflate(this, R.layout.popup_window_full_image, null);
        DecentBanner banner = (DecentBanner) view.findViewById(R.id.full_image);
        view.findViewById(R.id.popup_window_full_image_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFullImagePopWindow();
            }
        });
        List<BaseSliderView> list = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            ShopPhotoEntity entity = mItems.get(i);
            if (StringUtils.isEmpty(entity.getPic())) {
                continue;
            }
            DefaultSliderView defaultSliderView = new DefaultSliderView(this);
            defaultSliderView.description(entity.getPic())
                    .image(TextUtils.isEmpty(entity.getPic()) ? String.valueOf(R.drawable.ic_shop_img_default) : entity.getPic())
                    .setScaleType(BaseSliderView.ScaleType.CenterInside)
                    .cacheMemory(true)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            dismissFullImagePopWindow();
                        }
                    });
            list.add(defaultSliderView);
        }

        banner.start(list);
        // The starting page is set and the indicator hidden only when there is more than one
        // slide.
        if (list.size() > 1) {
            banner.findViewById(R.id.indicator).setVisibility(View.GONE);
            ((ViewPager) banner.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        }
        mFullImagePopupWindow.setContentView(view);
        mFullImagePopupWindow.show();
    }

    /**
     * Either picker returns its result through onActivityResult.
     */
    private void showImageSelectPopWindow() {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                ImageSelectUtils.doTakePhoto(ShopPhotoEditActivity.this);
                                break;
                            case 1:
                                ImageSelectUtils.doPickPhotoFromGallery(ShopPhotoEditActivity.this);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    private static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void onBind(ShopPhotoEntity item) {

        }
    }

    /**
     * Each entity type maps to its own cell layout and holder; a type outside 1 to 3 yields no
     * holder.
     */
    private class GridAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            switch (viewType) {
                case VIEW_TYPE_OLD:
                    holder = new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xmhz_showphoto_recycler_show_item, parent, false));
                    break;
                case VIEW_TYPE_NEW:
                    holder = new UploadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xmhz_showphoto_recycler_upload_item, parent, false));
                    break;
                case VIEW_TYPE_ADD:
                    holder = new ImageButtonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xmhz_showphoto_recycler_add_item, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            holder.onBind(mItems.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).getType();
        }

        @Override
        public int getItemCount() {
            return mItems == null ? 0 : mItems.size();
        }
    }

    private static class ImageViewHolder extends BaseViewHolder {
        private ImageView mDeleteIv;
        private ImageView mImageView;
        private TextView mCheckingPhotoTv;


        ImageViewHolder(View itemView) {
            super(itemView);
            mDeleteIv = (ImageView) itemView.findViewById(R.id.delete_iv);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
            mCheckingPhotoTv = (TextView) itemView.findViewById(R.id.checking_photo);
        }

        /**
         * Pictures under review show a label instead of the delete icon, so they cannot be deleted
         * here. Both click listeners are the activity, taken from the cell's context.
         */
        @Override
        public void onBind(ShopPhotoEntity item) {
            if (!StringUtils.isEmpty(item.getUrl())) {
                Picasso.with(itemView.getContext())
                        .load(item.getUrl())
                        .placeholder(R.drawable.ic_shop_img_default)
                        .error(R.drawable.ic_shop_img_default)
                        .resize(ScreenUtil.dip2px(60), ScreenUtil.dip2px(60))
                        .centerCrop()
                        .into(mImageView);
            }
            if (item.isChecking()) {
                mCheckingPhotoTv.setVisibility(View.VISIBLE);
                mDeleteIv.setVisibility(View.GONE);
            } else {
                mCheckingPhotoTv.setVisibility(View.GONE);
                mDeleteIv.setVisibility(View.VISIBLE);
            }
            mImageView.setOnClickListener((View.OnClickListener) itemView.getContext());
            mDeleteIv.setOnClickListener((View.OnClickListener) itemView.getContext());
        }
    }

    private static class UploadHolder extends BaseViewHolder {
        private ImageView mDeleteIv;
        private CircleLoadingView mCircleLoadingView;
        private View mReUpView;

        UploadHolder(View itemView) {
            super(itemView);
            mDeleteIv = (ImageView) itemView.findViewById(R.id.delete_iv);
            mCircleLoadingView = (CircleLoadingView) itemView.findViewById(R.id.rate_circle);
            mReUpView = itemView.findViewById(R.id.re_photo);
        }

        /**
         * Full rebind from the entity, run after notifyItemChanged. Progress -1 shows the retry
         * control with the activity as its listener.
         */
        @Override
        public void onBind(ShopPhotoEntity item) {
            if (!StringUtils.isEmpty(item.getUrl())) {
                Picasso.with(itemView.getContext())
                        .load(item.getUrl())
                        .placeholder(R.drawable.ic_shop_img_default)
                        .error(R.drawable.ic_shop_img_default)
                        .resize(ScreenUtil.dip2px(60), ScreenUtil.dip2px(60))
                        .centerCrop()
                        .into(mCircleLoadingView);
            } else {
                mCircleLoadingView.setImageResource(R.drawable.ic_shop_img_default);
            }
            mCircleLoadingView.setPercent(item.getProgress());
            mCircleLoadingView.setOnClickListener((View.OnClickListener) itemView.getContext());
            if (item.getProgress() == -1) {
                mReUpView.setVisibility(View.VISIBLE);
                mReUpView.setOnClickListener((View.OnClickListener) itemView.getContext());
            } else {
                mReUpView.setVisibility(View.GONE);
            }
            // Delete is offered for a completed upload and for a failed one (-1).
            if (item.getProgress() == 100 || item.getProgress() == -1) {
                mDeleteIv.setVisibility(View.VISIBLE);
            } else {
                mDeleteIv.setVisibility(View.GONE);
            }
            mDeleteIv.setOnClickListener((View.OnClickListener) itemView.getContext());
        }

        /**
         * Live update from updateProgress without a rebind: hides the retry control and shows
         * delete only at 100. Failures go through uploadFailedItem instead, whose
         * notifyItemChanged leads to onBind.
         */
        public void setProgress(int progress) {
            mCircleLoadingView.setPercent(progress);
            mReUpView.setVisibility(View.GONE);
            if (progress == 100) {
                mDeleteIv.setVisibility(View.VISIBLE);
            } else {
                mDeleteIv.setVisibility(View.GONE);
            }
        }
    }

    private static class ImageButtonHolder extends BaseViewHolder {
        private ImageButton mImageButton;

        ImageButtonHolder(View itemView) {
            super(itemView);
            mImageButton = (ImageButton) itemView.findViewById(R.id.add_item_btn);
        }

        @Override
        public void onBind(ShopPhotoEntity item) {
            mImageButton.setOnClickListener((View.OnClickListener) itemView.getContext());
        }
    }

    /**
     * Saved with the state because the camera or gallery can cause this activity to be recreated
     * before the picked image arrives.
     */
    private int mPosition;

    private void uploadFailedItem(final String path, final ShopPhotoEntity item) {
        ToastHelper.showLong("照片上传失败");
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int position = mItems.indexOf(item);
                if (position >= 0 && position < mAdapter.getItemCount()) {
                    item.setUrl("file://" + path);
                    item.setPic(path);
                    item.setProgress(-1);
                    mAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Makes a thumbnail of path off the main thread and uploads it; if thumbnail creation fails,
     * the original file is uploaded instead. path is passed on as the source, so a later failure
     * records the original file rather than the thumbnail.
     */
    private void uploadImage(final ShopPhotoEntity item, final String path) {

        new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                String filePath = path;
                try {
                    Thumbnails.Options options = ViewUtil.getThumbnailOptions(filePath);
                    Thumbnails.thumbnail(options);
                    filePath = options.targetPath;
                } catch (Exception e) {
                    ToastHelper.showShort("生成缩略图失败了！");
                }
                return filePath;
            }

            @Override
            protected void onSuccess(String filePath) throws Exception {
                super.onSuccess(filePath);
                fileUpLoad(item, path, filePath);
            }

            @Override
            protected void onThrowable(Throwable t) throws RuntimeException {
                super.onThrowable(t);
                fileUpLoad(item, path, path);
            }
        }.execute();

    }

    private void fileUpLoad(final ShopPhotoEntity item, final String sourcePath, final String filePath) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int position = mItems.indexOf(item);
                if (position >= 0 && position < mAdapter.getItemCount()) {
                    item.setUrl("file://" + filePath);
                    item.setPic(item.getUrl());
                    mAdapter.notifyItemChanged(position);
                }
            }
        });
        HTTPServer.FileUpload(filePath, new JsonHttpResponseHandler() {
            // Last computed percent; -1 when the total size is not positive.
            private int mProgress = -1;

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (!isFinishing()) {
                    uploadFailedItem(sourcePath, item);
                    System.gc();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (!isFinishing()) {
                    uploadFailedItem(sourcePath, item);
                    System.gc();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, BaseSignRsp response, Throwable error) {
                super.onFailure(statusCode, headers, response, error);
                if (!isFinishing()) {
                    uploadFailedItem(sourcePath, item);
                    System.gc();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (!isFinishing()) {
                    uploadFailedItem(sourcePath, item);
                    System.gc();
                }
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (!isFinishing()) {
                    try {
                        int rc = response.getInt("rc");
                        JSONArray jsonPics = response.getJSONArray("url");
                        Log.d(TAG, "onSuccess: " + jsonPics.toString());
                        // rc 0 means accepted: pic then holds the server's first url value, which
                        // getUploadUrls sends instead of the local path.
                        if (rc == 0) {
                            item.setPic(jsonPics.getString(0));
                            updateProgress(100);
                        } else {
                            uploadFailedItem(sourcePath, item);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        uploadFailedItem(sourcePath, item);
                    }
                    System.gc();
                }
            }

            @Override
            public void onFileProgress(int bytesWritten, int totalSize) {
                super.onFileProgress(bytesWritten, totalSize);
                // Write progress is capped at 90; for example, 900 of 1000 bytes and all 1000 both
                // give 90, so 100 appears only after the server replies with rc 0.
                mProgress = totalSize > 0 ? (int) (100f * bytesWritten / totalSize) : -1;
                updateProgress(Math.min(mProgress, 90));
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Here the cap is 99: 1000 of 1000 bytes gives 100, which is lowered to 99.
                mProgress = totalSize > 0 ? (int) (100f * bytesWritten / totalSize) : -1;
                if (mProgress >= 100) {
                    mProgress = 99;
                }
                updateProgress(mProgress);
            }

            // Posts to the main thread, stores the progress on the entity, and updates the visible
            // holder directly rather than rebinding. A cell that is off screen shows the stored
            // progress at its next bind.
            private void updateProgress(final int progress) {
                Log.d(TAG, "updateProgress: " + progress);
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        item.setProgress(progress);
                        int position = mItems.indexOf(item);
                        UploadHolder holder = (UploadHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                        if (holder != null) {
                            holder.setProgress(progress);
                        }
                    }
                });
            }
        });
    }

    /**
     * On success, the trailing add tile is dropped and removed existing pictures are appended, so
     * the returned list holds kept and removed pictures together. A rejected request keeps the
     * screen open with the server's error. The HUD is dismissed in each callback shown.
     */
    private void updatePics(String urls) {
        showHUD();
        HTTPServer.ShopPicUpdate(this, urls, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                if (response.isSuccess()) {
                    if (mItems.get(mItems.size() - 1).getType() == VIEW_TYPE_ADD) {
                        mItems.remove(mItems.size() - 1);
                    }
                    if (mDeleteItems != null) {
                        mItems.addAll(mDeleteItems);
                    }
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(EXTRA_SHOP_PIC, mItems);
                    setResult(RESULT_OK, intent);
                    ToastHelper.showShort("图片提交成功，请耐心等待");
                    finish();
                } else {
                    ToastHelper.showShort(response.getError());
                }
                dismissHUD();
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
                dismissHUD();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.d(TAG, "onFailure: 1");
                dismissHUD();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, BaseSignRsp response, Throwable error) {
                super.onFailure(statusCode, headers, response, error);
                Log.d(TAG, "onFailure: 2");
                dismissHUD();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.d(TAG, "onFailure: 3");
                dismissHUD();
            }
        });
    }
}
