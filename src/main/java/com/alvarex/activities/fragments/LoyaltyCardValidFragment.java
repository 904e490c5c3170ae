/*
 * Shows a valid loyalty card by filling two child-fragment slots, an optional disclaimer and an
 * NFC wrapper that carries the card number, all from the card held by the host
 * LoyaltyCardActivity. The top slot is chosen by the card's definition type and the bottom slot is
 * always the same fragment. A refresh broadcast for the same card id, or an OK result from the
 * card update screen, rebuilds that layout; if the fragment is not resumed when the broadcast
 * arrives, the rebuild waits until onResume. The options menu toggles the favorite flag and
 * fetches an update template through two background tasks, and opens the PIN, information and
 * share screens.
 */
package com.alvarex.activities.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.LoyaltyCardChangePinActivity;
import com.alvarex.activities.LoyaltyCardInformationActivity;
import com.alvarex.activities.LoyaltyCardShareListActivity;
import com.alvarex.activities.LoyaltyCardUpdateActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.utils.NFCWrapper;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetCardTemplateServiceV2;
import com.alvarex.basis.webservices.enduser.MarkFavoriteCardService;
import com.alvarex.basis.webservices.enduser.resources.CardDefinitionType;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateResponse;
import com.alvarex.utils.CardInformationDAO;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * This fragment is the container for the other two fragments used when showing
 * a valid loyalty card: top and bottom.
 *
 */
public class LoyaltyCardValidFragment extends SherlockFragment {

