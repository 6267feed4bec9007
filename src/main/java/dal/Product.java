/*
 * Holds one product's catalogue and stock details in public fields with direct getters and setters
 * and no validation. Most fields are strings and default to null, while the three int fields
 * default to 0 when never set.
 */
package dal;

public class Product {

    public String Code;
    public String Name;
    public String Designation;
    public String ImageUrl;
    public String MedImageUrl;
    /**
     * DiffDate is an int while ReturnDate is a string, and the class does not derive either one
     * from the other.
     */
    public int DiffDate;
    public String ReturnDate;
    /**
     * IsDIF is a plain int, not a boolean, so any value is accepted, and the class attaches no
     * meaning to particular values.
     */
    public int IsDIF;
    public int ID_Thumb;
    public String ColorCode;
    /**
     * FamilyCode and FamilyName are stored separately and are not kept consistent with each other
     * here.
     */
    public String FamilyCode;
    public String FamilyName;
    /**
     * Stock dates are raw strings with no parsing, so any comparison by date has to happen outside
     * this class.
     */
    public String StockShortageDate;
    public String StockReplenishmentDate;
    public String Zone;

    //region get / set
    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getZone() {
        return Zone;
    }

    public void setZone(String zone) {
        Zone = zone;
    }

    public String getStockShortageDate() {
        return StockShortageDate;
    }

    public void setStockShortageDate(String stockShortageDate) {
        StockShortageDate = stockShortageDate;
    }

    public String getStockReplenishmentDate() {
        return StockReplenishmentDate;
    }

    public void setStockReplenishmentDate(String stockReplenishmentDate) {
        StockReplenishmentDate = stockReplenishmentDate;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDesignation() {
        return Designation;
    }

    public void setDesignation(String designation) {
        Designation = designation;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getMedImageUrl() {
        return MedImageUrl;
    }

    public void setMedImageUrl(String medImageUrl) {
        MedImageUrl = medImageUrl;
    }

    public int getDiffDate() {
        return DiffDate;
    }

    public void setDiffDate(int diffDate) {
        DiffDate = diffDate;
    }

    public String getReturnDate() {
        return ReturnDate;
    }

    public void setReturnDate(String returnDate) {
        ReturnDate = returnDate;
    }

    public int getIsDIF() {
        return IsDIF;
    }

    public void setIsDIF(int isDIF) {
        IsDIF = isDIF;
    }

    public int getID_Thumb() {
        return ID_Thumb;
    }

    /**
     * The parameter name hides the field, so this. is needed for the value to be stored.
     */
    public void setID_Thumb(int ID_Thumb) {
        this.ID_Thumb = ID_Thumb;
    }

    public String getFamilyCode() {
        return FamilyCode;
    }

    public void setFamilyCode(String familyCode) {
        FamilyCode = familyCode;
    }

    public String getFamilyName() {
        return FamilyName;
    }

    public void setFamilyName(String familyName) {
        FamilyName = familyName;
    }

    public String getColorCode() {
        return ColorCode;
    }

    public void setColorCode(String colorCode) {
        ColorCode = colorCode;
    }
    //endregion

}
