/*
 * Shows a ranking list. Incoming items are copied into a private list of GameRankBean and sorted
 * by score, with ties broken by nickname. Each row shows a rank badge, avatar, nickname, score
 * with its unit, flower count and relative time. The first three positions use image badges, and
 * later positions show their number on a button. Layouts and ids are found by name and cached in a
 * ViewHolder on the row's tag.
 */
package cn.egame.terminal.snsforgame.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.bean.GameRankBean;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.tasks.GetListIconAsyncTask;
import cn.egame.terminal.snsforgame.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;

public class RankListAdapter extends BaseAdapter {
	private ArrayList<IData> list;

	private GetListIconAsyncTask getIconAsyncTask;

	private Context cxt;

	private ListView listView;

	/**
	 * This is the list actually displayed. getCount and getItem read only this list, never the one
	 * passed in.
	 */
	private ArrayList<GameRankBean> rankList;

	public RankListAdapter(Context context, ListView listView, ArrayList<IData> resultList) {
		this.cxt = context;
		this.list = resultList;
		this.listView = listView;
		rankList = new ArrayList<GameRankBean>();
		// Fills and sorts rankList right away, which also empties the list the caller passed in.
		addDatas(this.list);
	}

	/**
	 * 增加数据
	 * 
	 * */
	public void addDatas(ArrayList<IData> resultList) {
		// Replaces rather than appends, so the items from any earlier call are dropped.
		rankList.clear();
		// The double cast only satisfies the compiler. Every element must really be a
		// GameRankBean, because both sorting and getView depend on it.
		rankList.addAll((ArrayList<GameRankBean>) (ArrayList<?>) resultList);
		if (resultList != null) {
			// Clearing the argument leaves the caller's list empty after the call. When called
			// from the constructor, this also empties the list held in the list field.
			resultList.clear();
		}
		if (rankList.size() > 1) {
			// Uses GameRankBean.compareTo: higher score first, and equal scores ordered by
			// nickname under Chinese collation.
			Collections.sort(rankList);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rankList.size();
	}

	@Override
	public IData getItem(int position) {
		return rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			convertView = inflater.inflate(cxt.getResources()
					.getIdentifier("egame_sdk_game_rank_item", "layout", cxt.getPackageName()), null);
			holder.numOtherBtn = (Button) convertView.findViewById(cxt.getResources()
					.getIdentifier("sdk_game_rank_item_num_other", "id", cxt.getPackageName()));
			holder.numIv = convertView.findViewById(cxt.getResources()
					.getIdentifier("sdk_game_rank_item_num", "id", cxt.getPackageName()));
			holder.avatarIv = (ImageView) convertView.findViewById(cxt.getResources()
					.getIdentifier("iv_avatar", "id", cxt.getPackageName()));
			holder.nameTv = (TextView) convertView.findViewById(cxt.getResources()
					.getIdentifier("rankusername", "id", cxt.getPackageName()));
			holder.scoreTv = (TextView) convertView.findViewById(cxt.getResources()
					.getIdentifier("rankuserscore", "id", cxt.getPackageName()));
			holder.scoreNameTv = (TextView) convertView.findViewById(cxt.getResources()
					.getIdentifier("sdk_game_rank_item_score_name", "id", cxt.getPackageName()));
			holder.countFlowersTv = (TextView) convertView.findViewById(cxt.getResources()
					.getIdentifier("praise_time", "id", cxt.getPackageName()));
			holder.timeTv = (TextView) convertView.findViewById(cxt.getResources()
					.getIdentifier("tv_time", "id", cxt.getPackageName()));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The badge comes from the row position, not a stored rank, so it is only correct while
		// rankList is sorted. Every case sets both badge views because rows are recycled.
		// Positions 0 to 2 get image badges and hide the button. Position 5 clears the image and
		// shows "6" on the button.
		switch (position) {
		case 0:
			holder.numIv.setBackgroundResource(cxt.getResources()
					.getIdentifier("egame_icon_number1", "drawable", cxt.getPackageName()));
			holder.numOtherBtn.setVisibility(View.GONE);
			break;
		case 1:
			holder.numIv.setBackgroundResource(cxt.getResources()
					.getIdentifier("egame_icon_number2", "drawable", cxt.getPackageName()));
			holder.numOtherBtn.setVisibility(View.GONE);
			break;
		case 2:
			holder.numIv.setBackgroundResource(cxt.getResources()
					.getIdentifier("egame_icon_number3", "drawable", cxt.getPackageName()));
			holder.numOtherBtn.setVisibility(View.GONE);
			break;
		default:
			holder.numIv.setBackgroundDrawable(null);
			holder.numOtherBtn.setText(String.valueOf(position + 1));
			holder.numOtherBtn.setVisibility(View.VISIBLE);
			break;
		}
		GameRankBean rankBean = (GameRankBean) getItem(position);
		holder.nameTv.setText(rankBean.getNicknameStr());
		holder.scoreTv.setText(String.valueOf(rankBean.getScore()));
		holder.scoreNameTv.setText(rankBean.getRankUnit());
		holder.countFlowersTv.setText(String.valueOf(rankBean.getCount_flowers()));
		holder.timeTv.setText(TimeUtils.computeTimeText(rankBean.getLast_time()));
		holder.avatarIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// The default avatar is shown when no bitmap is cached. It is set on every bind so a
		// recycled row drops the previous player's avatar.
		final Drawable drawable = rankBean.getDrawable();
		if (drawable == null) {
			holder.avatarIv.setBackgroundResource(cxt.getResources()
					.getIdentifier("egame_default_avatar", "drawable", cxt.getPackageName()));
		} else {
			holder.avatarIv.setBackgroundDrawable(drawable);
		}
		return convertView;
	}

	private class ViewHolder {
		private Button numOtherBtn;
		private View numIv;
		private ImageView avatarIv;
		private TextView nameTv;
		private TextView scoreTv;
		private TextView scoreNameTv;
		private TextView countFlowersTv;
		private TextView timeTv;
	}
}
