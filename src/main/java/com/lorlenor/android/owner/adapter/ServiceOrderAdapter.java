/*
 * Adapts a list of ServiceOrderEntity orders to rows showing licence number, car brand, service
 * name, price, phone number and transaction time. getView follows the view-holder pattern: a fresh
 * row is inflated from the layout passed to the constructor and its six TextViews are stored in a
 * ViewHolder tag, a recycled row reuses that tag, and each call rebinds all six fields from the
 * item at that position.
 */
package com.lorlenor.android.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.ServiceOrderEntity;

import java.util.List;

public class ServiceOrderAdapter extends ArrayAdapter<ServiceOrderEntity> {
    ServiceOrderEntity OrderDetailitem = null;

    private int resourceId;
    public ServiceOrderAdapter(Context context, int textViewResourceId,
                          List<ServiceOrderEntity> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceOrderEntity OrderDetailitem = getItem(position); // 获取当前项的订单实例
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.OrderCarLicenseNumber = (TextView)view.findViewById(R.id.order_car_license_number);
            viewHolder.OrderCarType = (TextView)view.findViewById(R.id.order_car_type);
            viewHolder.OrderCarWashType = (TextView)view.findViewById(R.id.order_detail_wash_type);
            viewHolder.OrderCarWashCost = (TextView)view.findViewById(R.id.order_detail_wash_cost);
            viewHolder.OrderUserTeleNumber = (TextView)view.findViewById(R.id.order_detail_tele_number);
            viewHolder.OrderCarWashDate =(TextView)view.findViewById(R.id.order_detail_wash_date);
            view.setTag(viewHolder); // 将ViewHolder存储在View中
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.OrderCarLicenseNumber.setText(OrderDetailitem.getLicencenumber());
        viewHolder.OrderCarType.setText(OrderDetailitem.getCarbrand());
        viewHolder.OrderCarWashType.setText(OrderDetailitem.getServicname());
        // The price is cast to int before being shown after a plus sign, dropping any fraction: a
        // price of 29.9 is shown as +29.
        viewHolder.OrderCarWashCost.setText("+"+(int)OrderDetailitem.getServiceprice());
        viewHolder.OrderUserTeleNumber.setText(OrderDetailitem.getPhone());
        // Appending an empty string turns the time value into text for setText.
        viewHolder.OrderCarWashDate.setText(OrderDetailitem.getTxtime()+"");
        return view;

    }

/**
 * Nested in this adapter, so it is a separate type from CommentAdapter's holder; one is created
 * per inflated row and reused whenever that row is recycled.
 */
class ViewHolder { // 新建一个内部类ViewHolder，用于缓存控件的对象
    TextView OrderCarLicenseNumber;
    TextView OrderCarType;
    TextView OrderCarWashType;
    TextView OrderUserTeleNumber;
    TextView OrderCarWashCost;
    TextView OrderCarWashDate;
}
}