    /**
     * Action string the refresh receiver listens for; a matching broadcast must carry the card id
     * under the "tokenCardId" extra.
     */
    public static final String ALVAREX_LOYALTY_CARD_REFRESH_BROADCAST_ACTION = "com.alvarex.android.loyalty.card.refresh";
    /**
     * Request code used when the update screen is started from this fragment; onActivityResult
     * matches results against it.
     */
    private static int ACTIVITY_UPDATE_TOKEN = 100;
    /**
     * Host activity, cast and stored in onCreateView before the receiver is registered, so the
     * receiver and the tasks can read the current card from it.
     */
    private LoyaltyCardActivity cardActivity;
    /**
     * Rebuilds the layout only for broadcasts about the card now shown. Intents without extras, or
     * with a different card id, are ignored.
     */
    private BroadcastReceiver broadcastRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                // TextUtils.equals treats two nulls as equal, so a broadcast with no "tokenCardId"
                // also matches a card whose id is null.
                if (TextUtils.equals(intent.getExtras().getString("tokenCardId"), cardActivity.getCard().getCardId())) {
                    if (isResumed()) {
                        // establishLayout replaces nfcWrapper with a new instance. Because
                        // onResume will not run again, the new wrapper has to be resumed here by
                        // hand.
                        establishLayout(true);
                        nfcWrapper.onActivityResume();
                    } else {
                        // When not resumed, the refresh is deferred: onResume checks this flag,
                        // rebuilds the layout and clears the flag.
                        refreshOnResume = true;
                    }
                }
            }
        }
    };
    private boolean refreshOnResume;

    /**
     * Recreated on every establishLayout call, so lifecycle calls always reach the wrapper for the
     * current card number.
     */
    private NFCWrapper nfcWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.loyalty_card_valid_fragment, container, false);
        cardActivity = (LoyaltyCardActivity) getActivity();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ALVAREX_LOYALTY_CARD_REFRESH_BROADCAST_ACTION);
        // Registered on each view creation and unregistered in onDestroyView, so there is at most
        // one registration per view.
        cardActivity.registerReceiver(broadcastRefreshReceiver, filter);
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // decide what variant of fragments to render
        establishLayout(false);

        AlvaRexApplication.getInstance().setActionBarWithBackButton(
                getSherlockActivity().getSupportActionBar(), cardActivity.getCard().getProgramName());
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        cardActivity.unregisterReceiver(broadcastRefreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is rebuilt before the wrapper is resumed, so the resume call reaches the
        // newly created wrapper.
        if (refreshOnResume) {
            establishLayout(true);
            refreshOnResume = false;
        }

        // this is a NFC aware fragment
        nfcWrapper.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        nfcWrapper.onActivityPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_loyalty_card_valid, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs again after each supportInvalidateOptionsMenu call, so the titles and visibility
        // below follow the card's current flags.
        super.onPrepareOptionsMenu(menu);

        CardInstanceDAO card = cardActivity.getCard();
        MenuItem favoriteItem = menu.findItem(R.id.menu_card_favorite);
        // Shows the opposite action: a favorite card offers "unmark" and any other card offers
        // "mark".
        favoriteItem.setTitle(card.isFavorite() ?
                R.string.com_alvarex_loyalty_card_unmark_favorite :
                R.string.com_alvarex_loyalty_card_mark_favorite);

        MenuItem changePinItem = menu.findItem(R.id.menu_card_pin);
        changePinItem.setVisible(card.hasPin());

        MenuItem cardInformation = menu.findItem(R.id.menu_card_details);
        cardInformation.setVisible(card.hasInformation());

        MenuItem editItem = menu.findItem(R.id.menu_card_edit);
        // If the card can be edited show the menu item to do so.
        editItem.setVisible(card.isUpdateAllowed());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Editing, favorite, PIN and share actions first require an active connection (the true
        // argument is passed through). The information screen is built from local card data only.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            cardActivity.finish();
        } else if (itemId == R.id.menu_card_edit) {
            if (AlvaRexApplication.hasActiveInternetConnection(cardActivity, true)) {
                GetCardTemplateForUpdateTask templateTask =
                        new GetCardTemplateForUpdateTask(cardActivity.getCard());
                templateTask.execute();
            }
        } else if (itemId == R.id.menu_card_favorite) {
            if (AlvaRexApplication.hasActiveInternetConnection(cardActivity, true)) {
                MarkFavoriteCard markFavoriteTask = new MarkFavoriteCard();
                markFavoriteTask.execute();
            }
        } else if (itemId == R.id.menu_card_pin) {
            if (AlvaRexApplication.hasActiveInternetConnection(cardActivity, true)) {
                Intent changeLoyaltyCardPin = new Intent(cardActivity, LoyaltyCardChangePinActivity.class);
                changeLoyaltyCardPin.putExtra("tokenCard", cardActivity.getCard());
                changeLoyaltyCardPin.putExtra("tokenPin", cardActivity.getCurrentPin());
                // Started from the activity rather than from this fragment, so the PIN result goes
                // to the activity's own onActivityResult and not to the handler below.
                cardActivity.startActivityForResult(changeLoyaltyCardPin, LoyaltyCardActivity.RETURN_LOYALTY_CARD_CHANGE_PIN);
            }
        } else if (itemId == R.id.menu_card_details) {
            Intent cardInformationIntent = new Intent(cardActivity, LoyaltyCardInformationActivity.class);
            CardInformationDAO cardInformationDAO = new CardInformationDAO();
            cardInformationDAO.setMerchant(cardActivity.getCard().getMerchantName());
            cardInformationDAO.setDescription(cardActivity.getCard().getDescription());
            cardInformationDAO.setExtraInfo(cardActivity.getCard().getExtraInfo());
            cardInformationDAO.setTermsAndConditions(cardActivity.getCard().getTermsAndConditions());
            cardInformationIntent.putExtra("tokenCardInformation", cardInformationDAO);
            cardActivity.startActivity(cardInformationIntent);
        } else if(itemId == R.id.menu_card_shares) {
            if (AlvaRexApplication.hasActiveInternetConnection(cardActivity, true)) {
                Intent shareCardListIntent = new Intent(cardActivity, LoyaltyCardShareListActivity.class);
                shareCardListIntent.putExtra("tokenCardId", cardActivity.getCard().getCardId());
                // Started from the fragment without a request code, so no result comes back.
                startActivity(shareCardListIntent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for activities started from this fragment arrive here, which in practice
        // means the update screen launched by GetCardTemplateForUpdateTask with code 100.
        super.onActivityResult(requestCode, resultCode, data);

        // Refresh the card information (the card may have been updated).
        if (requestCode == ACTIVITY_UPDATE_TOKEN && resultCode == Activity.RESULT_OK) {
            establishLayout(true);
            // Also updates the host activity's result, so whatever opened the card screen can see
            // that the card changed.
            cardActivity.setActivityResult();
        }
    }

    /**
     * Builds or rebuilds the card view. Pass false on the first build and true on later refreshes,
     * which reload the card and invalidate the menu. getView() must already exist.
     */
    private void establishLayout(boolean alreadyInstantiated) {

        if(alreadyInstantiated){
            // Reloads the card into the activity first, so every getCard() call below reads the
            // refreshed data.
            cardActivity.refreshCard();
        }
        // top fragment
        Fragment topFragment;
        // punch cards have their own top fragment
        if (CardDefinitionType.PUNCH_CARD_DEFINITION.equals(cardActivity.getCard().getCardDefinitionType())) {
            topFragment = new LoyaltyCardValidFragmentTopPunch();
        } else {
            topFragment = new LoyaltyCardValidFragmentTopLoyalty();
        }
        // replace swaps out whatever child fragment is in the slot, so repeated refreshes do not
        // stack fragments.
        FragmentTransaction transactionTop = getChildFragmentManager().beginTransaction();
        transactionTop.replace(R.id.loyalty_card_valid_top_fragment, topFragment);
        transactionTop.commit();
        // bottom fragment
        FragmentTransaction transactionBottom = getChildFragmentManager().beginTransaction();
        transactionBottom.replace(R.id.loyalty_card_valid_bottom_fragment, new LoyaltyCardValidFragmentBottom());
        transactionBottom.commit();

        CardInstanceDAO cardDao = cardActivity.getCard();
        // The disclaimer is shown only when it is non-null and non-empty; otherwise its whole
        // layout is hidden, including any text left from an earlier build.
        if (cardDao.getDisclaimerAgreement() != null && cardDao.getDisclaimerAgreement().length() > 0) {
            TextView disclaimerAgreementTextView = (TextView) getView().findViewById(R.id.disclaimerAgreementText);
            disclaimerAgreementTextView.setText(cardDao.getDisclaimerAgreement());
            FontManager.setRobotoLight(disclaimerAgreementTextView);
            getView().findViewById(R.id.loyaltyCardDisclaimerLayout).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.loyaltyCardDisclaimerLayout).setVisibility(View.GONE);
        }

        // A single field named "cardNumber" is handed to the NFC wrapper, read from the card that
        // may just have been refreshed.
        List<Pair<String, String>> nfcMessageFields = new ArrayList<Pair<String, String>>(1);
        nfcMessageFields.add(new Pair<String, String>("cardNumber", cardActivity.getCard().getCardNumber()));
        nfcWrapper = new NFCWrapper(getActivity(), nfcMessageFields);

        if(alreadyInstantiated){
            // update options menu
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Private task used to mark a card as favorite.
     */
    private class MarkFavoriteCard extends AsyncTask<Void, Void, ResponseEntity<Void>> {

        /**
         * The card is captured in onPreExecute on the UI thread. The background call and the
         * result handling then work on that same object.
         */
        private CardInstanceDAO card;

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, cardActivity, R.string.loading);
            card = cardActivity.getCard();
        }

        @Override
        protected ResponseEntity<Void> doInBackground(Void... params) {
            ResponseEntity<Void> result;
            // Sends the opposite of the current flag. A card that is a favorite is unmarked, and
            // any other card is marked.
            if (card.isFavorite()) {
                result = MarkFavoriteCardService.markAsNotFavorite(cardActivity, card.getCardId());
            } else {
                result = MarkFavoriteCardService.markAsFavorite(cardActivity, card.getCardId());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseEntity<Void> result) {
            super.onPostExecute(result);
            if (WebServicesUtils.isSuccessResponse(result)) {
                // The database gets the negation of the flag before the in-memory flag is flipped,
                // so both take the new value. For example, favorite true leads to
                // markAsNotFavorite, then the database is set to false, then the flag becomes
                // false.
                AlvaRexApplication.getInstance().getDb().markFavoriteCard(card.getCardId(), !card.isFavorite());
                card.setFavorite(card.isFavorite() ? false : true);
                // Makes the menu title switch between mark and unmark to match the new flag.
                cardActivity.supportInvalidateOptionsMenu();
                cardActivity.setActivityResult();
            } else {
                // Toast msg
                AlvaRexApplication.getInstance().popupMessage(cardActivity, R.string.com_alvarex_error_generic);
            }
            // Dismissed on both the success and the error path, after the outcome has been
            // handled.
            progressDialog.dismiss();
        }
    }

    /**
     * Private task used to get the card template.
     */
    private class GetCardTemplateForUpdateTask extends AsyncTask<Void, Void, ResponseEntity<CardTemplateResponse>> {

        private ProgressDialog progressDialog;
        /**
         * Card snapshot passed in by the menu handler. Its id selects the template, and the whole
         * card is sent to the update screen.
         */
        private CardInstanceDAO cardLocal;

        public GetCardTemplateForUpdateTask(CardInstanceDAO cardLocal) {
            this.cardLocal = cardLocal;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, cardActivity, R.string.update_card_preparing_card);
        }

        @Override
        protected ResponseEntity<CardTemplateResponse> doInBackground(Void... params) {
            return GetCardTemplateServiceV2.getCardTemplate(cardActivity, cardLocal.getCardId());
        }

        @Override
        protected void onPostExecute(ResponseEntity<CardTemplateResponse> result) {
            super.onPostExecute(result);
            // Dismissed before the next screen opens, so no dialog is left over the card view.
            progressDialog.dismiss();
            if (WebServicesUtils.isSuccessResponse(result)) {
                Intent intent = new Intent(cardActivity, LoyaltyCardUpdateActivity.class);
                // The card goes to the update screen as JSON, next to the template body and the
                // current PIN.
                intent.putExtra("cardInstance", new Gson().toJson(cardLocal, CardInstanceDAO.class));
                intent.putExtra("tokenCardTemplate", result.getBody());
                intent.putExtra("tokenCardPin", cardActivity.getCurrentPin());
                // Started from the fragment with code 100, so a RESULT_OK from the update screen
                // comes back to this fragment's onActivityResult and triggers a refresh.
                startActivityForResult(intent, ACTIVITY_UPDATE_TOKEN);
            } else {
                // Toast error msg
                AlvaRexApplication.getInstance().popupMessage(cardActivity, R.string.com_alvarex_error_generic);
            }
        }
    }
}
