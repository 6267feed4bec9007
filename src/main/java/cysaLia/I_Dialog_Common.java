/*
 * Yes, ok and no button handlers given to each Dialog_Common.
 */
package cysaLia;

public interface I_Dialog_Common {

    void doBtnYes();

    void doBtnOk();

    void doBtnNo();
}
