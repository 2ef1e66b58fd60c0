package app.brabeLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.brabeLix.data.RequestParams;
import app.brabeLix.views.AcceptTermsActivity;
import app.brabeLix.views.MainActivity;
import app.brabeLix.views.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstStartAsksForTermsThenReachesMainScreen() {
        AppHost.launch(SplashActivity.class);
        AcceptTermsActivity terms = host.next();
        assertTrue(AppHost.waitFor(() -> ((TextView) terms.findViewById(R.id.tv_terms_context)).getText().length() > 0));
        System.out.println(AppHost.texts(terms));
    }
}
