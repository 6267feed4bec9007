/*
 * Carries one mobile phone's catalogue data as public string fields, each exposed through a getter
 * and setter that read and write the field directly. Prices, dates and links are all plain
 * strings, so any numeric or date handling happens in the code that reads them, and unset fields
 * stay null.
 */
package dal;

public class MobilePhone {

    public String MobilePhoneID;//ID of mobile phone
    public String MobilePhoneBrand;// Name of brand
    public String SupplierModel;
    public String Model;
    public String ShortDescription;
    public String Description;
    /**
     * The three price fields are independent strings; none is computed from another, so updating
     * one leaves the others unchanged.
     */
    public String AmountWithTaxes12;
    public String AmountWithTaxes24;
    public String AmountWithTaxes;
    public String VB;
    /**
     * BinValue and FeatureBinValue are separate strings, and nothing here relates or converts one
     * to the other.
     */
    public String BinValue;
    public String FeatureBinValue;
    /**
     * DateN is a raw string with no parsing or format check.
     */
    public String DateN;
    public String OdrLink;
    public String OdrShortValue;

    /**
     * Held as a single string; this class does not split or structure its content.
     */
    public String MobilePhoneCaracteristique;

    public String url_thumbnail;//url image
    //region get / set

    public String getMobilePhoneID() {
        return MobilePhoneID;
    }

    public void setMobilePhoneID(String mobilePhoneID) {
        MobilePhoneID = mobilePhoneID;
    }

    public String getMobilePhoneBrand() {
        return MobilePhoneBrand;
    }

    public void setMobilePhoneBrand(String mobilePhoneBrand) {
        MobilePhoneBrand = mobilePhoneBrand;
    }

    public String getSupplierModel() {
        return SupplierModel;
    }

    public void setSupplierModel(String supplierModel) {
        SupplierModel = supplierModel;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getShortDescription() {
        return ShortDescription;
    }

    public void setShortDescription(String shortDescription) {
        ShortDescription = shortDescription;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getAmountWithTaxes12() {
        return AmountWithTaxes12;
    }

    public void setAmountWithTaxes12(String amountWithTaxes12) {
        AmountWithTaxes12 = amountWithTaxes12;
    }

    public String getAmountWithTaxes24() {
        return AmountWithTaxes24;
    }

    public void setAmountWithTaxes24(String amountWithTaxes24) {
        AmountWithTaxes24 = amountWithTaxes24;
    }

    public String getAmountWithTaxes() {
        return AmountWithTaxes;
    }

    public void setAmountWithTaxes(String amountWithTaxes) {
        AmountWithTaxes = amountWithTaxes;
    }

    public String getVB() {
        return VB;
    }

    /**
     * The parameter shares the field's name, so this. is what makes the assignment reach the
     * field; without it the setter would assign the parameter to itself.
     */
    public void setVB(String VB) {
        this.VB = VB;
    }

    public String getBinValue() {
        return BinValue;
    }

    public void setBinValue(String binValue) {
        BinValue = binValue;
    }

    public String getFeatureBinValue() {
        return FeatureBinValue;
    }

    public void setFeatureBinValue(String featureBinValue) {
        FeatureBinValue = featureBinValue;
    }

    public String getDateN() {
        return DateN;
    }

    public void setDateN(String dateN) {
        DateN = dateN;
    }

    public String getOdrLink() {
        return OdrLink;
    }

    public void setOdrLink(String odrLink) {
        OdrLink = odrLink;
    }

    public String getOdrShortValue() {
        return OdrShortValue;
    }

    public void setOdrShortValue(String odrShortValue) {
        OdrShortValue = odrShortValue;
    }

    public String getMobilePhoneCaracteristique() {
        return MobilePhoneCaracteristique;
    }

    public void setMobilePhoneCaracteristique(String mobilePhoneCaracteristique) {
        MobilePhoneCaracteristique = mobilePhoneCaracteristique;
    }

    public String getUrl_thumbnail() {
        return url_thumbnail;
    }

    /**
     * Same shadowing as in setVB: this. selects the field over the parameter of the same name.
     */
    public void setUrl_thumbnail(String url_thumbnail) {
        this.url_thumbnail = url_thumbnail;
    }
    //endregion

}
