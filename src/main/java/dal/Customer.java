/*
 * Stores one customer record as public string fields plus three int fields, and turns most of the
 * string fields into JSON text with toJSON. Each accessor reads or writes its field directly with
 * no validation, so the getters, the setters and direct field access all share the same storage.
 * toJSON reads through the getters, so whatever was set by either route before the call is what
 * gets serialised.
 */
package dal;

import org.json.JSONException;
import org.json.JSONObject;

public class Customer {

    public String CustomerID; // Identifiant client
    public String CustomerTempID; // Identifiant temporaire
    public String CivilityID;
    public String FirstName;
    public String LastName;
    /**
     * CustomerName is separate from FirstName and LastName; nothing here derives it from them, so
     * it must be set on its own.
     */
    public String CustomerName;
    public String CompanyName;
    public String AddressCity;
    public String Email;
    public String CustomerTypeID;
    public String PhoneNumber;
    /**
     * BirthDay and CreationDate are kept as raw strings, with no date parsing or format check
     * here.
     */
    public String BirthDay;
    /**
     * Address parts are kept as separate strings, each serialised under its own key; no combined
     * address is built.
     */
    public String NumberAdress;
    public String ComplementaryNumberAdress;
    public String TypeWay;
    public String NameWay;
    public String ComplementaryAdress;
    public String District;
    public String Cedex;
    public String PostalBox;
    public String Country;
    public String Zipcode;
    public String City;
    public String AdviserID;
    /**
     * Coordinates are held as strings rather than numbers, and toJSON writes neither Latitude nor
     * Longitude.
     */
    public String Latitude;
    public String Longitude;
    public String RcsNumber;
    public String NafCode;
    public String VatNumber;
    public String CreationDate;

    /**
     * The three int fields default to 0 when never set, while the string fields default to null;
     * toJSON writes none of the int fields.
     */
    public int BddID; //ID dans la base de données
    public int SynchroID;
    public int isContact; //1 = is contact

    public int getIsContact() {
        return isContact;
    }

    /**
     * Any int is stored; only the field comment gives meaning to 1, and no other value is checked
     * or rejected.
     */
    public void setIsContact(int isContact) {
        this.isContact = isContact;
    }


    /**
     * CustomerTempID has its own accessors but is left out of toJSON, so the JSON form carries
     * only CustomerID.
     */
    public String getCustomerTempID() {
        return CustomerTempID;
    }

    public void setCustomerTempID(String customerTempID) {
        CustomerTempID = customerTempID;
    }

    public int getBddID() {
        return BddID;
    }

    public void setBddID(int bddID) {
        BddID = bddID;
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID = customerID;
    }

    public String getCivilityID() {
        return CivilityID;
    }

