/*
 * Backs a list of games in which each row shows the game's icon, tag, size, name and user count,
 * plus an install state read from the device. Rows are inflated from a layout and ids that are
 * found by name at runtime through getIdentifier. Each row's child views are cached in a
 * ViewHolder stored on the row's tag. Tapping a row opens the community screen for that game.
 * Tapping the state area starts a download only when the game is not installed and has a download
 * URL.
 */
package cn.egame.terminal.snsforgame.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.bean.GameBean;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.utils.CommunityUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;

import java.util.ArrayList;

public class MoreGameAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied. Every element must be a GameBean because getView casts it.
	 */
	private ArrayList<IData> dataList;
	private LayoutInflater inflater;
	private Context context;

	public MoreGameAdapter(ArrayList<IData> list, Context context) {
		this.dataList = list;
		// The context must be an Activity, or this cast throws ClassCastException.
		this.inflater = ((Activity) context).getLayoutInflater();
		this.context = context;
	}

	/**
	 * 增加数据
	 * 
	 * */
	public void addDatas(ArrayList<IData> resultList) {
		// Appends to the same list the caller passed to the constructor. notifyDataSetChanged then
		// makes the list view rebind its visible rows.
		dataList.addAll(resultList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row. One is inflated and its children are
		// looked up once, then stored in the holder so reuse skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			// Resources are resolved by name, so the host package must contain a layout and ids
			// with these exact names. getIdentifier returns 0 for a name it cannot find.
			convertView = inflater.inflate(context.getResources()
					.getIdentifier("egame_sdk_game_game_list_item", "layout", context.getPackageName()),
					null);

			holder.iconIv = convertView.findViewById(context.getResources()
					.getIdentifier("icon", "id", context.getPackageName()));
			holder.kindTv = (TextView) convertView.findViewById(context.getResources()
					.getIdentifier("kind", "id", context.getPackageName()));
			holder.sizeTv = (TextView) convertView.findViewById(context.getResources()
					.getIdentifier("size", "id", context.getPackageName()));
			holder.nameTv = (TextView) convertView.findViewById(context.getResources()
					.getIdentifier("name", "id", context.getPackageName()));
			holder.count_userTv = (TextView) convertView.findViewById(context.getResources()
					.getIdentifier("count_user", "id", context.getPackageName()));
			holder.stateLayout = convertView.findViewById(context.getResources()
					.getIdentifier("layout_state", "id", context.getPackageName()));
			holder.downIv = (ImageView) convertView.findViewById(context.getResources()
					.getIdentifier("iv_down", "id", context.getPackageName()));
			holder.stateTv = (TextView) convertView.findViewById(context.getResources()
					.getIdentifier("tv_state", "id", context.getPackageName()));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GameBean gameBean = (GameBean) getItem(position);
		Drawable drawable = gameBean.getDrawable();
		// Without a cached bitmap the default icon is shown. This branch runs on every bind
		// because a recycled row still carries the previous game's background.
		if (drawable == null) {
			holder.iconIv.setBackgroundResource(context.getResources()
					.getIdentifier("egame_default_icon", "drawable", context.getPackageName()));
		} else {
			holder.iconIv.setBackgroundDrawable(drawable);
		}
		holder.kindTv.setText(gameBean.getTag());
		holder.sizeTv.setText(gameBean.getSizeStr());
		holder.nameTv.setText(gameBean.getName());
		// The install check runs on each bind, so the row reflects installs or removals made after
		// the list was built.
		if (CommunityUtils.isApkInstalled(context, gameBean.getPackage_name())) {
			holder.downIv.setBackgroundResource(context.getResources()
					.getIdentifier("egame_yianzhuangicon_normal", "drawable", context.getPackageName()));
			holder.stateTv.setText("已安装");
			holder.stateTv.setTextColor(Color.GRAY);
		} else {
			holder.downIv.setBackgroundResource(context.getResources()
					.getIdentifier("egame_download_status", "drawable", context.getPackageName()));
			// This label also serves as the state flag that the state-area listener compares
			// against.
			holder.stateTv.setText("下载");
			holder.stateTv.setTextColor(Color.rgb(0x5d, 0xbd, 0x00));
		}
		holder.count_userTv.setText(String.valueOf(gameBean.getCount_user()));
		// A new listener is set on each bind so that a recycled row opens the game now bound to
		// it, not the one it showed before.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				extras.putInt("gid", EgameSns.gameId);
				extras.putInt("other_gid", gameBean.getGid());
				// The extras carry the current game id, this row's game id and index 7. The token
				// is added only when one is set.
				extras.putInt("index", 7);
				if (!TextUtils.isEmpty(EgameSns.accessToken)) {
					extras.putString("token", EgameSns.accessToken);
				}
				EgameSnsUtils.intentSnsApp(context,
						"cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup", extras);
			}
		});
		// The anonymous listener needs a final reference so it can read the holder's state text at
		// click time.
		final ViewHolder finalHolder = holder;
		holder.stateLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A download starts only when the row shows the download label, meaning the
				// package was not installed at bind time, and a download URL exists.
				if (finalHolder.stateTv.getText().toString().equals("下载")
						&& !TextUtils.isEmpty(gameBean.getDownload_url())) {
					CommunityUtils.intentToDown(context, gameBean.getDownload_url(), gameBean.getName());
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private View iconIv;
		private TextView kindTv;
		private TextView sizeTv;
		private TextView nameTv;
		private TextView count_userTv;
		private View stateLayout;
		private ImageView downIv;
		private TextView stateTv;

	}

}
