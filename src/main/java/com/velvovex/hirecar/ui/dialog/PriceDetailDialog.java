package com.velvovex.hirecar.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.ChargeRentalPriceItem;

import java.util.List;

/**
 * The day price (first item) and the night price (second item) of a car, each with its hours.
 */
public class PriceDetailDialog extends AlertDialog {

    private List<ChargeRentalPriceItem> rentalPrice;

    /**
     * The list may be null or short (an order without cost detail): missing lines are hidden.
     */
    public PriceDetailDialog(Context context, List<ChargeRentalPriceItem> rentalPrice) {
        super(context, R.style.dialog);
        this.rentalPrice = rentalPrice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_price_detail);
        bindLine(0, findViewById(R.id.layout_price_day), (TextView) findViewById(R.id.tv_price_day_name),
                (TextView) findViewById(R.id.tv_price_day));
        bindLine(1, findViewById(R.id.layout_price_night), (TextView) findViewById(R.id.tv_price_night_name),
                (TextView) findViewById(R.id.tv_price_night));
        findViewById(R.id.btn_price_detail_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void bindLine(int index, View layout, TextView tv_name, TextView tv_price) {
        if (rentalPrice == null || rentalPrice.size() <= index) {
            layout.setVisibility(View.GONE);
            return;
        }
        ChargeRentalPriceItem item = rentalPrice.get(index);
        // For example "白天(08:00--20:00)" and "180元/天".
        tv_name.setText(item.getName() + item.getStartEndTime());
        tv_price.setText(item.getUnitPrice());
    }
}
