/*
 * Serializable, detailed view of a coupon: template, texts, type, redemption locations and the
 * user's instance. getMapLocations turns the locations into label and coordinate pairs, which the
 * map support inherited from MapUtilsAbstract expects.
 */
package com.alvarex.basis.webservices.enduser.resources;

import android.util.Pair;

import com.alvarex.basis.utils.MapUtilsAbstract;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Coupon information - detailed.
 */
public class CouponResponse extends MapUtilsAbstract implements Serializable {

    /**
     * Changing this value breaks deserialization of previously stored coupons.
     */
    private static final long serialVersionUID = 4050662684179770238L;
    
    private CouponTemplateResponse template;
    private String description;
    private String conditions;
    private CouponType type;
    private List<OfferLocation> locations;
    /**
     * Per-user state; may be null when no instance accompanies the coupon.
     */
    private CouponInstance instance;
    
    private String url;

    public void setTemplate(CouponTemplateResponse template) {
        this.template = template;
    }

    public CouponTemplateResponse getTemplate() {
        return template;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setLocations(List<OfferLocation> locations) {
        this.locations = locations;
    }

    public List<OfferLocation> getLocations() {
        return locations;
    }
    
    public void setType(CouponType type) {
        this.type = type;
    }
    
    public CouponType getType() {
        return type;
    }
    
    public void setConditions(String conditions) {
        this.conditions = conditions;
    }
    
    public String getConditions() {
        return conditions;
    }
    
    public String getUrl() {
		return url;
	}
    
    public void setUrl(String url) {
		this.url = url;
	}
    
    public void setInstance(CouponInstance instance) {
        this.instance = instance;
    }
    
    public CouponInstance getInstance() {
        return instance;
    }

    /**
     * Returns null rather than an empty list when locations is null or empty. Otherwise it builds
     * one pair per location, in list order, labelled with the address. For example, two locations
     * produce a two-element list whose first LatLng comes from the first location's latitude and
     * longitude.
     */
    @Override
    public List<Pair<String, LatLng>> getMapLocations() {
        List<Pair<String, LatLng>> retval = null;
        if (getLocations() != null && !getLocations().isEmpty()) {
            // Sized to the location count, since exactly one pair is added per location.
            retval = new ArrayList<Pair<String, LatLng>>(getLocations().size());
            for (final OfferLocation loc : getLocations()) {
                retval.add(new Pair<String, LatLng>(loc.getAddress(), new LatLng(loc.getLatitude(), loc
                        .getLongitude())));
            }
        }
        return retval;
    }
}
