/*
 * Home screen with a left drawer, a search box and service icons. Most entries read isLogin when
 * clicked: logged in, they open MainActivity with a "tabno" extra choosing tab 1, 2 or 3, or
 * SearchResultActivity with the "searchkey" extra; otherwise they open LoginActivity. isLogin
 * starts false and is set from EtApplication in onResume, which also sets the login tip and
 * whether the login row is clickable, so the listeners see the state from the latest resume.
 * Several icons and the user-center row only show a coming-soon toast, and Back asks for
 * confirmation before finishing.
 */
package com.pelrenor.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.common.EtApplication;
import com.pelrenor.app.util.StringUtil;

/**
 * 
 * 功能：首页
 *
 */
public class HomeActivity extends Activity {

	private DrawerLayout mDrawerLayout;
	/**
	 * Only onResume sets this from EtApplication; onCreate runs before it and so always sees
	 * false.
	 */
	private boolean isLogin = false;// 是否登录
	private EditText mEtSearch = null;
	private LinearLayout loginLinear;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mEtSearch = (EditText) findViewById(R.id.at_searchkey);
        // The font is loaded from assets; if that file is missing, Typeface.createFromAsset throws
        // and the screen does not open.
        Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/zhsrxj.TTF");
        mEtSearch.setTypeface(customFont);
         mEtSearch.setOnKeyListener(new OnKeyListener() {

         @Override
         public boolean onKey(View arg0, int keyCode, KeyEvent event) {
         // Enter is acted on once, when it is released. An empty or blank key only
         // shows a toast.
         if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
         String searchkey = mEtSearch.getText().toString().trim();

         if (StringUtil.isEmpty(searchkey)) {
         Toast.makeText(HomeActivity.this,
         R.string.tip_search_key_missing,
         Toast.LENGTH_LONG).show();
         } else {
         // When not logged in, LoginActivity gets tabno 1 but not the typed key, so the search is
         // not carried through login.
         if (isLogin) {
         // 已登录状态，直接跳转
         Intent intent = new Intent(HomeActivity.this,
         SearchResultActivity.class);
         intent.putExtra("searchkey", searchkey);
         startActivity(intent);
         } else {
         // 未登录
         Intent intent = new Intent(HomeActivity.this,
         LoginActivity.class);
         intent.putExtra("tabno", 1);
         startActivity(intent);
         }

         }

         }
         // Returning false in every case leaves the key to the EditText's own handling as well,
         // Enter included.
         return false;
         }
         });

		ImageView imageView = (ImageView) findViewById(R.id.navi_left);
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		
		loginLinear = (LinearLayout) findViewById(R.id.ln_login);
		loginLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				Intent intent = new Intent(HomeActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});
		
		// isLogin is still false here, so this always shows the logged-out tip; onResume, which
		// follows, shows the real state.
		TextView tipView = (TextView)findViewById(R.id.tip);
		if (isLogin) {
			tipView.setText("已登录");
			loginLinear.setClickable(false);
		}
		else{
			tipView.setText("登录或注册");
			loginLinear.setClickable(true);
		}

		LinearLayout home = (LinearLayout) findViewById(R.id.ln_home);
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
			}
		});

		// Drawer rows and icons share one tab mapping for MainActivity: 1 for ln_resort, 2 for
		// ln_guide and 3 for ln_ticket.
		LinearLayout resortLinear = (LinearLayout) findViewById(R.id.ln_resort);
		resortLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				if (isLogin) {
					// 已登录状态，直接跳转
					Intent intent = new Intent(HomeActivity.this,
							MainActivity.class);
					intent.putExtra("tabno", 1);
					startActivity(intent);
				} else {
					// 未登录
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					// Logged-out drawer rows pass LoginActivity the same tabno they would pass to
					// MainActivity.
					intent.putExtra("tabno", 1);
					startActivity(intent);
				}
			}
		});

		LinearLayout guideLinear = (LinearLayout) findViewById(R.id.ln_guide);
		guideLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				if (isLogin) {
					// 已登录状态，直接跳转
					Intent intent = new Intent(HomeActivity.this,
							MainActivity.class);
					intent.putExtra("tabno", 2);
					startActivity(intent);
				} else {
					// 未登录
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					intent.putExtra("tabno", 2);
					startActivity(intent);
				}
			}
		});

		LinearLayout ticketLinear = (LinearLayout) findViewById(R.id.ln_ticket);
		ticketLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				if (isLogin) {
					// 已登录状态，直接跳转
					Intent intent = new Intent(HomeActivity.this,
							MainActivity.class);
					intent.putExtra("tabno", 3);
					startActivity(intent);
				} else {
					// 未登录
					System.out.println("in=====================");
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					intent.putExtra("tabno", 3);
					startActivity(intent);
				}
			}
		});

		// Unlike the drawer rows, this icon does not close the drawer and sends no tabno to
		// LoginActivity when logged out.
		ImageView resortImageView = (ImageView) findViewById(R.id.icon_resort);
		resortImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin) {
					// 已登录状态，直接跳转
					Intent intent = new Intent(HomeActivity.this,
							MainActivity.class);
					intent.putExtra("tabno", 1);
					startActivity(intent);
				} else {
					// 未登录
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// Like the resort icon it sends no tabno to LoginActivity, but it does close the drawer
		// first.
		ImageView guideImageView = (ImageView) findViewById(R.id.icon_guide);
		guideImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				if (isLogin) {
					// 已登录状态，直接跳转
					Intent intent = new Intent(HomeActivity.this,
							MainActivity.class);
					intent.putExtra("tabno", 2);
					startActivity(intent);
				} else {
					// 未登录
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// The ticket icon only shows a toast, while the ticket drawer row opens tab 3.
		ImageView ticketImageView = (ImageView) findViewById(R.id.icon_ticket);
		ticketImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				Toast.makeText(HomeActivity.this, "购票服务即将推出！",
				Toast.LENGTH_LONG).show();
			}
		});

		ImageView jiebanImageView = (ImageView) findViewById(R.id.icon_jieban);
		jiebanImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(HomeActivity.this, "结伴服务即将推出！",
						Toast.LENGTH_LONG).show();
			}
		});

		ImageView jiudianImageView = (ImageView) findViewById(R.id.icon_jiudian);
		jiudianImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(HomeActivity.this, "酒店服务即将推出！",
						Toast.LENGTH_LONG).show();
			}
		});

		ImageView jiaotongImageView = (ImageView) findViewById(R.id.icon_jiaotong);
		jiaotongImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(HomeActivity.this, "交通服务即将推出！",
						Toast.LENGTH_LONG).show();
			}
		});

		// This row opens VisitActivity without checking isLogin.
		LinearLayout localResort = (LinearLayout) findViewById(R.id.ln_visit);
		localResort.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				Intent intent = new Intent(HomeActivity.this,
						VisitActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout collectResort = (LinearLayout) findViewById(R.id.ln_collect);
		collectResort.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				// Logged in opens ResortListActivity; logged out opens LoginActivity without a
				// tabno.
				if (isLogin) {
					// 已登录状态
					Intent intent = new Intent(HomeActivity.this,
							ResortListActivity.class);
					startActivity(intent);
				} else {
					// 未登录
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			}
		});

		LinearLayout userCenter = (LinearLayout) findViewById(R.id.ln_usercenter);
		userCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(HomeActivity.this, "个人中心服务即将推出！",
						Toast.LENGTH_LONG).show();
			}
		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first down event of Back opens the dialog and returns true, consuming the key;
		// repeated Back events and all other keys get the default handling. OK finishes this
		// activity and Cancel only closes the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tip);
			builder.setMessage(R.string.tip_login_out);
			builder.setPositiveButton(R.string.OK_text,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setNegativeButton(R.string.cancel_text,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.create().show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	};



	@Override
	protected void onResume() {
		super.onResume();
		// 判断是否已登录
		EtApplication application = (EtApplication) getApplication();
		// Read on every resume, so coming back from LoginActivity updates isLogin, the tip text
		// and whether the login row can be clicked.
		isLogin = application.isLogin();
		TextView tipView = (TextView)findViewById(R.id.tip);
		if (isLogin) {
			tipView.setText("已登录");
			loginLinear.setClickable(false);
		}
		else{
			tipView.setText("登录或注册");
			loginLinear.setClickable(true);
		}
	}

}
