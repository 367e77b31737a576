/*
 * Models a request that changes an energy balance, keeping the amount plus product, transaction
 * and purchase-token details. Only the amount and transaction id go into the message body. The
 * other two fields serve the getters and the parcel round trip through writeToParcel, the private
 * parcel constructor and CREATOR.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;

public class AddEnergyAction extends ServerAction {

    private final String productId;
    private final String transactionId;
    private final String purchaseToken;
    private final int energyAmount;

    public AddEnergyAction(int energyAmount, String productId, String transactionId, String purchaseToken) {
        super((byte) 37);

        this.energyAmount = energyAmount;
        this.productId = productId;
        this.transactionId = transactionId;
        this.purchaseToken = purchaseToken;

        setBody(HardwareMessage.create(energyAmount, transactionId));
    }

    public int getEnergyAmount() {
        return energyAmount;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public static AddEnergyAction createHomeScreenWidgetRemoveEnergy() {
        // Goes through the public constructor with amount -100, so the body is built from -100 and
        // the transaction id homeScreen, and the product id is null.
        return new AddEnergyAction(-100, null, "homeScreen", "");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state is written first, then the four fields in this order, which the parcel
        // constructor must mirror exactly.
        super.writeToParcel(dest, flags);

        dest.writeString(productId);
        dest.writeString(transactionId);
        dest.writeString(purchaseToken);
        dest.writeInt(energyAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private AddEnergyAction(Parcel source) {
        super(source);

        // Reads in the same order writeToParcel wrote; the body is not rebuilt from these fields
        // here.
        this.productId = source.readString();
        this.transactionId = source.readString();
        this.purchaseToken = source.readString();
        this.energyAmount = source.readInt();
    }

    public static final Creator<AddEnergyAction> CREATOR = new Creator<AddEnergyAction>() {
        @Override
        public AddEnergyAction createFromParcel(Parcel source) {
            return new AddEnergyAction(source);
        }

        @Override
        public AddEnergyAction[] newArray(int size) {
            return new AddEnergyAction[size];
        }
    };
}
