/*
 * Builds the detail screen for one coupon that the hosting activity supplies through
 * CouponRedeemInterface. onCreateView inflates the layout and reads the coupon once into a field.
 * It then fills each view from the coupon's template and instance data, adding a price block and a
 * locations map only when that data exists. The instance's redeemed, used and canceled flags and
 * the template's expiry decide the state label and whether tapping the coupon area opens the
 * redeem code screen, the cancel message or nothing. Both click listeners read the coupon and
 * parent activity fields, so they depend on onCreateView having run first.
 */
package com.alvarex.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvarex.activities.CouponRedeemCodeActivity;
import com.alvarex.activities.CouponRedeemLocationsActivity;
import com.alvarex.activities.InformationActivity;
import com.alvarex.activities.tasks.GetImageTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.utils.MapUtils;
import com.alvarex.basis.webservices.ScaleMode;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.basis.webservices.enduser.resources.CouponType;
import com.alvarex.basis.webservices.enduser.resources.PriceInformation;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;
import com.google.android.gms.maps.SupportMapFragment;

public class CouponRedeemFragment extends SherlockFragment {

    private CouponRedeemInterface couponRedeemInterface;
    /**
     * Read once per view creation; both click listeners and the image task read it later.
     */
    private CouponResponse coupon;
    /**
     * Created only when the map is shown; otherwise it stays null.
     */
    private MapUtils mapUtils;
    /**
     * Captured in onCreateView and used as the Intent context by both listeners and by the image
     * task.
     */
    private Activity parentActivity;

