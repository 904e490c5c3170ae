package com.alvarex.basis.webservices.enduser;

import android.content.Context;
import android.util.Pair;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.ErrorResponse;

import org.springframework.http.ResponseEntity;

/**
 * Web service used to mark or unmark a card as favorite
 */
public class MarkFavoriteCardService extends EndUserService<Void, Object> {

    private MarkFavoriteCardService() {}

    /**
     * cardId "42" gives base + "/cards/42/favorite", or ".../notfavorite" when isFavorite is
     * false.
     */
    private String getServiceUrl(boolean isFavorite, String cardId) {
        final String serviceURL = getServiceBaseURL() + "/cards/" + cardId;
        return isFavorite ? serviceURL + "/favorite" : serviceURL + "/notfavorite";
    }

    /**
     * Both public methods funnel here and differ only in the flag. The post carries no params and
     * no body; the path alone sets the state.
     */
    private static ResponseEntity<Void> service(Context context, boolean isFavorite, String cardId) {
        MarkFavoriteCardService service = new MarkFavoriteCardService();
        Pair<ResponseEntity<Void>, ErrorResponse> response =
                service.post(service.getServiceUrl(isFavorite, cardId), null, null, Void.class);
        Utils.isValidResponse(context, response.first);
        return response.first;
    }

    /**
     * Set a card as favorite
     *
     * @param context       Android Context
     * @param cardId        The id of the card
     * @return  ResponseEntity
     */
    public static ResponseEntity<Void> markAsFavorite(Context context, String cardId) {
        // Passing true selects the "/favorite" suffix.
        return service(context, true, cardId);
    }

    /**
     * Unset a card as favorite
     *
     * @param context       Android Context
     * @param cardId        The id of the card
     * @return  ResponseEntity
     */
    public static ResponseEntity<Void> markAsNotFavorite(Context context, String cardId) {
        // Passing false selects the "/notfavorite" suffix.
        return service(context, false, cardId);
    }
}
