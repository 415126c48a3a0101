/*
 * Adapts a list of CommentEntity items to rows showing comment text, star rating, nickname and
 * creation time. getView inflates the row layout only when no recycled view is offered, looks up
 * its child views once into a ViewHolder kept in the view's tag, and on every call rebinds the
 * fields of the item at that position.
 */
package com.lorlenor.android.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.CommentEntity;

import java.util.List;

import tonpeWidget.CircleImageView;

public class CommentAdapter extends ArrayAdapter<CommentEntity>{
    private int resourceId;                 //列表项布局资源ID
    private int topResourceId;

    /**
     * textViewResourceId is used as the row layout to inflate, so it must contain the four views
     * bound in getView, or setText and setRating fail on null.
     */
    public CommentAdapter(Context context, int textViewResourceId, List<CommentEntity> obj){
        super(context, textViewResourceId, obj);
        resourceId = textViewResourceId;
    }

    public CommentAdapter(Context context, int textViewResourceId, int topResId, List<CommentEntity> obj){
        super(context, textViewResourceId, obj);
        resourceId = textViewResourceId;
        topResourceId = topResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        CommentEntity mItem = getItem(position);
        View view;
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(resourceId, null);
            viewHolder.mComment = (TextView)view.findViewById(R.id.item_comment);
            viewHolder.mRating = (RatingBar) view.findViewById(R.id.item_rank);
            viewHolder.mNickName = (TextView) view.findViewById(R.id.item_nickname);
            viewHolder.mCreateTime = (TextView) view.findViewById(R.id.item_comment_date);
            viewHolder.mAvatar = (CircleImageView)view.findViewById(R.id.item_avatar);
            view.setTag(viewHolder);
        }
        else{
            view = convertView;
            // A recycled row must come from this adapter, since its tag is cast back to
            // ViewHolder.
            viewHolder = (ViewHolder)view.getTag();
        }
        viewHolder.mComment.setText(mItem.getComment());
        viewHolder.mRating.setRating(mItem.getRating());
        viewHolder.mNickName.setText(mItem.getNickname());
        // Concatenating with an empty string turns the creation time into text, so setText
        // receives a CharSequence and never treats a number as a resource ID.
        viewHolder.mCreateTime.setText("" + mItem.getCreatetime());
        return view;
    }

    class ViewHolder{
        TextView mComment;
        RatingBar mRating;
        TextView mNickName;
        TextView mCreateTime;
        CircleImageView mAvatar;
    }
}
