package com.valdelix.testing;

import com.valdelix.helpers.URLHelper;
import com.valdelix.stubs.server.BankServer;

import org.junit.rules.ExternalResource;

/**
 * Starts the bank server replacement on a free port (with a fresh copy of its data) before each test, points
 * URLHelper at it, and stops it afterwards.
 */
public class BankServerRule extends ExternalResource {
    private BankServer server;

    @Override
    protected void before() {
        server = BankServer.start(0);
        URLHelper.setBaseAddress(server.getBaseAddress());
        App.trackTasks();
        App.freshProcess();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public BankServer getServer() {
        return server;
    }
}
