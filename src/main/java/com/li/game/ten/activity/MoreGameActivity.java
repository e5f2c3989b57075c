/*
 * Shows the app entries from ResourceManager in a list with a pinned header, and opens a tapped
 * entry's URL through an ACTION_VIEW intent. One CustomPinnedHeaderAdapter is registered both as
 * the adapter and as the scroll listener. Back returns to SelectActivity.
 */
package com.li.game.ten.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.li.game.ten.R;
import com.li.game.ten.domain.AppConfig;
import com.li.game.ten.manager.ActivityManager;
import com.li.game.ten.manager.ResourceManager;
import com.li.game.ten.ui.list.PinnedHeaderListView;
import com.li.game.ten.ui.list.adapter.CustomPinnedHeaderAdapter;

import java.util.List;

public class MoreGameActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private PinnedHeaderListView gridViewList;
    List<AppConfig> dataList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_game);
        ActivityManager.getInstance().addActivity(this);

        gridViewList = this.findViewById(R.id.decorateListView);
        dataList = loadAppInfoList();
        //Add pinned header to the list.
        View headerView = getLayoutInflater().inflate(R.layout.pinned_item_header,gridViewList,false);
        // The header was inflated against the list for its layout params but not attached;
        // setPinnedHeader hands it to the list.
        gridViewList.setPinnedHeader(headerView);

        CustomPinnedHeaderAdapter customAdapter = new CustomPinnedHeaderAdapter(getApplication(),dataList);
        gridViewList.setAdapter(customAdapter);
        gridViewList.setOnScrollListener(customAdapter);
        gridViewList.setOnItemClickListener(this);
    }

    private List<AppConfig> loadAppInfoList(){
        return ResourceManager.getInstance().getAppInfoList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes dataList directly, so the adapter's rows must map one-to-one onto that
        // list, in order.
        AppConfig config = dataList.get(position);
        String path = config.getAppUrl();
        Uri uri = Uri.parse(path);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        // If no app can open the URI, the exception is caught and the tap does nothing.
        try{
            startActivity(marketIntent);
        } catch(Exception e){
        }
    }

    /**
     * Back always opens SelectActivity and consumes the key, without the double-press check of the
     * game screens.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent(this, SelectActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
