/*
 * Holds one commercial offer model as seven public string fields, each with a plain getter and
 * setter that read and write the same field, so direct field access and the accessors are
 * interchangeable. No value is parsed, checked or defaulted, and unset fields stay null.
 */
package dal;

public class CommercialOfferModel {

    /**
     * Forfait declares a field with this same name and type, but nothing in this class ties the
     * two together.
     */
    public String ID_ContractType;
    public String ID_CommercialOfferModel;
    public String Value;
    public String Amount;
    public String Option;
    public String BinValue;
    public String COMBinValue;


    //region get/set


    public String getID_ContractType() {
        return ID_ContractType;
    }

    public void setID_ContractType(String ID_ContractType) {
        this.ID_ContractType = ID_ContractType;
    }

    public String getID_CommercialOfferModel() {
        return ID_CommercialOfferModel;
    }

    public void setID_CommercialOfferModel(String ID_CommercialOfferModel) {
        this.ID_CommercialOfferModel = ID_CommercialOfferModel;
    }



    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getOption() {
        return Option;
    }

    public void setOption(String option) {
        Option = option;
    }

    public String getBinValue() {
        return BinValue;
    }

    public void setBinValue(String binValue) {
        BinValue = binValue;
    }

    public String getCOMBinValue() {
        return COMBinValue;
    }

    public void setCOMBinValue(String comBinValue) {
        COMBinValue = comBinValue;
    }

    //endregion
}
