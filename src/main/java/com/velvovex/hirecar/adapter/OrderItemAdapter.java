package com.velvovex.hirecar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velvovex.hirecar.bean.IllegalRecordItem;
import com.velvovex.hirecar.bean.OrderEntity;
import com.velvovex.hirecar.bean.PaymentListEntity;
import com.velvovex.hirecar.view.ViewOrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the trip list, the payments list and the violations list, each drawn by a
 * ViewOrderItem. Row clicks are left to the list's item click listener of the screen.
 */
public class OrderItemAdapter extends BaseListAdapter<ViewOrderItem.IBindData> {

    public OrderItemAdapter(Context context) {
        super(context);
    }

    public void addOrderItems(List<OrderEntity> orders) {
        addItems(new ArrayList<ViewOrderItem.IBindData>(orders));
    }

    public void addPaymentItems(List<PaymentListEntity.PaymentEntity> payments) {
        addItems(new ArrayList<ViewOrderItem.IBindData>(payments));
    }

    public void addIllegalRecordItems(List<IllegalRecordItem> illegalRecords) {
        addItems(new ArrayList<ViewOrderItem.IBindData>(illegalRecords));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new ViewOrderItem(mContext);
        }
        ViewOrderItem.IBindData data = getItem(position);
        // Only violation rows show the engine number of the car.
        ((ViewOrderItem) convertView).bindData(data instanceof IllegalRecordItem, data);
        return convertView;
    }
}
