package com.alvarex.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.PaymentMethodUtils;
import com.alvarex.utils.UIComponentsUtils;

import java.util.List;

/**
 * Lists payment methods with the card image, masked number, expiration and holder name.
 */
public class PaymentInstrumentsArrayAdapter extends
		ArrayAdapter<PaymentMethodResponse> {
	private LayoutInflater inflater;
	private int resource;

	public PaymentInstrumentsArrayAdapter(Context context, int resource,
			List<PaymentMethodResponse> paymentMethodsList) {
		super(context, resource, paymentMethodsList);
		this.resource = resource;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaymentMethodResponse paymentMethod = getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(resource, null);

			holder = new ViewHolder();
			holder.cardImage = (ImageView) convertView
					.findViewById(R.id.btn_card_image);

			holder.cardNumber = (TextView) convertView
					.findViewById(R.id.card_number);
			FontManager.setRobotoRegular(holder.cardNumber);

			holder.cardExpiration = (TextView) convertView
					.findViewById(R.id.card_expiration);
			FontManager.setRobotoRegular(holder.cardExpiration);

			holder.cardName = (TextView) convertView
					.findViewById(R.id.card_name);
			FontManager.setRobotoRegular(holder.cardName);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.cardImage.setImageResource(PaymentMethodUtils.getCardImageResource(paymentMethod));
		holder.cardNumber.setText(paymentMethod.getFormatedMaskedAccountNumber());
		// The date arrives as year-month-day and only year and month are shown.
		holder.cardExpiration.setText(UIComponentsUtils.getExpirationDate(paymentMethod.getExpirationDate(), "yyyy-MM-dd", "yyyy-MM"));
		holder.cardName.setText(paymentMethod.getFormatedHolderName());

		return convertView;
	}

	private static class ViewHolder {
		ImageView cardImage;
		TextView cardNumber;
		TextView cardExpiration;
		TextView cardName;
	}
}
