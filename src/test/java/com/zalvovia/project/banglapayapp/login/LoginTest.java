package com.zalvovia.project.banglapayapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.zalvovia.project.banglapayapp.AppTest;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.dashboard.ChartActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void feederLogsInThroughSetupToItsSummary() {
        LoginActivity login = login(FEEDER);
        AppSetupActivity setup = next(login, AppSetupActivity.class);
        ChartActivity chart = next(setup, ChartActivity.class);
        assertNotNull(chart);
        assertEquals(6, TempData.UserList.size());
    }
}
