/*
 * Holds one forfait entry as four public string fields with direct getters and setters; nothing is
 * validated or converted, and unset fields stay null. ID_ContractType has the same name and type
 * as the field in CommercialOfferModel.
 */
package dal;

public class Forfait {

    public String ID_ContractType;
    public String Title;
    public String BinValue;
    public String Value;




    //region get / set

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getID_ContractType() {
        return ID_ContractType;
    }

    public void setID_ContractType(String ID_ContractType) {
        this.ID_ContractType = ID_ContractType;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getBinValue() {
        return BinValue;
    }

    public void setBinValue(String binValue) {
        BinValue = binValue;
    }

    //endregion
}
