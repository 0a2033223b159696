/*
 * Immutable pair of a billing response code and a message; only code 0 counts as success.
 */
package com.support.checkout.billing;

public class IabResult {
    public final int response;
    public final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
