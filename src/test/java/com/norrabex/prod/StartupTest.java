package com.norrabex.prod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartupTest extends AppTestBase {

    @Test
    public void upToDateVersionGoesOnToLoginAfterThreeSeconds() {
        grantPermissions();
        giveLocation(USER_LAT, USER_LONG);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();

        Intent next = awaitStarted(logo);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
