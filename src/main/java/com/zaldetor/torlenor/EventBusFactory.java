/*
 * Holds one Otto event bus that the whole process shares.
 */
package com.zaldetor.torlenor;

import com.squareup.otto.Bus;

public class EventBusFactory {

    public static final Bus GLOBAL = new Bus();
}
