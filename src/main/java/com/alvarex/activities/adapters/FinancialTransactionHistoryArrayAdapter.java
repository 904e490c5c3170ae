/*
 * Lists financial transactions with a date, a signed and colored amount, and, for transfers, a
 * counterparty line and a description. The sign and color depend on the transaction type. For
 * transfers they also depend on whether the current user id from UserStorage is the sender. Rows
 * are recycled through a ViewHolder kept in the view tag.
 */
package com.alvarex.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvarex.android.R;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.basis.webservices.enduser.resources.Transaction;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.List;

public class FinancialTransactionHistoryArrayAdapter extends
		ArrayAdapter<Transaction> {
	private LayoutInflater inflater;
	private int resource;
	
	public FinancialTransactionHistoryArrayAdapter(Context context,
			int resource, List<Transaction> transactionsList) {
		super(context, resource, transactionsList);
		this.resource = resource;
		// Created once from the constructor's context and reused for every new row.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Transaction transaction = getItem(position);
		ViewHolder holder;

		if (convertView == null) {			
			convertView = inflater.inflate(resource, null);

			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.title);
			FontManager.setRobotoLight(holder.title);
			
			holder.description = (TextView) convertView
					.findViewById(R.id.description);
			FontManager.setRobotoLight(holder.description);
			
			holder.date = (TextView) convertView
					.findViewById(R.id.date);
			FontManager.setRobotoLight(holder.date);
			
			holder.amount = (TextView) convertView
					.findViewById(R.id.amount);
			FontManager.setRobotoLight(holder.amount);			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The amount and currency are formatted once here. The result is then wrapped in the
		// positive or negative format string chosen by the switch below.
		String amount = UIComponentsUtils.getPriceInformation(
				transaction.getAmount(), transaction.getCurrency());
		holder.date.setText(DateUtils.formatUTCDate(transaction.getDate(),
				"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm"));

		switch (transaction.getType()) {
		case TYPE_TRANSFER:
			// When the sender id equals the current user id, the transfer is outgoing: the amount
			// is negative in the payment color and the title names the recipient. Otherwise it is
			// incoming: the amount is positive in the refund color and the title names the sender.
			if (transaction.getFrom().equals(UserStorage.getUserId())) {
				holder.amount.setText(String.format(convertView.getResources().getString(R.string.com_alvarex_negative_amount),amount));
				holder.amount.setTextColor(convertView.getResources().getColor(R.color.payment));
				holder.title.setText(String.format(
						convertView.getResources().getString(
								R.string.com_alvarex_to_with_value),
					transaction.getTo()));
				holder.title.setVisibility(View.VISIBLE);
			} else {
				holder.amount.setText(String.format(convertView.getResources().getString(R.string.com_alvarex_positive_amount),amount));
				holder.amount.setTextColor(convertView.getResources().getColor(R.color.refund));
				holder.title.setText(String.format(
						convertView.getResources().getString(
								R.string.com_alvarex_from_with_value),
					transaction.getFrom()));
				holder.title.setVisibility(View.VISIBLE);
			}

			holder.description.setText(transaction.getDescription());
			break;
		case TYPE_REFUND:
			holder.amount.setTextColor(convertView.getResources().getColor(R.color.refund));
			holder.amount
					.setText(String.format(convertView.getResources().getString(R.string.com_alvarex_positive_amount),amount));
			// Refunds hide the title and blank the description, since a recycled row may still
			// hold a transfer's counterparty and text.
			holder.title.setVisibility(View.GONE);
			holder.description.setText("");
			break;

		// Reserved payments are shown as money going out, with the negative format and the payment
		// color. Like refunds, they hide the title and clear the description.
		case TYPE_RESERVED_PAYMENT:
			holder.amount.setTextColor(convertView.getResources().getColor(R.color.payment));
			holder.amount
					.setText(String.format(convertView.getResources().getString(R.string.com_alvarex_negative_amount),amount));
			holder.title.setVisibility(View.GONE);
			holder.description.setText("");
			break;

		default:
			// nothing to do
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView description;
		TextView date;
		TextView amount;
	}
}
