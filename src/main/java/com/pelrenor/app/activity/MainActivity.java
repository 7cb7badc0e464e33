/*
 * Hosts the app's three main tabs (resort, guide, ticket) in a TabHost whose own tab strip is
 * hidden. The starting intent may pick the first tab with "tabno", which is 1-based. Each tab
 * switch restyles the three indicator layouts so that only the chosen one shows its active icon.
 * When GlobalData marks the guide tab as a jump to the map, the switch goes back to the first tab,
 * the resort's attractions are fetched on a background thread, and the handler opens
 * MapOnlineActivity with them.
 */
package com.pelrenor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelrenor.app.R;
import com.pelrenor.app.common.GlobalData;
import com.pelrenor.app.common.HttpClientManager;
import com.pelrenor.app.common.UIHelper;
import com.pelrenor.app.fragment.resort.AreaListFragment;
import com.pelrenor.app.pojos.Attractions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private static final String TAB_RESORT = "resort";
	private static final String TAB_GUIDE = "guide";
	private static final String TAB_TICKET = "ticket";
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private LinearLayout resortLayout, guideLayout, ticketLayout;
	private int textColor;
	private DrawerLayout mDrawerLayout;
	
	/**
	 * Copied from GlobalData on the main thread before the fetch thread starts, then read by the
	 * handler when it builds the map intent.
	 */
	private long resortid;
	private String centX="",centY="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// On recreation the fragment manager restores the fragment itself, so adding it again here
		// would put a second copy in the frame.
		if (savedInstanceState == null) {
			// 景区标签的首页，其后的页面替换它
			getFragmentManager().beginTransaction()
					.replace(R.id.resort_content_frame, new AreaListFragment()).commit();
		}
		
		// 1-based tab number; it defaults to the resort tab when the intent has no "tabno".
		int tabno=1;
		Intent intent=getIntent();
		if(intent.hasExtra("tabno")){
			tabno = intent.getExtras().getInt("tabno");
		}

		initView();
		initTab(tabno);
		initData();
	}

	private void initView() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);

		resortLayout = createTab(R.drawable.jingqu, R.string.tab_resort);
		guideLayout = createTab(R.drawable.daoyou, R.string.tab_guide);
		ticketLayout = createTab(R.drawable.dingpiao,R.string.tab_ticket);
	}

	/**
	 * setup() must run before addTab, and all three tabs must exist before setCurrentTab and the
	 * width loop, which count on the widget's children.
	 */
	private void initTab(int tabno) {
		mTabHost.setup();

		mTabHost.addTab(createTabSpec(TAB_RESORT, resortLayout,
				R.id.resortFragment));
		mTabHost.addTab(createTabSpec(TAB_GUIDE, guideLayout,
				R.id.guideFragment));
		mTabHost.addTab(createTabSpec(TAB_TICKET, ticketLayout,
				R.id.ticketFragment));

		// Converts to TabHost's 0-based index: tabno 2 selects index 1, the guide tab.
		mTabHost.setCurrentTab(tabno-1);

		int count = mTabWidget.getChildCount();
		// Splits the screen width evenly: 1080 px over 3 tabs gives 360 px each.
		int avgPx = UIHelper.getScreenWidth(this) / count;//平均宽度
		for (int i = 0; i < count; i++) {
			View view = mTabWidget.getChildAt(i);
			mTabWidget.getChildAt(i).setBackgroundColor(Color.WHITE);
			view.getLayoutParams().width = avgPx;// 设置参数
		}
		mTabWidget.setVisibility(View.GONE); // 隐藏TabHost的选项卡

		// Sets the first active icon by hand; after this the listener set in initData restyles on
		// each switch, and any tabno outside 1 to 3 shows the resort icon as active.
		if(tabno==1){
			changeTabStyle(resortLayout, R.drawable.jingqu_active, textColor);
		}else if(tabno==2){
			changeTabStyle(guideLayout, R.drawable.daoyou_active, textColor);
		}else if(tabno==3){
			changeTabStyle(ticketLayout, R.drawable.dingpiao_active, textColor);
		}else{
			changeTabStyle(resortLayout, R.drawable.jingqu_active, textColor);
		}
	}

	/**
	 * Inflates against mTabWidget without attaching it, so the layout gets the widget's layout
	 * params, which initTab later resizes.
	 */
	private LinearLayout createTab(int resid, int stringid) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator, mTabWidget, false);

		ImageView ivImage = (ImageView) layout.findViewById(R.id.tabImage);
		ivImage.setBackgroundResource(resid);

		TextView tvText = (TextView) layout.findViewById(R.id.tabText);
		tvText.setText(stringid);
		tvText.setTextColor(textColor);

		return layout;
	}

	private void initData() {

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equalsIgnoreCase(TAB_RESORT)) {
					changeTabStyle(resortLayout, R.drawable.jingqu_active,
							textColor);
					changeTabStyle(guideLayout, R.drawable.daoyou, textColor);
					changeTabStyle(ticketLayout, R.drawable.dingpiao, textColor);
				} else if (tabId.equalsIgnoreCase(TAB_GUIDE)) {
					// When the flag is set, choosing the guide tab opens the map of the current
					// resort instead of showing the guide page.
					boolean jumpToMap=GlobalData.isFisrtTabInDetailPage;
					//这里进入GlobalData的区域（景点详情页标签）看地图;否则进入行程页面
					if(!jumpToMap){
						changeTabStyle(resortLayout, R.drawable.jingqu, textColor);
						changeTabStyle(guideLayout, R.drawable.daoyou_active,
								textColor);
						changeTabStyle(ticketLayout, R.drawable.dingpiao,
								textColor);
					}else {
						// Returns to the first tab, which fires this listener again with
						// TAB_RESORT and restyles the resort tab as active.
						mTabHost.setCurrentTab(0);
						resortid=GlobalData.resortid;
						centX=GlobalData.centX;
						centY=GlobalData.centY;
						//根据resortid拿到景点信息			
						new Thread(){
							public void run() {
								super.run();
								// Blocking HTTP call, which is why it runs on its own thread; the
								// result reaches the main thread only through handler.
								String areaJson=HttpClientManager.httpGet("http://203.0.113.10:8080/pelrenor/attractions/"+resortid);
								List<Attractions> AttractionList=new ArrayList<Attractions>();
								try {
									// A null reply is turned into a JSONException so that it ends
									// up in the same catch, where nothing is sent and no map
									// opens.
									if (areaJson == null) {
										throw new JSONException("no reply");
									}
									JSONArray areaArray = new JSONArray(areaJson);
									// Each element must have all five fields; a single missing one
									// throws and drops the whole list.
									for(int i=0;i<areaArray.length();i++){
										JSONObject object = areaArray.getJSONObject(i);		
										Attractions attra=new Attractions();
										attra.setName(object.getString("name"));
										attra.setLongitude(object.getString("longitude"));
										attra.setLatitude(object.getString("latitude"));
										attra.setSoundurl(object.getString("soundurl"));
										attra.setType(object.getInt("type"));
										AttractionList.add(attra);
									}
									Message msg=Message.obtain();
									msg.obj=AttractionList;
									msg.what=20;
									handler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}				
							}
						}.start();
						}
				} else if (tabId.equalsIgnoreCase(TAB_TICKET)) {
					changeTabStyle(resortLayout, R.drawable.jingqu, textColor);
					changeTabStyle(guideLayout, R.drawable.daoyou, textColor);
					changeTabStyle(ticketLayout, R.drawable.dingpiao_active,
							textColor);
				}
			}
		});
	}

	/**
	 * Sets the indicator's icon and text colour; callers pass the active drawable for the chosen
	 * tab and the plain one for the others.
	 */
	private void changeTabStyle(LinearLayout layout, int backgroupid,
			int colorid) {

		ImageView ivImage = (ImageView) layout.findViewById(R.id.tabImage);
		ivImage.setBackgroundResource(backgroupid);

		TextView tvText = (TextView) layout.findViewById(R.id.tabText);
		tvText.setTextColor(textColor);
	}

	private TabHost.TabSpec createTabSpec(String tag, LinearLayout layout, int content) {
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(layout);
		tabSpec.setContent(content);
		return tabSpec;
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and can start an activity; code 20
	 * carries the attraction list built by the fetch thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 20:
				@SuppressWarnings("unchecked")
				List<Attractions> AttractionList =(List<Attractions>) msg.obj;	
				Intent it=new Intent(MainActivity.this,MapOnlineActivity.class);
				// The list is an ArrayList, so the cast to Serializable holds and the list can
				// travel in the intent.
				it.putExtra("attractions", (Serializable)AttractionList);
				it.putExtra("centx", centX);
				it.putExtra("centy", centY);
				// The resort id is passed as a string, not as a long.
				it.putExtra("resortid", String.valueOf(resortid));
				startActivity(it);
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public DrawerLayout getmDrawerLayout() {
		return mDrawerLayout;
	}

	public void setmDrawerLayout(DrawerLayout mDrawerLayout) {
		this.mDrawerLayout = mDrawerLayout;
	}

	public TabWidget getmTabWidget() {
		return mTabWidget;
	}

	public void setmTabWidget(TabWidget mTabWidget) {
		this.mTabWidget = mTabWidget;
	}
}