    /**
     * Opens the redeem code screen with the instance ids, redeem code and provider name, sending
     * the coupon type as its enum name string. It is attached only to coupons that are not
     * expired, canceled, display-only, redeemed or used.
     */
    private final View.OnClickListener redeemImageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent targetIntent = new Intent(parentActivity, CouponRedeemCodeActivity.class);
            targetIntent.putExtra("tokenCouponId", coupon.getInstance().getId());
            targetIntent.putExtra("tokenBarcodeImageId", coupon.getInstance().getBarcodeImageId());
            targetIntent.putExtra("tokenRedeemCode", coupon.getInstance().getRedeemCode());
            targetIntent.putExtra("tokenProviderName", coupon.getTemplate().getProviderName());
            targetIntent.putExtra("tokenCouponType", coupon.getInstance().getType().name());
            startActivity(targetIntent);
        }
    };

    /**
     * Shows the instance's cancellation text under a generic information title. It is attached
     * only to canceled coupons whose template has not expired.
     */
    private final View.OnClickListener cancelMessageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent targetIntent = new Intent(parentActivity, InformationActivity.class);
            targetIntent.putExtra(InformationActivity.tokenTitle, getResources().getString(R.string.com_alvarex_information));
            targetIntent.putExtra(InformationActivity.tokenDescription, coupon.getInstance().getCanceledMessage());
            startActivity(targetIntent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.coupon_redeem, container, false);

        parentActivity = getActivity();
        // Throws ClassCastException if the host activity does not implement CouponRedeemInterface.
        couponRedeemInterface = (CouponRedeemInterface) parentActivity;
        coupon = couponRedeemInterface.getCoupon();

        // With an empty or null image id, no image is requested and the view keeps its layout
        // default.
        if (!TextUtils.isEmpty(coupon.getTemplate().getImageId())) {
            final ImageView couponImage = (ImageView) result.findViewById(R.id.coupon_image);
            couponImage.setTag(coupon.getTemplate().getImageId());

            // Deferred until the image view has been laid out
            couponImage.post(new Runnable() {

                @Override
                public void run() {
                    GetImageTask.RunGetImageTask(parentActivity, couponImage, coupon.getTemplate().getImageId(), ImageDefinitionType.COUPON, false, ScaleMode.FILL_ALL_AREA, true);
                }
            });
        }

        TextView couponInstanceState = (TextView) result.findViewById(R.id.coupon_instance_details_state);
        FontManager.setRobotoLight(couponInstanceState, Typeface.BOLD);
        // This purchased label is only a default; the checks below replace it when the instance is
        // redeemed, used or canceled or the template has expired.
        if (coupon.getType().compareTo(CouponType.PURCHASE) == 0) {
            couponInstanceState.setText(getResources().getString(R.string.coupon_redeem_purchased));
        }

        LinearLayout couponInstanceLayout = (LinearLayout) result.findViewById(R.id.coupon_instance_layout);
        // Redeemed or used wins over canceled, which wins over expired. For example, a redeemed
        // instance of an expired template reads as redeemed in the default color.
        if (coupon.getInstance().isRedeemed() || coupon.getInstance().isUsed()) {
            couponInstanceState.setText(R.string.coupon_state_redeemed);
        } else if (coupon.getInstance().isCanceled()) {
            couponInstanceState.setText(R.string.coupon_state_canceled);
            couponInstanceState.setTextColor(getResources().getColor(R.color.red));
        } else if (coupon.getTemplate().isExpired()) {
            couponInstanceState.setText(R.string.com_alvarex_expired);
            couponInstanceState.setTextColor(getResources().getColor(R.color.red));
        }

        TextView couponIssuer = (TextView) result.findViewById(R.id.coupon_instance_details_issuer_name);
        UIComponentsUtils.setTextOrHideView(couponIssuer, coupon.getTemplate().getIssuerName());
        FontManager.setRobotoLight(couponIssuer);

        TextView couponTitle = (TextView) result.findViewById(R.id.coupon_instance_details_title);
        couponTitle.setText(coupon.getTemplate().getTitle());
        FontManager.setRobotoLight(couponTitle);

        TextView couponExpirationDate = (TextView) result.findViewById(R.id.coupon_instance_details_expiration_date);
        // Takes a UTC timestamp with a literal Z suffix and shows it to the minute, dropping
        // seconds.
        UIComponentsUtils.setTextOrHideView(couponExpirationDate, UIComponentsUtils.getExpirationDate(coupon.getTemplate().getValidUntil(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm"));
        FontManager.setRobotoLight(couponExpirationDate);

        // Expired templates get no information line and no tap action, whatever the instance
        // state.
        if (!coupon.getTemplate().isExpired()) {
            TextView information = (TextView) result.findViewById(R.id.coupon_instance_details_information);
            FontManager.setRobotoLight(information);
            information.setVisibility(View.VISIBLE);

            // Canceled is checked before display type and redeemed here, so a coupon that is both
            // canceled and redeemed gets the cancel tap while its state label above says redeemed.
            if (coupon.getInstance().isCanceled()) {
                information.setText(getResources().getString(R.string.com_alvarex_offer_cancel_tap));
                couponInstanceLayout.setOnClickListener(cancelMessageClickListener);
            } else if (CouponType.DISPLAY.equals(coupon.getInstance().getType())) {
                information.setText(R.string.com_alvarex_myoffers_justshowoffer);
            } else if (coupon.getInstance().isRedeemed() || coupon.getInstance().isUsed()) {
                // Redeemed or used coupons get no hint and no tap action.
                information.setVisibility(View.GONE);
            } else {
                // Only coupons that reach this branch can open the redeem code screen.
                information.setText(R.string.coupon_redeem_tap_to_use);
                couponInstanceLayout.setOnClickListener(redeemImageClickListener);
            }
        }

        TextView couponProvideName = (TextView) result.findViewById(R.id.coupon_instance_details_provider_name);
        UIComponentsUtils.setTextOrHideView(couponProvideName, coupon.getTemplate().getProviderName());
        FontManager.setRobotoLight(couponProvideName);

        TextView couponDescription = (TextView) result.findViewById(R.id.coupon_instance_details_description);
        UIComponentsUtils.setTextOrHideView(couponDescription, coupon.getDescription());
        couponDescription.setLinkTextColor(getResources().getColor(R.color.blue_text_link_color));
        FontManager.setRobotoLight(couponDescription);

        TextView couponTermsConditons = (TextView) result.findViewById(R.id.coupon_instance_details_terms_conditions);
        UIComponentsUtils.setTextOrHideView(couponTermsConditons, coupon.getConditions());
        couponTermsConditons.setLinkTextColor(getResources().getColor(R.color.blue_text_link_color));
        FontManager.setRobotoLight(couponTermsConditons);

        // The image mask and both prices appear only when price information exists.
        if (coupon.getTemplate().getPriceInformation() != null) {
            ImageView couponMask = (ImageView) result.findViewById(R.id.coupon_image_mask);
            couponMask.setVisibility(View.VISIBLE);

            PriceInformation priceInformation = coupon.getTemplate().getPriceInformation();

            TextView initialPrice = (TextView) result.findViewById(R.id.coupon_initial_price);
            // The initial price is struck through and the final price is shown plainly, both
            // formatted with the same currency.
            UIComponentsUtils.setStrikethroughText(initialPrice, UIComponentsUtils.getPriceInformation(priceInformation.getInitialPrice(), priceInformation.getCurrency()));
            FontManager.setRobotoLight(initialPrice);
            initialPrice.setVisibility(View.VISIBLE);

            TextView finalPrice = (TextView) result.findViewById(R.id.coupon_final_price);
            finalPrice.setText(UIComponentsUtils.getPriceInformation(priceInformation.getFinalPrice(), priceInformation.getCurrency()));
            FontManager.setRobotoLight(finalPrice);
            finalPrice.setVisibility(View.VISIBLE);
        }

        RelativeLayout mapLayout = (RelativeLayout) result.findViewById(R.id.map_layout);
        // Hidden first so the map stays gone when Play services are unavailable or the coupon has
        // no locations.
        mapLayout.setVisibility(View.GONE);
        if (AlvaRexApplication.isGoogleServicesAvailable() && coupon.getLocations() != null && !coupon.getLocations().isEmpty()) {
            mapLayout.setVisibility(View.VISIBLE);
            // The map fragment is nested in this fragment's layout, so it is looked up through the
            // child fragment manager.
            SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_coupon_redeem_locations));
            Intent redeemLocationsIntent = new Intent(parentActivity, CouponRedeemLocationsActivity.class);
            // The whole coupon is passed to the locations screen that opens from the map.
            redeemLocationsIntent.putExtra("tokenCoupon", coupon);
            mapUtils = new MapUtils(parentActivity, mapFragment, coupon, false, true, redeemLocationsIntent, R.string.location_user_position, R.drawable.location_pin_user,
                    R.drawable.location_pin_offers);
            // Set-up is a separate step that runs after construction.
            mapUtils.initialize();
        }

        return result;
    }
}
