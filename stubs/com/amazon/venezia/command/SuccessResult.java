// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.venezia.command;

import java.util.Map;

/**
 * The store's reply to a command that reached it: the fields it answered with.
 */
public final class SuccessResult {
    private final Map data;

    public SuccessResult(Map data) {
        this.data = data;
    }

    public Map getData() {
        return data;
    }

    @Override
    public String toString() {
        return "SuccessResult" + data;
    }
}
