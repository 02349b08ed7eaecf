/*
 * Shows the signed-in user's coin balance and the coin packages that can be bought, and routes to
 * buying, tasks and transaction details. The balance is read from the User singleton in onCreate
 * and again in update(). That works because the activity registers as an Observer of User and
 * unregisters in onDestroy. Package items load asynchronously into CoinListLayout; tapping one
 * records an analytics event and opens BuyCoinsActivity for a result.
 */
package com.lanravio.sevenlover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.api.entity.GoldCoinPrice;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.widget.CoinListLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MyCoinActivity extends NetworkActivity implements Observer {
	/**
	 * Request code for BuyCoinsActivity; this class has no onActivityResult, so the balance text
	 * changes only through onCreate and update().
	 */
	private static final int REQUEST_FOR_BY_COINS = 0x300;
	
    private TextView coinsView;
    private CoinListLayout coinListLayout;
    private LinearRippleView doTaskLay;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_coin);
        setTitle("我的金币");
        setRightActionText(R.string.title_deal_detail);
        coinsView = (TextView) findViewById(R.id.coins);
        coinListLayout = (CoinListLayout) findViewById(R.id.coin_list);
        doTaskLay = (LinearRippleView) findViewById(R.id.do_task_lay);
        coinListLayout.setOnCoinItemClickedListener(new CoinListLayout.OnCoinItemClickedListener() {
            @Override
            public void onCoinItemClicked(GoldCoinPrice item) {
            	Map<String,String> map = new HashMap<String,String>();
            	map.put("and_buy_coin", "coin");
            	MobclickAgent.onEvent(MyCoinActivity.this, "3_4",map);
                BuyCoinsActivity.launchForResult(MyCoinActivity.this, item, REQUEST_FOR_BY_COINS);
            }
        });
        coinsView.setText(String.valueOf(User.get().getCoin_number()));

        // The items arrive later through the listener, so coinListLayout keeps its initial state
        // until the load completes.
        Utils.asynGetCoinItems(this, false, false, new Utils.OnCoinItemsLoadedListener() {
            @Override
            public void onCoinItemsLoaded(List<GoldCoinPrice> coinItems) {
                coinListLayout.setCoins(coinItems);
            }
        });
        doTaskLay.setOnRippleCompleteListener(new OnRippleCompleteListener() {
			
			@Override
			public void onComplete(View v) {
				MobclickAgent.onEvent(MyCoinActivity.this, "7", "and_click_app");
				TaskListActivity.launch(MyCoinActivity.this);
				
			}
		});
        // Registered last, after the views exist, because update() writes to coinsView; the
        // matching deleteObserver in onDestroy stops the singleton from holding this activity
        // after it is destroyed.
        User.get().addObserver(this);
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	User.get().deleteObserver(this);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MyCoinActivity.class);
        context.startActivity(intent);
    }
    
	@Override
	public void update(Observable observable, Object data) {
		coinsView.setText(String.valueOf(User.get().getCoin_number()));
	}
	
	@Override
	protected void onActionBarItemClick(View view, int position) {
	    super.onActionBarItemClick(view, position);
	    // Only position 1 is acted on here; every other position gets just the base class
	    // handling.
	    if (position == 1) {
	        DealDetailActivity.launch(this);
	    }
	}

}
