/*
 * Builds the fixed-size holder layout that the AerServ, Amazon and AppLovin wrappers fill with
 * their network view, and stores its LinearLayout params in layoutParams for later use.
 */
package com.priratix.offerwall.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class BannerLayoutBase {

	protected DisplayMetrics metrics;
	
	protected RelativeLayout createBannerLayout(Context context){

		if (metrics == null){
			metrics = context.getResources().getDisplayMetrics();	
		}

		// Each dp value is scaled by density and truncated: at density 2.75, 326 by 56 dp gives
		// 896 by 154 pixels, and the 10 dp margin gives 27.
		float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, metrics);
		float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 326, metrics);
		layoutParams = new LinearLayout.LayoutParams((int)width, (int)height);

		// 10 dp margin
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);

		layoutParams.setMargins(0, margin, 0, 0);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(layoutParams);
		
		return layout;
	}
	
	protected LinearLayout.LayoutParams layoutParams;
	
}
