/*
 * Builds the cells of a punch card grid. The constructor lays out totalPosition cells up front:
 * rewards go to their one-based positions, and the given number of punches fills the remaining
 * plain cells in order. getView then reads this precomputed map and draws each cell either as a
 * reward box, with a loaded reward image, a punch overlay when redeemed and half transparency
 * until achieved, or as a plain box with or without a punch. Cells show one-based numbers.
 */
package com.alvarex.activities.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvarex.activities.tasks.GetImageTask;
import com.alvarex.android.R;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.utils.ListUtils;
import com.alvarex.basis.webservices.enduser.resources.PunchCardRewardResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.List;

public class PunchCardAdapter extends BaseAdapter {

	/**
	 * For reward cells the flag is false and the second value holds the reward; for plain cells
	 * the second value is null.
	 */
	private SparseArray<Pair<Boolean, PunchCardRewardResponse>> positions; // TRUE -> punch, FALSE -> empty
	private Context context;
	private int totalCells;
	private String rewardImageId;
	private int imageSize;
	private final LayoutInflater inflater;
	
	public PunchCardAdapter(Context context, String rewardImageId, int totalPosition, int punches, List<PunchCardRewardResponse> rewards) {
		this.context = context;
		this.rewardImageId = rewardImageId;
		totalCells = totalPosition;
		// Rewards are keyed by zero-based index; if two share a position the later one replaces
		// the first, and positions outside 1 to totalPosition are never read.
		SparseArray<PunchCardRewardResponse> punchCardRewards = new SparseArray<PunchCardRewardResponse>();
		if(!ListUtils.isEmpty(rewards)) {
			for(PunchCardRewardResponse reward : rewards) {
				int position = reward.getRewardPosition() - 1;
				punchCardRewards.put(position, reward);
			}
		}
		positions = new SparseArray<Pair<Boolean, PunchCardRewardResponse>>();
		// Punches skip reward cells. Example: 5 cells, 2 punches, a reward at position 2 gives
		// index 0 punched, index 1 reward, index 2 punched, and indexes 3 and 4 empty.
		for(int i = 0; i < totalPosition; i++) {
			PunchCardRewardResponse reward = punchCardRewards.get(i);
			if(reward != null) {
				positions.put(i, new Pair<Boolean, PunchCardRewardResponse>(false, reward));
			} else {
				positions.put(i, new Pair<Boolean, PunchCardRewardResponse>(punches > 0, null));
				// The counter can go negative here, which only keeps later cells unpunched since
				// it is only tested with > 0.
				punches--;
			}
		}
		imageSize = UIComponentsUtils.getDimenensionValue(R.dimen.loyalty_card_punch_square_image);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Matches the number of entries the constructor put in positions.
		return totalCells;
	}

	@Override
	public Object getItem(int position) {
		return positions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	/**
	 * Suppresses API level lint warnings for this method.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because getItem returns only the pairs built in the constructor.
		final Pair<Boolean, PunchCardRewardResponse> cellInformation = (Pair<Boolean, PunchCardRewardResponse>) getItem(position);
		ViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.loyalty_card_punch_square_layout, null);
			holder = new ViewHolder();
			holder.root = convertView.findViewById(R.id.root_layout);
			holder.position = (TextView) convertView.findViewById(R.id.position);
			FontManager.setRobotoRegular(holder.position);
			holder.reward = (ImageView) convertView.findViewById(R.id.reward);
			holder.punch = (ImageView) convertView.findViewById(R.id.punch);
			convertView.setTag(holder);
		} else holder = (ViewHolder) convertView.getTag();
		
		// Full opacity is restored first because a reused cell may have been dimmed for an
		// unachieved reward.
		UIComponentsUtils.setAlpha(holder.reward, 1.0f);
		if(cellInformation.second != null) {
			holder.root.setBackgroundResource(R.drawable.punch_reward_box);
			// The stock reward drawable is shown first and replaced only when a reward image id is
			// set.
			holder.reward.setImageResource(R.drawable.punch_reward);
			if(!TextUtils.isEmpty(rewardImageId)) {
				holder.reward.setVisibility(View.VISIBLE);
				holder.reward.setTag(rewardImageId);
				GetImageTask.RunGetImageTask(context, holder.reward, rewardImageId, ImageDefinitionType.PUNCHREWARD, false, null, imageSize, imageSize, true);
			}
			// The punch overlay on a reward cell marks a redeemed reward.
			holder.punch.setVisibility(cellInformation.second.isRedeemed() ? View.VISIBLE : View.GONE);
			// Rewards not yet achieved are drawn at half opacity.
			if(!cellInformation.second.isAchieved()) UIComponentsUtils.setAlpha(holder.reward, 0.5f);
		} else {
			holder.root.setBackgroundResource(R.drawable.punch_box);
			holder.reward.setVisibility(View.GONE);
			// Plain cells show the punch only when the constructor marked them punched.
			holder.punch.setVisibility(cellInformation.first ? View.VISIBLE : View.GONE);
		}
		// Cells are numbered from 1, so index 0 shows "1".
		holder.position.setText(String.valueOf(position + 1));
		return convertView;
	}

	private class ViewHolder {
		View root;
		TextView position;
		ImageView reward;
		ImageView punch;
	}
}
