/*
 * Hosts four tab fragments in one container and switches between them by showing one and hiding
 * the rest, while the matching button and label are highlighted. Tabs are held by index in
 * contents, buttons and lables, so the same index must mean the same tab in all three lists. Back
 * must be pressed twice within about two seconds to close the activity.
 */
package com.belvonor.yitian.gogo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvonor.yitian.gogo.base.ParentActivity;
import com.belvonor.yitian.gogo.order.ShoppingCar;
import com.belvonor.yitian.gogo.product.Classes;
import com.belvonor.yitian.gogo.user.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ParentActivity {

	List<Fragment> contents;
	List<LinearLayout> buttons;
	List<TextView> lables;

	LinearLayout homeButton, classButton, carButton, userButton;
	
	TextView homeText,classText,carText,userText;

	/**
	 * -1 matches no tab, so the first showContent(0) always applies its changes.
	 */
	int currentPosition = -1;

	/**
	 * Back presses counted toward exit; a background thread resets it to 0 two seconds after the
	 * first press.
	 */
	int times = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// init must run before findViews, because initViews fills the lists that init creates and
		// reads contents.
		init();
		findViews();
	}

	private void findViews() {

		homeButton = (LinearLayout) findViewById(R.id.home_home);
		classButton = (LinearLayout) findViewById(R.id.home_class);
		carButton = (LinearLayout) findViewById(R.id.home_car);
		userButton = (LinearLayout) findViewById(R.id.home_user);

		homeText = (TextView) findViewById(R.id.home_home_lable);
		classText = (TextView) findViewById(R.id.home_class_lable);
		carText = (TextView) findViewById(R.id.home_car_lable);
		userText = (TextView) findViewById(R.id.home_user_lable);
		
		initViews();

	}

	/**
	 * The order here fixes the tab indexes (0 home, 1 classes, 2 car, 3 user), which the click
	 * handlers rely on.
	 */
	private void init() {
		contents = new ArrayList<Fragment>();
		lables = new ArrayList<TextView>();
		buttons = new ArrayList<LinearLayout>();
		contents.add(new HomeFragment());
		contents.add(new Classes());
		contents.add(new ShoppingCar());
		contents.add(new UserCenter());
	}

	private void initViews() {

		lables.add(homeText);
		lables.add(classText);
		lables.add(carText);
		lables.add(userText);

		buttons.add(homeButton);
		buttons.add(classButton);
		buttons.add(carButton);
		buttons.add(userButton);

		// After recreation the fragment manager already holds fragments tagged tab0 to tab3; those
		// replace the new instances so no duplicates are added. Otherwise each fragment is added
		// once under its tag.
		for (int i = 0; i < contents.size(); i++) {
			Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (restored != null) {
				contents.set(i, restored);
			} else {
				getSupportFragmentManager().beginTransaction().add(R.id.home_content, contents.get(i), "tab" + i).commit();
			}
		}

		showContent(0);

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent(0);
			}
		});
		classButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent(1);
			}
		});
		carButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent(2);
			}
		});
		userButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent(3);
			}
		});
	}

	/**
	 * Repeated taps on the current tab do nothing. Each tab gets its own show or hide transaction;
	 * the selected one gets white text and the deep orange background while the others revert.
	 */
	private void showContent(int position) {
		if (position != currentPosition) {
			currentPosition = position;
			for (int i = 0; i < contents.size(); i++) {
				if (i == currentPosition) {
					getSupportFragmentManager().beginTransaction().show(contents.get(i)).commit();
					lables.get(i).setTextColor(getResources().getColor(R.color.white));
					buttons.get(i).setBackgroundResource(R.color.material_orange_deep);
				} else {
					getSupportFragmentManager().beginTransaction().hide(contents.get(i)).commit();
					lables.get(i).setTextColor(getResources().getColor(R.color.secondary_text_default_material_dark));
					buttons.get(i).setBackgroundResource(R.drawable.list_selector);
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			// The first press sets times to 1 and shows a hint; a second press before the reset
			// thread clears it finishes the activity.
			if (times == 1) {
				finish();
			} else {
				times += 1;
				Toast.makeText(getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT).show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							times = 0;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			break;
		// Keys other than menu and back get the default handling; menu is consumed and ignored.
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}
}
