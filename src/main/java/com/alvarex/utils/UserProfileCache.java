/*
 * Keeps the profile fields last fetched from the server in one shared instance and answers lookups
 * of a field's content by its ID. refreshCache asks the profile service for the profile and
 * replaces the stored list only when the response counts as a success, and getValue then scans
 * that list. Until a refresh succeeds, every lookup returns an empty string.
 */
package com.alvarex.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.alvarex.basis.utils.ListUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.LoyaltyCardUserProfileService;
import com.alvarex.basis.webservices.enduser.resources.ProfileFieldContent;
import com.alvarex.basis.webservices.enduser.resources.UserProfileResponse;

import java.util.Iterator;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class UserProfileCache {

    private static UserProfileCache instance;

    private List<ProfileFieldContent> fields;

    private UserProfileCache() {
    }

    public static UserProfileCache getInstance() {
        // The single instance is created on the first call and the same object is returned after
        // that.
        if (instance == null) {
            instance = new UserProfileCache();
        }
        return instance;
    }

    /**
     * Return the value for the specified field from the cache
     *
     * @param field
     *            The field ID
     * @return The saved value
     */
    public String getValue(String field) {
        String value = "";
        ProfileFieldContent content;
        // A null or empty list, or no matching ID, leaves the result as the empty string rather
        // than null.
        if (!ListUtils.isEmpty(fields)) {
            for (Iterator<ProfileFieldContent> iterator = fields.iterator(); iterator.hasNext();) {
                content = iterator.next();
                // TextUtils.equals counts two nulls as equal; the first field whose ID matches
                // wins and the loop stops there.
                if (TextUtils.equals(field, content.getId())) {
                    value = content.getContent();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Refresh the cache with the new data that it was returned from the server.
     */
    public void refreshCache(Activity activity) {
        // Get fields
        ResponseEntity<UserProfileResponse> responseEntity = LoyaltyCardUserProfileService.getProfile(activity);
        // On a failed response the earlier list is kept, so lookups keep returning the older
        // values.
        if (WebServicesUtils.isSuccessResponse(responseEntity)) {
            fields = responseEntity.getBody().getFields();
        }
    }
}
