package com.alvarex.activities.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.InformationActivity;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.LoyaltyCardVerifyPinActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.location.UserLocationMode;
import com.alvarex.basis.location.UserLocationStorage;
import com.alvarex.basis.utils.EncryptionUtils;
import com.alvarex.basis.utils.RateInformationStorage;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.LoyaltyCardAddCardServiceV2;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContent;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceRequest;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceResponse;
import com.alvarex.utils.LoyaltyCardPinStack;
import com.android.internal.view.menu.MenuBuilder;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.springframework.http.ResponseEntity;

/** Cards of the logged-in user made as the add form makes them, and the card screen as its callers open it. */
final class Cards {

    private Cards() {
    }

    /** Creates the card on the server and stores the answer locally, as AddLoyaltyCardTask does. */
    static CardInstanceDAO add(String templateId, String cardNumber, String expiration, String pin, String... fieldsAndContents) {
        return create(templateId, request(cardNumber, expiration, pin, fieldsAndContents));
    }

    /** The request of the add form: the PIN goes as its hash, the fields as id and content. */
    static CardInstanceRequest request(String cardNumber, String expiration, String pin, String... fieldsAndContents) {
        CardInstanceRequest request = new CardInstanceRequest();
        request.setCardNumber(cardNumber);
        request.setExpirationDate(expiration);
        request.setPin(pin == null ? null : EncryptionUtils.createSHA256HashFromString(pin));
        List<CardFieldContent> fields = new ArrayList<CardFieldContent>();
        for (int i = 0; i < fieldsAndContents.length; i += 2) {
            CardFieldContent field = new CardFieldContent();
            field.setFieldId(fieldsAndContents[i]);
            field.setContent(fieldsAndContents[i + 1]);
            fields.add(field);
        }
        request.setFields(fields);
        return request;
    }

    static CardInstanceDAO create(String templateId, CardInstanceRequest request) {
        ResponseEntity<CardInstanceResponse> created = LoyaltyCardAddCardServiceV2.createCard(RuntimeEnvironment.getApplication(), templateId, request, false);
        assertTrue(WebServicesUtils.isSuccessResponse(created));
        CardInstanceDAO card = CardInstanceDAO.build(created.getBody());
        AlvaRexApplication.getInstance().getDb().addCard(card);
        return card;
    }

    static CardInstanceDAO coffee() {
        return add("t-coffee", null, null, null, "494950", "Ana Lima", "500102", "1");
    }

    static CardInstanceDAO books(String pin) {
        return add("t-books", "12345678", "2031-05-01", pin, "500201", EncryptionUtils.encryptStringUsingAES(pin, "rosebud"), "500202", "0,2");
    }

    /** The home screen with the fragment of that id (0: the home pager), without the rate prompt. */
    static HomeActivity home(int fragmentId) {
        RateInformationStorage.setNextInteractionDenied();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra(HomeActivity.tokenOpenFragmentId, fragmentId);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** The card screen as the card lists open it. */
    static LoyaltyCardActivity open(String cardId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoyaltyCardActivity.class).putExtra(LoyaltyCardActivity.tokenCardId, cardId);
        LoyaltyCardActivity card = Robolectric.buildActivity(LoyaltyCardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }

    /**
     * The options menu as the window builds it (the ABS activities build theirs in a final
     * onCreateOptionsMenu that the Robolectric shadow never sees).
     */
    static Menu menu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** As AppDriver.startNext, but keeps the controller, so the test can stop the screen. */
    static <T extends Activity> ActivityController<T> next(Class<T> expected) throws Exception {
        Intent[] started = new Intent[1];
        AppDriver.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup();
    }

    /** Hands the result that a finished screen set back to the screen that started it. */
    static void answer(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the digits on a PIN pad. */
    static void typePin(Activity pad, String pin) {
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char digit : pin.toCharArray()) {
            pad.findViewById(keys[digit - '0']).performClick();
        }
    }

    /** The card screen of a card with a PIN, past its PIN pad. */
    static LoyaltyCardActivity openWithPin(String cardId, String pin) throws Exception {
        LoyaltyCardActivity card = open(cardId);
        LoyaltyCardVerifyPinActivity pad = AppDriver.startNext(LoyaltyCardVerifyPinActivity.class);
        typePin(pad, pin);
        answer(card, pad);
        return card;
    }

    /** Empties the PIN flags that card screens left (the stack is static and outlives a test). */
    static void forgetPins() {
        while (LoyaltyCardPinStack.getInstance().pop() != null) {
        }
    }

    /** Waits for the popup that the app shows next and returns its text. */
    static String popup() throws Exception {
        InformationActivity popup = AppDriver.startNext(InformationActivity.class);
        return popup.getIntent().getStringExtra(InformationActivity.tokenDescription);
    }

    /** The first view under root that shows this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the clickable view that holds the text (the bottom buttons of the card screen). */
    static void click(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A place in Porto, chosen by hand, so that no device fix is waited for. */
    static void inPorto() {
        UserLocationStorage.setLocationMode(UserLocationMode.CustomLocation);
        UserLocationStorage.setCurrentCountry("PT");
        UserLocationStorage.setUserLastKnownLocation(new LatLng(41.15, -8.61));
    }

    /** The titles of the markers that the map shows (the map stand-in keeps them private). */
    static List<String> markers(Object map) throws Exception {
        List<String> titles = new ArrayList<String>();
        for (Object marker : (List<?>) read(map, "markers")) {
            titles.add((String) read(read(marker, "options"), "title"));
        }
        return titles;
    }

    private static Object read(Object o, String name) throws Exception {
        Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }
}
