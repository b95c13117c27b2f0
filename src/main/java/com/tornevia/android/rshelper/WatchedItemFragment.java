package com.tornevia.android.rshelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class WatchedItemFragment extends Fragment implements AsyncResponse{

    private Button openItem;
    private Button remove;
    private TextView fragmentName;
    private TextView fragmentPrice;
    private String name = new String();
    private String id = new String();
    private String price = new String();

    /**
     * One task belongs to each fragment; it is started from onCreateView and cancelled in
     * onDestroy.
     */
    GetPriceFromServer page = new GetPriceFromServer();

    public void SetName(String s){
        name = s;
    }

    public void SetId(String s){
        id = s;
    }

    public void SetPrice(String s){

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {

        View watchedItemView = inflater.inflate(R.layout.fragment_watched_item, container, false);

        page.delegate = this;
        // The id is read here, so SetId must be called before the view is created.
        page.execute(id);

        SharedPreferences WatchedItemsPrefs = getActivity().getSharedPreferences("ItemsWatched", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = WatchedItemsPrefs.edit();

        openItem = (Button)watchedItemView.findViewById(R.id.btnOpenItem);
        openItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so the opened screen is not told which item this
                // row shows.
                Intent i = new Intent(getActivity(), ItemLookupActivity.class);
                startActivity(i);
            }
        }
        );

        final SharedPreferences.Editor WatchedItemsPrices = getActivity().getSharedPreferences("Prices", Context.MODE_PRIVATE).edit();
        remove = (Button)watchedItemView.findViewById(R.id.btnRemove);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This removes only stored data; the row stays on screen until the list is
                // rebuilt, as the toast says.
                prefsEditor.remove(id);
                prefsEditor.apply();
                WatchedItemsPrices.remove(id);
                // The key with "prev" appended is cleared too, so no price entry for this id is
                // left behind.
                WatchedItemsPrices.remove(id + "prev");
                WatchedItemsPrices.apply();
                Toast.makeText(getActivity(), "Removed, Refresh\nTo Update", Toast.LENGTH_SHORT).show();
            }
        }
        );

        fragmentName = (TextView)watchedItemView.findViewById(R.id.watchedItemsFragmentText);
        fragmentName.setText(name);

        fragmentPrice = (TextView)watchedItemView.findViewById(R.id.fragmentPrice);
        // Shows the label alone until processFinish replaces the text.
        fragmentPrice.setText("Price: " + price);

        return watchedItemView;
    }

    // A row that is gone, as when Back pops the rows, takes no price: it has no activity left.
    @Override
    public void onDestroy() {
        page.cancel(false);
        super.onDestroy();
    }

    @Override
    public void processFinish(String output){
        // getActivity() is used here, so this must run while the fragment is attached.
        final SharedPreferences.Editor WatchedItemsPrices = getActivity().getSharedPreferences("Prices", Context.MODE_PRIVATE).edit();
        price = output;
        String[] temp = output.split("\n");
        // A failed fetch hands on an empty string; nothing is stored then.
        if (temp.length < 3) {
            fragmentPrice.setText("Price: Not Found");
            return;
        }
        // Store Current Price
        WatchedItemsPrices.putString(temp[2], temp[1]);
        WatchedItemsPrices.commit();

        fragmentPrice.setText("Price: " + temp[0] + '\n' + temp[1] + " gp");
    }
}
