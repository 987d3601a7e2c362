/*
 * Carries one payment order between Android components as a Parcelable and turns its theme into
 * the org.json form that getTheme returns. Order data has getters only, while the three razorpay
 * fields have setters only. Apart from the parcel, nothing here reads those three fields back.
 * writeToParcel and the Parcel constructor walk the same thirteen fields in the same order, with
 * numbers and the theme turned into strings on the way out and parsed on the way in.
 */
package com.fenlelia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * A payment order as the payments endpoints send it, and the body that authorizes it. Amounts
 * are in paise. A Java bean because its Kotlin callers use the getX()/setX() form.
 */
public class PaymentDTO implements Parcelable {

    private String paymentId;
    /**
     * These four amounts survive a parcel round trip with the same numeric value, but an exponent
     * form such as 1E+3 comes back as 1000 with scale 0.
     */
    private BigDecimal amount;
    private BigDecimal CGST;
    private BigDecimal SGST;
    private BigDecimal promocodeDiscount;
    private String name;
    private String description;
    private String orderId;
    private PrefillDTO prefill;
    /**
     * Kept as a Gson tree. getTheme returns a separate org.json copy.
     */
    private JsonObject theme;
    /**
     * These three fields have only setters. Apart from writeToParcel, nothing here reads them.
     */
    private String razorpayPaymentId;
    private String razorpayOrderId;
    private String razorpaySignature;

    /**
     * Every field starts out null until something fills it.
     */
    public PaymentDTO() {
    }

    public String getPaymentId() {
        return paymentId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getCGST() {
        return CGST;
    }

    public BigDecimal getSGST() {
        return SGST;
    }

    public BigDecimal getPromocodeDiscount() {
        return promocodeDiscount;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getOrderId() {
        return orderId;
    }

    public PrefillDTO getPrefill() {
        return prefill;
    }

    /**
     * The checkout options are an org.json object, so the theme is handed over in that form;
     * null when the order has none.
     */
    public JSONObject getTheme() {
        // With no theme, the method returns null without parsing anything.
        if (theme == null) return null;
        try {
            // Each call parses the JSON text into a new JSONObject, so changes to the returned
            // object never reach the stored theme.
            return new JSONObject(theme.toString());
        } catch (JSONException e) {
            // A parse failure returns null, the same result as an order without a theme.
            return null;
        }
    }

    public void setRazorpayPaymentId(String razorpayPaymentId) {
        this.razorpayPaymentId = razorpayPaymentId;
    }

    public void setRazorpayOrderId(String razorpayOrderId) {
        this.razorpayOrderId = razorpayOrderId;
    }

    public void setRazorpaySignature(String razorpaySignature) {
        this.razorpaySignature = razorpaySignature;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so there are no special contents to report.
        return 0;
    }

    // BigDecimals travel as their plain string, the theme as its JSON text; null strings carry
    // themselves.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(paymentId);
        // toPlainString writes digits without an exponent, for example "1500.00". readBigDecimal
        // turns a null string back into a null field.
        parcel.writeString(amount == null ? null : amount.toPlainString());
        parcel.writeString(CGST == null ? null : CGST.toPlainString());
        parcel.writeString(SGST == null ? null : SGST.toPlainString());
        parcel.writeString(promocodeDiscount == null ? null : promocodeDiscount.toPlainString());
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(orderId);
        // Null is carried as a marker. A non-null value is rebuilt through PrefillDTO's own
        // creator.
        parcel.writeParcelable(prefill, flags);
        // The theme travels as JSON text and is parsed back into a Gson object when read.
        parcel.writeString(theme == null ? null : theme.toString());
        parcel.writeString(razorpayPaymentId);
        parcel.writeString(razorpayOrderId);
        parcel.writeString(razorpaySignature);
    }

    /**
     * The reads must follow writeToParcel exactly. Skipping or swapping one read shifts every
     * later field.
     */
    protected PaymentDTO(Parcel parcel) {
        paymentId = parcel.readString();
        amount = readBigDecimal(parcel);
        CGST = readBigDecimal(parcel);
        SGST = readBigDecimal(parcel);
        promocodeDiscount = readBigDecimal(parcel);
        name = parcel.readString();
        description = parcel.readString();
        orderId = parcel.readString();
        // PrefillDTO's class loader is passed so the parcel can find its creator.
        prefill = parcel.readParcelable(PrefillDTO.class.getClassLoader());
        String themeJson = parcel.readString();
        // The text was written from a JsonObject, so getAsJsonObject gets an object back.
        theme = themeJson == null ? null : JsonParser.parseString(themeJson).getAsJsonObject();
        razorpayPaymentId = parcel.readString();
        razorpayOrderId = parcel.readString();
        razorpaySignature = parcel.readString();
    }

    private static BigDecimal readBigDecimal(Parcel parcel) {
        String value = parcel.readString();
        // For example, "1500.00" becomes a BigDecimal of 1500.00 with scale 2.
        return value == null ? null : new BigDecimal(value);
    }

    /**
     * Parcel looks up this static CREATOR field by name to rebuild instances.
     */
    public static final Creator<PaymentDTO> CREATOR = new Creator<PaymentDTO>() {
        @Override
        public PaymentDTO createFromParcel(Parcel parcel) {
            return new PaymentDTO(parcel);
        }

        @Override
        public PaymentDTO[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new PaymentDTO[size];
        }
    };
}
