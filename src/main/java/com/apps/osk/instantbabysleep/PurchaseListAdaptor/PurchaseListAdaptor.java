/*
 * Fills a purchase list from PurchaseListValues, one row per item, and stripes the rows with two
 * background resources. Tapping a row copies that item's billing name into a single shared
 * PurchaseListRunabble and runs it. The caller's run override learns which product was picked by
 * reading itemName.
 */
package com.apps.osk.instantbabysleep.PurchaseListAdaptor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.osk.instantbabysleep.R;

import java.util.List;

public class PurchaseListAdaptor extends BaseAdapter{

    LayoutInflater inflater;
    /**
     * Held by reference, so getCount and getView see later changes to the caller's list.
     */
    List<PurchaseListValues> dataList;
    int darkBackground, lightBackground;
    private int inflateResource;
    PurchaseListRunabble runabble;

    public PurchaseListAdaptor(Activity activityContext, PurchaseListRunabble purchaseListRunabble, int resource , List<PurchaseListValues> objects, int darkBackgroundResource, int lightBackgroundResource){
        runabble = purchaseListRunabble;
        inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflateResource = resource;
        dataList = objects;
        darkBackground = darkBackgroundResource;
        lightBackground = lightBackgroundResource;
    }

    public int getCount() {
        return dataList.size();
    }

    public PurchaseListValues getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Each call inflates a fresh row, so nothing from a previously shown item remains in it.
        View rowView = inflater.inflate(inflateResource, null);

        ImageView imageView = rowView.findViewById(R.id.itemImageID);
        TextView nameText = rowView.findViewById(R.id.itemNameID);
        TextView descriptionText = rowView.findViewById(R.id.itemDescriptionID);
        LinearLayout backgroundLayout = rowView.findViewById(R.id.backLayoutID);

        imageView.setImageResource(dataList.get(position).ItemImgResource);
        nameText.setText(dataList.get(position).ItemName);
        descriptionText.setText(dataList.get(position).ItemDescription);

        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a runnable the click does nothing.
                if(runabble==null){
                    return;
                }

                // The shared runnable's itemName is overwritten before each run, so it holds the
                // billing name of the row just tapped.
                runabble.itemName = dataList.get(position).ItemBillingName;
                runabble.run();

            }
        });
        
        // Even positions (0, 2, 4) get the dark background and odd ones the light background.
        if(position%2==0) {
            backgroundLayout.setBackgroundResource(darkBackground);
        }else {
            backgroundLayout.setBackgroundResource(lightBackground);
        }

        return rowView;
    }
}
