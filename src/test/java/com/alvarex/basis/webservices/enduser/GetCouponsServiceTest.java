/*
 * Registers a fresh account, logs in, and fetches the recent coupons twice: once as one large
 * request from 0, and once from 1 with a count of 2. The smaller result must report the same total
 * and hold the full list's elements at index 1 and 2. So the first argument acts as a start index
 * into the whole list, not as a page number.
 */
package com.alvarex.basis.webservices.enduser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvarex.activities.tasks.LoginService;
import com.alvarex.basis.webservices.enduser.resources.CouponTemplateResponse;
import com.alvarex.basis.webservices.enduser.resources.CouponTemplatesResponse;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpStatus;

/** A paged list from the replacement server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class GetCouponsServiceTest {

    @Test
    public void aPageIsAWindowOfTheWholeList() {
        Context context = RuntimeEnvironment.getApplication();
        // A random address gives every run its own account, so registration does not collide with
        // an earlier run.
        String login = UUID.randomUUID() + "@mail.example";
        RegisterUserService.registerUser(login, "secret1", "PT");
        assertEquals(HttpStatus.OK, LoginService.login(context, login, "secret1"));

        CouponTemplatesResponse all = GetCouponsService.getRecentCoupons(context, 0, 100, null, true, null).getBody();
        CouponTemplatesResponse page = GetCouponsService.getRecentCoupons(context, 1, 2, null, true, null).getBody();

        List<CouponTemplateResponse> elements = page.getElements();
        // More than three coupons are needed so that indices 1 and 2 exist and the window is not
        // the whole list.
        assertTrue(all.getTotal() > 3);
        assertEquals(all.getTotal(), page.getTotal());
        assertEquals(2, elements.size());
        assertEquals(all.getElements().get(1).getId(), elements.get(0).getId());
        assertEquals(all.getElements().get(2).getId(), elements.get(1).getId());
    }
}