    public void setCivilityID(String civilityID) {
        CivilityID = civilityID;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getAddressCity() {
        return AddressCity;
    }

    public void setAddressCity(String addressCity) {
        AddressCity = addressCity;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getCustomerTypeID() {
        return CustomerTypeID;
    }

    public void setCustomerTypeID(String customerTypeID) {
        CustomerTypeID = customerTypeID;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getBirthDay() {
        return BirthDay;
    }

    public void setBirthDay(String birthDay) {
        BirthDay = birthDay;
    }

    public String getNumberAdress() {
        return NumberAdress;
    }

    public void setNumberAdress(String numberAdress) {
        NumberAdress = numberAdress;
    }

    public String getComplementaryNumberAdress() {
        return ComplementaryNumberAdress;
    }

    public void setComplementaryNumberAdress(String complementaryNumberAdress) {
        ComplementaryNumberAdress = complementaryNumberAdress;
    }

    public String getTypeWay() {
        return TypeWay;
    }

    public void setTypeWay(String typeWay) {
        TypeWay = typeWay;
    }

    public String getNameWay() {
        return NameWay;
    }

    public void setNameWay(String nameWay) {
        NameWay = nameWay;
    }

    public String getComplementaryAdress() {
        return ComplementaryAdress;
    }

    public void setComplementaryAdress(String complementaryAdress) {
        ComplementaryAdress = complementaryAdress;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public String getCedex() {
        return Cedex;
    }

    public void setCedex(String cedex) {
        Cedex = cedex;
    }

    public String getPostalBox() {
        return PostalBox;
    }

    public void setPostalBox(String postalBox) {
        PostalBox = postalBox;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getZipcode() {
        return Zipcode;
    }

    public void setZipcode(String zipcode) {
        Zipcode = zipcode;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getAdviserID() {
        return AdviserID;
    }

    public void setAdviserID(String adviserID) {
        AdviserID = adviserID;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getRcsNumber() {
        return RcsNumber;
    }

    public void setRcsNumber(String rcsNumber) {
        RcsNumber = rcsNumber;
    }

    public String getNafCode() {
        return NafCode;
    }

    public void setNafCode(String nafCode) {
        NafCode = nafCode;
    }

    public String getVatNumber() {
        return VatNumber;
    }

    public void setVatNumber(String vatNumber) {
        VatNumber = vatNumber;
    }

    public String getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(String creationDate) {
        CreationDate = creationDate;
    }

    /**
     * SynchroID, like BddID and isContact, stays out of the JSON built below.
     */
    public int getSynchroID() {
        return SynchroID;
    }

    public void setSynchroID(int synchroID) {
        SynchroID = synchroID;
    }

    /**
     * Builds a JSONObject with 27 entries, one for each string field except CustomerTempID,
     * Latitude and Longitude, with each key spelled exactly like its field, and returns its text
     * form.
     */
    public String toJSON()
    {
        // Starts empty and is only replaced after every put succeeds, so a failure returns the
        // empty string instead of a partial document.
        String result = "";
        JSONObject jsonObj = new JSONObject();
        try
        {
            // With org.json, putting a null value removes the key, so a field that is still null
            // at call time is absent from the output rather than written as a JSON null; for
            // example, a customer with only CustomerID and Email set yields an object with just
            // those two keys.
            jsonObj.put("CustomerID", getCustomerID());
            jsonObj.put("CivilityID", getCivilityID());
            jsonObj.put("FirstName", getFirstName());
            jsonObj.put("LastName", getLastName());
            jsonObj.put("CustomerName", getCustomerName());
            jsonObj.put("CompanyName", getCompanyName());
            jsonObj.put("AddressCity", getAddressCity());
            jsonObj.put("Email", getEmail());
            jsonObj.put("CustomerTypeID", getCustomerTypeID());
            jsonObj.put("PhoneNumber", getPhoneNumber());
            jsonObj.put("BirthDay", getBirthDay());
            jsonObj.put("NumberAdress", getNumberAdress());
            jsonObj.put("ComplementaryNumberAdress", getComplementaryNumberAdress());
            jsonObj.put("TypeWay", getTypeWay());
            jsonObj.put("NameWay", getNameWay());
            jsonObj.put("ComplementaryAdress", getComplementaryAdress());
            jsonObj.put("District", getDistrict());
            jsonObj.put("Cedex", getCedex());
            jsonObj.put("PostalBox", getPostalBox());
            jsonObj.put("Country", getCountry());
            jsonObj.put("Zipcode", getZipcode());
            jsonObj.put("City", getCity());
            jsonObj.put("AdviserID", getAdviserID());
            jsonObj.put("RcsNumber", getRcsNumber());
            jsonObj.put("NafCode", getNafCode());
            jsonObj.put("VatNumber", getVatNumber());
            jsonObj.put("CreationDate", getCreationDate());

            // Reached only if every put succeeded; the key order in this text is chosen by
            // JSONObject and need not follow the order of the puts above.
            result = jsonObj.toString();
        } catch (JSONException e) {
            // The exception is printed, not rethrown, so callers get an empty string and must
            // check for it themselves.
            e.printStackTrace();
        }

        return result;
    }
}
