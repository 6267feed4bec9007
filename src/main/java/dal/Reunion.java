/*
 * Holds one reunion record as 31 public string fields, each with a getter and setter that read and
 * write the field directly. Every value, including prix, valid and reu_tri, is an unparsed string,
 * and unset fields stay null. No method combines or checks fields, so any grouping of them is left
 * to callers.
 */
package dal;

public class Reunion {

    public String hot_nom;
    public String dept;
    /**
     * jour, mois and annee are three separate strings; nothing here assembles them into one date
     * or checks that together they form a valid one.
     */
    public String jour;
    public String mois;
    public String annee;
    public String theme;
    public String spk_nom;
    public String spk_pre;
    public String spk_num;
    public String cpville;
    public String adr1;
    public String adr2;
    public String salle;
    public String horaire;
    public String infos;
    /**
     * url is stored as text only and is not parsed or checked by this class.
     */
    public String url;
    /**
     * prix is text, so amounts are not parsed or summed here.
     */
    public String prix;
    public String warning;
    public String histo;
    /**
     * valid is a string rather than a boolean, so this class accepts any text for it.
     */
    public String valid;
    public String ref;
    public String hot_pre;
    /**
     * type_id and ID_ReunionsTypes are two independent fields, and setting one does not update the
     * other.
     */
    public String type_id;
    public String ID_ReunionsTypes;
    public String reu_typ;
    public String reu_lib;
    public String reu_ico;
    public String reu_tri;
    /**
     * BinValue is the only field with a capitalised name, so its setter can assign it without
     * this. because the parameter name differs in case.
     */
    public String BinValue;
    /**
     * reu_id sits alongside ref and ID_ReunionsTypes as separate strings, none of them derived
     * from another.
     */
    public String reu_id;
    public String img_speaker;

    //region get / set

    public String getType_id() {
        return type_id;
    }

    /**
     * Parameter and field share a name, so every setter in this class except setBinValue relies on
     * this. to store into the field; dropping it would leave the field unchanged.
     */
    public void setType_id(String type_id) {
        this.type_id = type_id;
    }
    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getJour() {
        return jour;
    }

    public void setJour(String jour) {
        this.jour = jour;
    }

    public String getMois() {
        return mois;
    }

    public void setMois(String mois) {
        this.mois = mois;
    }

    public String getAnnee() {
        return annee;
    }

    public void setAnnee(String annee) {
        this.annee = annee;
    }


    public String getSalle() {
        return salle;
    }

    public void setSalle(String salle) {
        this.salle = salle;
    }

    public String getAdr1() {
        return adr1;
    }

    public void setAdr1(String adr1) {
        this.adr1 = adr1;
    }

    public String getAdr2() {
        return adr2;
    }

    public void setAdr2(String adr2) {
        this.adr2 = adr2;
    }

    public String getCpville() {
        return cpville;
    }

    public void setCpville(String cpville) {
        this.cpville = cpville;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getHot_nom() {
        return hot_nom;
    }

    public void setHot_nom(String hot_nom) {
        this.hot_nom = hot_nom;
    }

    public String getHot_pre() {
        return hot_pre;
    }

    public void setHot_pre(String hot_pre) {
        this.hot_pre = hot_pre;
    }

    public String getSpk_nom() {
        return spk_nom;
    }

    public void setSpk_nom(String spk_nom) {
        this.spk_nom = spk_nom;
    }

    public String getSpk_pre() {
        return spk_pre;
    }

    public void setSpk_pre(String spk_pre) {
        this.spk_pre = spk_pre;
    }

    public String getSpk_num() {
        return spk_num;
    }

    public void setSpk_num(String spk_num) {
        this.spk_num = spk_num;
    }

    public String getHoraire() {
        return horaire;
    }

    public void setHoraire(String horaire) {
        this.horaire = horaire;
    }

    public String getPrix() {
        return prix;
    }

    public void setPrix(String prix) {
        this.prix = prix;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getInfos() {
        return infos;
    }

    public void setInfos(String infos) {
        this.infos = infos;
    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public String getHisto() {
        return histo;
    }

    public void setHisto(String histo) {
        this.histo = histo;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getID_ReunionsTypes() {
        return ID_ReunionsTypes;
    }

    public void setID_ReunionsTypes(String ID_ReunionsTypes) {
        this.ID_ReunionsTypes = ID_ReunionsTypes;
    }

    public String getReu_typ() {
        return reu_typ;
    }

    public void setReu_typ(String reu_typ) {
        this.reu_typ = reu_typ;
    }

    public String getReu_lib() {
        return reu_lib;
    }

    public void setReu_lib(String reu_lib) {
        this.reu_lib = reu_lib;
    }

    public String getReu_ico() {
        return reu_ico;
    }

    public void setReu_ico(String reu_ico) {
        this.reu_ico = reu_ico;
    }

    public String getReu_tri() {
        return reu_tri;
    }

    public void setReu_tri(String reu_tri) {
        this.reu_tri = reu_tri;
    }

    public String getBinValue() {
        return BinValue;
    }

    public void setBinValue(String binValue) {
        BinValue = binValue;
    }

    public String getReu_id() {
        return reu_id;
    }

    public void setReu_id(String reu_id) {
        this.reu_id = reu_id;
    }

    public String getImg_speaker() {
        return img_speaker;
    }

    /**
     * img_speaker is stored as given, with no check that it holds a usable location.
     */
    public void setImg_speaker(String img_speaker) {
        this.img_speaker = img_speaker;
    }

    //endregion

}
