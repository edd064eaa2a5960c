/*
 * Collects the purchase fields that Gson serializes into the create-transaction body, and formats
 * them for logging.
 */
package com.bravivio.androidsdk.dataclasses;

import com.bravivio.androidsdk.JGGSDK;

import java.util.ArrayList;
import java.util.List;

public class PurchaseRequest {
    public final String platform = "Android";
    /**
     * Both ids are read from JGGSDK when the object is created, so later changes there do not
     * affect an existing request.
     */
    public String gameId = JGGSDK.gameId;
    public String attributionId = JGGSDK.attributionId;
    public String callbackUrl;
    public List<PaymentItem> products = new ArrayList<>();

    public String debugString() {
        return "PurchaseRequest{" +
                "gameId='" + gameId + '\'' +
                ", attributionId='" + attributionId + '\'' +
                ", callbackUrl='" + callbackUrl + '\'' +
                ", products=" + products +
                ", platform='" + platform + '\'' +
                '}';
    }
}
