/*
 * Looks an item up by the id typed in, shows the name and price that GetPriceFromServer returns,
 * and lets the user add the item found to ItemsWatched. A Lookup click starts the background
 * fetch, and processFinish then fills the id and name fields on the UI thread. The Watch click
 * saves those fields, so it acts only on a lookup that has finished and succeeded.
 */
package com.tornevia.android.rshelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Looks an item up by its id through GetPriceFromServer, shows its name and price, and adds the
 * item found to "ItemsWatched" (id to name), which WatchedItemsActivity lists.
 */
public class ItemLookupActivity extends Activity implements AsyncResponse {

    private EditText itemId;
    private TextView itemView;
    // The item that the last lookup found; null while nothing is found.
    private String id = null;
    private String name = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_lookup);

        itemId = (EditText) findViewById(R.id.editTextItemId);
        itemView = (TextView) findViewById(R.id.textViewItem);

        Button lookup = (Button) findViewById(R.id.btnLookupItem);
        lookup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before each fetch so that, if this lookup fails, Watch cannot save the
                // item an earlier lookup found.
                id = null;
                GetPriceFromServer page = new GetPriceFromServer();
                page.delegate = ItemLookupActivity.this;
                page.execute(itemId.getText().toString());
            }
        });

        Button watch = (Button) findViewById(R.id.btnWatchItem);
        watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id == null) {
                    Toast.makeText(ItemLookupActivity.this, "Not Found", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The id is the key, so watching the same item twice replaces its name rather than
                // adding a second entry.
                getSharedPreferences("ItemsWatched", MODE_PRIVATE).edit().putString(id, name).commit();
                Toast.makeText(ItemLookupActivity.this, "Watching " + name, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void processFinish(String output) {
        // A success gives three lines: name, price and id. A failure gives an empty string, which
        // splits to one element and so counts as not found.
        String[] temp = output.split("\n");
        if (temp.length < 3) {
            itemView.setText("Not Found");
            return;
        }
        name = temp[0];
        id = temp[2];
        itemView.setText(name + "\nPrice: " + temp[1] + " gp");
    }
}
