/*
 * Holds a filtered list of merchant stores. getMapLocations turns the list into label and
 * coordinate pairs for the map support inherited from MapUtilsAbstract.
 */
package com.alvarex.basis.webservices.enduser.resources;

import android.util.Pair;

import com.alvarex.basis.utils.ListUtils;
import com.alvarex.basis.utils.MapUtilsAbstract;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Merchant stores information collection - as a result of filtering.
 */
public class MerchantStoresResponse extends MapUtilsAbstract {
    
    private static final long serialVersionUID = -8266873214356342591L;
    
    /**
     * Stored by reference; may be null.
     */
    private List<MerchantStoreResponse> elements;

    public List<MerchantStoreResponse> getElements() {
        return elements;
    }

    public void setElements(List<MerchantStoreResponse> elements) {
        this.elements = elements;
    }

    /**
     * Returns null when ListUtils.isEmpty reports the list empty. Otherwise it adds one pair per
     * store, in list order, labelled with the store name. For example, three stores yield three
     * pairs.
     */
    @Override
    public List<Pair<String, LatLng>> getMapLocations() {
        List<Pair<String, LatLng>> retval = null;
        if (!ListUtils.isEmpty(elements)) {
            retval = new ArrayList<Pair<String, LatLng>>(elements.size());
            for (final MerchantStoreResponse store : elements) {
                retval.add(new Pair<String, LatLng>(store.getName(), new LatLng(store.getLatitude(), store.getLongitude())));
            }
        }
        return retval;
    }
}
