/*
 * Turns coupon templates into list rows and reuses recycled rows through a static ViewHolder. The
 * issuer name fills the title, the provider name and its splitter appear only when a provider is
 * present, the coupon title fills the description, and the expiry timestamp is shown as date and
 * minutes. The image starts as a default coupon drawable and, when the coupon has an image id,
 * GetImageTask loads it at a size read once from dimension resources in the constructor.
 */
package com.alvarex.activities.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvarex.activities.tasks.GetImageTask;
import com.alvarex.android.R;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.webservices.ScaleMode;
import com.alvarex.basis.webservices.enduser.resources.CouponTemplateResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.List;

public class CouponTemplatesArrayAdapter extends
        ArrayAdapter<CouponTemplateResponse> {
    /**
     * Being static, the holder keeps no hidden reference to the adapter.
     */
    private static class ViewHolder {
        TextView couponTitle, couponProviderName, couponDesc, couponExpDate, couponTitleSpliter;
        ImageView imageCoupon;
    }

    private final int resource;
    /**
     * Created once from the constructor's context and reused for every inflation instead of being
     * fetched per row.
     */
    private final LayoutInflater inflater;

    // image size
    private int imageWidth, imageHeight;

    /**
     * The image width and height are read here once rather than on every getView, so every row
     * requests the same size.
     */
    public CouponTemplatesArrayAdapter(final Context context,
            final int partResourceId,
            final List<CouponTemplateResponse> listOfcoupons) {
        super(context, partResourceId, listOfcoupons);
        this.resource = partResourceId;
        this.inflater = LayoutInflater.from(context);

        this.imageWidth = UIComponentsUtils
                .getDimenensionValue(R.dimen.coupon_templates_image_width);
        this.imageHeight = UIComponentsUtils
                .getDimenensionValue(R.dimen.coupon_templates_image_height);
    }

    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        final ViewHolder holder;
        final CouponTemplateResponse coupon = getItem(position);
        if (convertView == null) {
            // Inflated with a null parent, so the row layout's own root layout parameters are not
            // applied against the list.
            convertView = this.inflater.inflate(resource, null);

            holder = new ViewHolder();

            holder.couponTitle = (TextView) convertView
                    .findViewById(R.id.list_coupons_cell_title);
            FontManager.setRobotoRegular(holder.couponTitle);

            holder.couponTitleSpliter = (TextView) convertView
                    .findViewById(R.id.list_coupons_cell_splitter);
            FontManager.setRobotoRegular(holder.couponTitleSpliter);

            holder.couponDesc = (TextView) convertView
                    .findViewById(R.id.list_coupons_cell_desc);
            FontManager.setRobotoRegular(holder.couponDesc);

            holder.couponExpDate = (TextView) convertView
                    .findViewById(R.id.list_coupons_cell_expire_date);
            FontManager.setRobotoRegular(holder.couponExpDate);

            holder.couponProviderName = (TextView) convertView
                    .findViewById(R.id.list_coupons_cell_provider_name);
            FontManager.setRobotoRegular(holder.couponProviderName);

            holder.imageCoupon = (ImageView) convertView
                    .findViewById(R.id.list_coupons_cell_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        holder.couponTitle.setText(coupon.getIssuerName());

        // Setting null text clears a provider name left over from a recycled row, and hiding the
        // splitter avoids a dangling separator after the title.
        if (TextUtils.isEmpty(coupon.getProviderName())) {
            holder.couponProviderName.setText(null);
            // provider is empty so we hide the coupon title splitter
            holder.couponTitleSpliter.setVisibility(View.GONE);
        } else {
            holder.couponProviderName.setText(coupon.getProviderName());
            // provider is present so we display the coupon title splitter
            holder.couponTitleSpliter.setVisibility(View.VISIBLE);
        }

        holder.couponDesc.setText(coupon.getTitle());
        // Reformats the stored UTC timestamp into year-month-day hour:minute for the expiry field.
        holder.couponExpDate.setText(DateUtils.formatUTCDate(
                coupon.getValidUntil(),
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd HH:mm"));

        // The placeholder and the cleared tag are set on every bind so a recycled row never keeps
        // another coupon's image while the new one loads or when none exists.
        holder.imageCoupon.setImageResource(R.drawable.default_coupon);
        holder.imageCoupon.setTag(null);

        if (!TextUtils.isEmpty(coupon.getImageId())) {
            // The image id goes into the tag right before the task is started with the same view
            // and id.
            holder.imageCoupon.setTag(coupon.getImageId());
            GetImageTask.RunGetImageTask(getContext(), holder.imageCoupon,
                    coupon.getImageId(), ImageDefinitionType.COUPON,
                    false, ScaleMode.FILL_ALL_AREA, this.imageWidth,
                    this.imageHeight, false);
        }

        return convertView;
    }
}
