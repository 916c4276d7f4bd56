package com.velvovex.hirecar;

import static org.junit.Assert.assertEquals;

import com.velvovex.hirecar.utils.AccountManager;

import org.junit.Test;

public class LoginJobTest extends JobTestBase {

    @Test
    public void smsLoginStoresTheUser() {
        login("13800000001", true);
        assertEquals("13800000001", AccountManager.getInstance().getUserInfo().getMobile());
    }
}
