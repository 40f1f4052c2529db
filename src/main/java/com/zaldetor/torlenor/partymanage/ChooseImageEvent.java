/*
 * Payload-free event signalling a request to choose an image; built via create.
 */
package com.zaldetor.torlenor.partymanage;

public class ChooseImageEvent {

    private ChooseImageEvent() {
    }

    public static ChooseImageEvent create() {
        return new ChooseImageEvent();
    }
}
