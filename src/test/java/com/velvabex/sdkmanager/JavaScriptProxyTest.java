/*
 * Checks that code given to JavaScriptProxy reaches the runner the game registers once launched
 * and agreed. In a fresh process with no runner, the code is only written to the log, which needs
 * logging on.
 */
package com.velvabex.sdkmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JavaScriptProxyTest extends GameTest {
    @Test
    public void codeRunsThroughTheGamesRunner() {
        launchAndAgree();
        JavaScriptProxy.runJSCode("AppProxy.onPaid(1)");
        assertTrue(printed().contains("[game JavaScript] AppProxy.onPaid(1)"));
    }

    @Test
    public void withoutARunnerTheCodeIsOnlyLogged() {
        KLog.enableLog(true);
        JavaScriptProxy.runJSCode("AppProxy.onPaid(2)");
        assertFalse(printed().contains("[game JavaScript]"));
        assertTrue(printed().contains("No JSCodeRunner handed in, dropped: AppProxy.onPaid(2)"));
    }
}
