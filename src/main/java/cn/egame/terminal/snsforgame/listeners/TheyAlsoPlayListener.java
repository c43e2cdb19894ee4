/*
 * Opens the SNS community screen when a view is clicked. It passes the current EgameSns game id,
 * and the access token when it is non-empty, in a Bundle. A TextView click opens page index 4. Any
 * other view opens index 9 and also sends play_id, read from the view's tag.
 */
package cn.egame.terminal.snsforgame.listeners;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;

public class TheyAlsoPlayListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		if(v instanceof TextView){
			Bundle bundle = new Bundle();
			bundle.putInt("gid", EgameSns.gameId);
			bundle.putInt("index", 4);
			if(!TextUtils.isEmpty(EgameSns.accessToken)){
				bundle.putString("token", EgameSns.accessToken);
			}
			EgameSnsUtils.intentSnsApp(v.getContext(), "cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup", bundle);
		}else{
			Bundle bundle = new Bundle();
			bundle.putInt("gid", EgameSns.gameId);
			bundle.putInt("index", 9);
			// The tag's text must parse as an integer. Otherwise Integer.parseInt throws
			// NumberFormatException; with no tag set, toString fails with NullPointerException.
			bundle.putInt("play_id", Integer.parseInt(v.getTag().toString()));
			if(!TextUtils.isEmpty(EgameSns.accessToken)){
				bundle.putString("token", EgameSns.accessToken);
			}
			EgameSnsUtils.intentSnsApp(v.getContext(), "cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup", bundle);
		}
	}

}
