/*
 * A LinearLayout that, from either constructor, inflates the layout resource named egame_rank and
 * adds it as a child view.
 */
package cn.egame.terminal.snsforgame.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class RankView  extends LinearLayout{
	
	public RankView(Context context)
    {
        super(context);
        initView();
	}	
    public RankView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

	private void initView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout id is looked up by name in the app's own package at runtime, and with a null
		// root the inflated view's root layout attributes are not applied.
		View view = inflater.inflate(getResources().getIdentifier("egame_rank", "layout", getContext().getPackageName()), null);
		addView(view);
	}

}
