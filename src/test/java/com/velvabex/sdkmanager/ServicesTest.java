/*
 * Checks that IAPManager passes its listener to the payment adapter whether the listener is set
 * before or after the adapter. The listener also reaches the TranssionIAP module when that module
 * is marked present before launch. GameServiceManager builds the service, archive and account
 * adapters from the classes handed to it and starts each one when the SDK starts. CALLS records
 * the order of those starts.
 */
package com.velvabex.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velvabex.sdk.transsioniap.TranssionIAP;
import com.velvabex.sdkmanager.gs.GameAccountAdapter;
import com.velvabex.sdkmanager.gs.GameArchiveAdapter;
import com.velvabex.sdkmanager.gs.GameServiceAdapter;
import com.velvabex.sdkmanager.gs.GameServiceManager;
import com.velvabex.sdkmanager.iap.IAPAdapter;
import com.velvabex.sdkmanager.iap.IAPManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ServicesTest extends GameTest {
    /**
     * Static because the manager builds the adapters from their classes, so the test holds no
     * instances. It outlives a test, so the test that uses it clears it first.
     */
    static final List<String> CALLS = new ArrayList<>();

    /**
     * Keeps the listener it is given so the test can compare it.
     */
    public static class Payments implements IAPAdapter {
        IAPListener listener;

        @Override
        public void init(Activity activity) {
        }

        @Override
        public void setIAPListener(IAPListener listener) {
            this.listener = listener;
        }
    }

    /**
     * One class implements all three interfaces. init records the class's simple name, so the
     * subclasses show up as Archive and Account, and then reports success.
     */
    public static class Service implements GameServiceAdapter, GameArchiveAdapter, GameAccountAdapter {
        @Override
        public void init(Activity activity, GameServiceManager.InitCallback callback) {
            CALLS.add("init " + getClass().getSimpleName());
            callback.onResult(true, "");
        }
    }

    public static class Archive extends Service {
    }

    public static class Account extends Service {
    }

    @Test
    public void paymentsListenerReachesTheAdapterInEitherOrder() {
        launchAndAgree();
        // Without TranssionIAP marked present there is no payment adapter, and with no service
        // registered GameServiceManager logs a failed start.
        assertNull("no payment module", IAPManager.getIAPAdapter());
        assertTrue(printed().contains("Init GameServiceManager fail No game service"));
        IAPAdapter.IAPListener listener = new IAPAdapter.IAPListener() {
        };
        Payments first = new Payments();
        IAPManager.setAdapter(first);
        IAPManager.setIAPListener(listener);
        // Adapter first, then listener: the listener is handed straight on.
        assertSame(listener, first.listener);

        Payments second = new Payments();
        IAPManager.setAdapter(second);
        // Replacing the adapter later hands the kept listener to the new one.
        assertSame(listener, second.listener);
        assertSame(second, IAPManager.getIAPAdapter());
    }

    @Test
    public void paymentsListenerSetBeforeStartReachesTheModuleFoundByName() {
        TranssionIAP.present = true;
        IAPAdapter.IAPListener listener = new IAPAdapter.IAPListener() {
        };
        // Set before launch, while no adapter exists yet; it must still reach the module once it
        // is set up.
        IAPManager.setIAPListener(listener);
        launchAndAgree();
        assertSame(listener, ((TranssionIAP) IAPManager.getIAPAdapter()).listener);
    }

    @Test
    public void gameServicesHandedInAreStartedWithTheSdk() {
        CALLS.clear();
        GameServiceManager.registGameServiceAdapter(Service.class);
        GameServiceManager.registGameArchiveAdapter(Archive.class);
        GameServiceManager.registGameAccountAdapter(Account.class);
        // The getters return instances of the registered classes before any launch.
        assertTrue(GameServiceManager.getGameArchiveManager() instanceof Archive);
        assertTrue(GameServiceManager.getGameAccountManager() instanceof Account);

        launchAndAgree();
        // Starts happen on agreement, in this order: service, archive, account.
        assertEquals(List.of("init Service", "init Archive", "init Account"), CALLS);
        assertTrue(printed().contains("Init GameArchive service success"));
        // The split count minus one gives how often the success line was printed: three, one for
        // each adapter.
        assertEquals(3, printed().split("Init GameServiceManager success").length - 1);
    }
}
