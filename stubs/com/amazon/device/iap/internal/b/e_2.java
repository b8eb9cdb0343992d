// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.internal.b;

import com.amazon.device.iap.internal.ResponseContext;
import com.amazon.device.iap.model.RequestId;

/**
 * A request to the store: runs its command, which calls back b on success or a on failure.
 */
public abstract class e_2 {
    private final RequestId requestId;
    private final ResponseContext context = new ResponseContext();
    private i command;

    public e_2(RequestId requestId) {
        this.requestId = requestId;
    }

    protected void a(i command) {
        this.command = command;
    }

    public RequestId c() {
        return requestId;
    }

    public ResponseContext d() {
        return context;
    }

    /**
     * Runs the command set through a(i).
     */
    public void e() {
        command.a_();
    }

    /**
     * Called when the command failed.
     */
    public abstract void a();

    /**
     * Called when the command succeeded.
     */
    public abstract void b();
}
